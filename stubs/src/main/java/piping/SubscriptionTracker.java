// Stand-in for the third-party user-attribute tracker (not served by any registry): only the members this app calls.
package piping;

import java.util.ArrayList;
import java.util.List;

import tracking.KeyValue;

/**
 * Keeps the user attributes it is given until they are cleared.
 */
public final class SubscriptionTracker {

    private static final ArrayList<KeyValue> attributes = new ArrayList<>();

    private SubscriptionTracker() {
    }

    /** Adds the attributes; a key given again replaces its earlier value. */
    public static synchronized void setAttributes(List<KeyValue> pairs) {
        for (KeyValue pair : pairs) {
            for (int i = attributes.size() - 1; i >= 0; i--) {
                if (attributes.get(i).key.equals(pair.key)) {
                    attributes.remove(i);
                }
            }
            attributes.add(pair);
        }
    }

    /** Forgets every attribute (on logout). */
    public static synchronized void clear() {
        attributes.clear();
    }
}
