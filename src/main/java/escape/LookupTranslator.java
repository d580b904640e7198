/*
 * Replaces input sequences found in a fixed table of key and replacement pairs. The constructor
 * records each key's first char and the shortest and longest key lengths, so translate can reject
 * a position quickly and limit which lengths it tries.
 */
package escape;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;

@Deprecated
public final class LookupTranslator extends CharSequenceTranslator {
    public final HashMap<String, String> lookupMap = new HashMap<>();
    public final HashSet<Character> prefixSet = new HashSet<>();
    public final int shortest;
    public final int longest;

    /**
     * Each entry is a key followed by its replacement. Keys must be non-empty because charAt(0) is
     * read, and a repeated key keeps the later replacement.
     */
    public LookupTranslator(CharSequence[]... lookup) {
        int maxLen = 0;
        int minLen = Integer.MAX_VALUE;
        for (CharSequence[] seq : lookup) {
            this.lookupMap.put(seq[0].toString(), seq[1].toString());
            this.prefixSet.add(Character.valueOf(seq[0].charAt(0)));
            int sz = seq[0].length();
            if (sz < minLen) {
                minLen = sz;
            }
            if (sz > maxLen) {
                maxLen = sz;
            }
        }
        this.shortest = minLen;
        this.longest = maxLen;
    }

    // Tries the longest possible key first
    @Override
    public final int translate(String input, int index, StringWriter out) throws IOException {
        if (this.prefixSet.contains(Character.valueOf(input.charAt(index)))) {
            int max = this.longest;
            // Near the end of the input the longest try is cut to the chars that are left: with
            // keys "ab" and "abc", input "xab" at index 1 tries only length 2.
            if (index + this.longest > input.length()) {
                max = input.length() - index;
            }
            for (int i = max; i >= this.shortest; i--) {
                CharSequence subSeq = input.subSequence(index, index + i);
                String result = this.lookupMap.get(subSeq.toString());
                if (result != null) {
                    out.write(result);
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }
}
