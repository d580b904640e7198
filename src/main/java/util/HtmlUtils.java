package util;

import escape.AggregateTranslator;
import escape.LookupTranslator;
import escape.OctalUnescaper;
import escape.TextTranslator;
import escape.UnicodeUnescaper;

public final class HtmlUtils {

    /**
     * Unescapes backslash escapes in server text: octal and \\u escapes, control characters
     * (\\n, \\t, ...) and escaped quotes and backslashes; a lone backslash is dropped.
     */
    public static final TextTranslator TRANSLATOR = new AggregateTranslator(
            new OctalUnescaper(),
            new UnicodeUnescaper(),
            new LookupTranslator(new String[][]{
                    {"\\b", "\b"}, {"\\n", "\n"}, {"\\t", "\t"}, {"\\f", "\f"}, {"\\r", "\r"}}),
            new LookupTranslator(new String[][]{
                    {"\\\\", "\\"}, {"\\\"", "\""}, {"\\'", "'"}, {"\\", ""}}));

    private HtmlUtils() {
    }
}
