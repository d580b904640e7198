package escape;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Translates text one position at a time.
 */
public abstract class TextTranslator {

    /**
     * Translates the code point(s) at index, writing the result to out. Returns how many code
     * points were consumed; 0 leaves the character for the caller to copy.
     */
    public abstract int translate(String input, int index, StringWriter out) throws IOException;
}
