package escape;

import java.io.IOException;
import java.io.StringWriter;

@Deprecated
public final class UnicodeUnescaper extends CharSequenceTranslator {
    @Override
    public final int translate(String input, int index, StringWriter out) throws IOException {
        if (input.charAt(index) != '\\' || index + 1 >= input.length() || input.charAt(index + 1) != 'u') {
            return 0;
        }
        // Any number of 'u' characters may follow the backslash
        int i = 2;
        while (index + i < input.length() && input.charAt(index + i) == 'u') {
            i++;
        }
        if (index + i < input.length() && input.charAt(index + i) == '+') {
            i++;
        }
        // At least four chars must remain. When they do not, or when they are not hex, the method
        // throws IllegalArgumentException instead of returning 0.
        if (index + i + 4 <= input.length()) {
            CharSequence unicode = input.subSequence(index + i, index + i + 4);
            try {
                int value = Integer.parseInt(unicode.toString(), 16);
                out.write((char) value);
                return i + 4;
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Unable to parse unicode value: " + unicode, nfe);
            }
        }
        throw new IllegalArgumentException("Less than 4 hex digits in unicode value: '" + input.subSequence(index, input.length()) + "' due to end of CharSequence");
    }
}
