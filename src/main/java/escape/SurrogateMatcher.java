package escape;

import java.io.StringWriter;

/**
 * Matches 0xD800 to 0xDFFF. codePointAt combines valid pairs, so only lone surrogates match.
 */
@Deprecated
public final class SurrogateMatcher extends CodePointTranslator {
    // Consumes surrogate code points without writing anything
    @Override
    public final boolean translateCodePoint(StringWriter out, int codepoint) {
        return codepoint >= 55296 && codepoint <= 57343;
    }
}
