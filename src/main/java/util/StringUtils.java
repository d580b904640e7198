package util;

import java.util.Collection;

public final class StringUtils {

    private StringUtils() {
    }

    /** The items' strings joined by commas, e.g. [LIKE, WOW] gives "LIKE,WOW". */
    public static String join(Collection<?> items) {
        StringBuilder joined = new StringBuilder();
        for (Object item : items) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(String.valueOf(item));
        }
        return joined.toString();
    }
}
