/*
 * Bundles several translators so that a caller can treat them as one, asking each in constructor
 * order and passing back the consumed count of the first that acts.
 */
package escape;

import java.io.IOException;
import java.io.StringWriter;

@Deprecated
public final class AggregateTranslator extends CharSequenceTranslator {
    public final CharSequenceTranslator[] translators;

    public AggregateTranslator(CharSequenceTranslator... translators) {
        // Cloning the varargs array keeps later changes to the caller's array from affecting this
        // translator. An empty list makes translate always return 0.
        this.translators = (CharSequenceTranslator[]) translators.clone();
    }

    // The first translator that consumes any input wins
    @Override
    public final int translate(String input, int index, StringWriter out)
            throws IOException {
        for (CharSequenceTranslator translator : this.translators) {
            int consumed = translator.translate(input, index, out);
            if (consumed != 0) {
                return consumed;
            }
        }
        return 0;
    }
}
