package escape;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

@Deprecated
public final class UnicodeEscaper extends CodePointTranslator {
    public final int lower;
    public final int upper;
    public final boolean below;

    /**
     * Because below is false, the range 32..127 is the part left alone.
     */
    public UnicodeEscaper() {
        this.lower = 32;
        this.upper = 127;
        this.below = false;
    }

    @Override
    public final boolean translateCodePoint(StringWriter out, int codepoint) throws IOException {
        boolean between = this.below ? codepoint >= this.lower && codepoint <= this.upper : codepoint < this.lower || codepoint > this.upper;
        if (between) {
            if (codepoint > 65535) {
                // Supplementary characters are written as a surrogate pair
                char[] chars = Character.toChars(codepoint);
                Locale locale = Locale.ENGLISH;
                out.write("\\u" + Integer.toHexString(chars[0]).toUpperCase(locale) + "\\u" + Integer.toHexString(chars[1]).toUpperCase(locale));
            } else {
                out.write("\\u");
                // Each of the four writes takes one 4-bit nibble, most significant first; 233
                // (0x00E9) gives the nibbles 0, 0, 14 and 9.
                out.write(hexDigits[(codepoint >> 12) & 15]);
                out.write(hexDigits[(codepoint >> 8) & 15]);
                out.write(hexDigits[(codepoint >> 4) & 15]);
                out.write(hexDigits[codepoint & 15]);
            }
            return true;
        }
        return false;
    }
}
