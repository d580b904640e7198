/*
 * Adapts per-code-point escapers to the index-based translate call, which reports 1 consumed when
 * the subclass handles the code point at index and 0 otherwise.
 */
package escape;

import java.io.IOException;
import java.io.StringWriter;

@Deprecated
public abstract class CodePointTranslator extends CharSequenceTranslator {
    public abstract boolean translateCodePoint(StringWriter stringWriter, int i) throws IOException;

    @Override
    public final int translate(String input, int index, StringWriter out) throws IOException {
        return translateCodePoint(out, Character.codePointAt(input, index)) ? 1 : 0;
    }
}
