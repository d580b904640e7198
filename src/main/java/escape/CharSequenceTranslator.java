package escape;

/**
 * Base of the escape translators.
 */
public abstract class CharSequenceTranslator extends TextTranslator {

    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
}
