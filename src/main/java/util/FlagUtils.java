package util;

/**
 * Helpers for the app's enum-like int constants, numbered from 1 (0 means unset).
 */
public final class FlagUtils {

    private FlagUtils() {
    }

    /** True when both constants are the same value. */
    public static boolean matches(int value, int other) {
        return value == other;
    }

    public static boolean isEqual(int value, int other) {
        return matches(value, other);
    }

    public static boolean hasFlag(int value, int other) {
        return matches(value, other);
    }

    /** The 0-based position of a 1-based constant. */
    public static int ordinal(int value) {
        return value - 1;
    }

    /** The 0-based position of a sleep mode or kind: 2 (prepare) gives 1, 3 (sleep) 2, 4 (wake) 3. */
    public static int modeIndex(int value) {
        return ordinal(value);
    }

    /** The 0-based share state of a share kind: 1 invitation, 2 pending, 3 accepted give 0, 1, 2. */
    public static int getShareState(int kind) {
        return ordinal(kind);
    }

    public static int hash(int value) {
        return Integer.hashCode(value);
    }
}
