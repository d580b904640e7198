// Stand-in for the third-party user-attribute tracker (not served by any registry): only the members this app calls.
package tracking;

/**
 * One user attribute.
 */
public class KeyValue {

    public final String key;
    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /** The attribute that identifies the user. */
    public static final class SpecialKeyValue extends KeyValue {

        public SpecialKeyValue(String userId) {
            super("user_id", userId);
        }
    }
}
