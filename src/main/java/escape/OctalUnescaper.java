/*
 * Decodes a backslash followed by one to three octal digits into the single char with that value.
 * It returns the digit count plus one for the backslash, or 0 when no octal escape starts at
 * index.
 */
package escape;

import java.io.IOException;
import java.io.StringWriter;

@Deprecated
public final class OctalUnescaper extends CharSequenceTranslator {
    @Override
    public final int translate(String input, int index, StringWriter out) throws IOException {
        boolean isOctalSeparatorPresent;
        // remaining counts the chars after index, so the checks below never read past the end of
        // the input.
        int remaining = (input.length() - index) - 1;
        StringBuilder builder = new StringBuilder();
        if (input.charAt(index) == '\\' && remaining > 0) {
            int next = index + 1;
            char nextChar = input.charAt(next);
            if (nextChar >= '0' && nextChar <= '7') {
                int next2 = index + 2;
                int next3 = index + 3;
                builder.append(input.charAt(next));
                if (remaining > 1) {
                    char nextChar0 = input.charAt(next2);
                    if (nextChar0 >= '0' && nextChar0 <= '7') {
                        builder.append(input.charAt(next2));
                        if (remaining > 2) {
                            // A third digit is only taken when the first one is 0-3
                            char nextChar1 = input.charAt(next);
                            // This caps the value at octal 377, which is 255. "\101" becomes 'A'
                            // and consumes 4, while "\477" stops after "47", writes char 39 and
                            // consumes 3.
                            if (nextChar1 >= '0' && nextChar1 <= '3') {
                                char nextChar2 = input.charAt(next3);
                                isOctalSeparatorPresent = nextChar2 >= '0' && nextChar2 <= '7';
                                if (isOctalSeparatorPresent) {
                                    builder.append(input.charAt(next3));
                                }
                            }
                        }
                    }
                }
                // parseInt with radix 8 cannot fail here because only the digits 0-7 were
                // appended; write(int) emits one char.
                out.write(Integer.parseInt(builder.toString(), 8));
                return builder.length() + 1;
            }
            return 0;
        }
        return 0;
    }
}
