package escape;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Writes each code point from start to end inclusive as a decimal entity, so 233 becomes &#233;.
 * Others are not consumed.
 */
@Deprecated
public final class NumericEntityEscaper extends CodePointTranslator {
    public final int start;
    public final int end;
    public final boolean between;

    public NumericEntityEscaper(int start, int end) {
        this.start = start;
        this.end = end;
        this.between = true;
    }

    @Override
    public final boolean translateCodePoint(StringWriter out, int codepoint) throws IOException {
        boolean between = this.between;
        int end = this.end;
        int start = this.start;
        boolean outOfBounds = between ? codepoint < start || codepoint > end : codepoint >= start && codepoint <= end;
        if (outOfBounds) {
            return false;
        }
        out.write("&#");
        out.write(Integer.toString(codepoint, 10));
        // 59 is the char code of ';', which closes the entity.
        out.write(59);
        return true;
    }
}
