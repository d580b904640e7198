/*
 * Orders Settings entries for a list; paused status is checked first, so an entry that is both
 * paused and playing still sorts after any unpaused one.
 */
package tr.com.obbetec.invidyo.activity;

import java.util.Comparator;

import app.model.Settings;

// Paused entries go last and playing entries first; then entries without lastSeen2 come first, the rest newest first.
public final class SubscriptionOrderComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be Settings objects, or the casts throw ClassCastException.
        Settings dataModel = (Settings) first;
        Settings dataModel2 = (Settings) second;
        if (dataModel.paused && !dataModel2.paused) {
            return 1;
        }
        if (dataModel2.paused && !dataModel.paused) {
            return -1;
        }
        if (dataModel.playing && !dataModel2.playing) {
            return -1;
        }
        if (dataModel2.playing && !dataModel.playing) {
            return 1;
        }
        if (dataModel2.lastSeen2 == null && dataModel.lastSeen2 == null) {
            return 0;
        }
        if (dataModel2.lastSeen2 != null && dataModel.lastSeen2 == null) {
            return -1;
        }
        if (dataModel2.lastSeen2 == null) {
            return 1;
        }
        // The arguments are swapped to sort newest first: when a was seen earlier than b,
        // compare(a, b) is positive, so b comes before a.
        return dataModel2.lastSeen2.compareTo(dataModel.lastSeen2);
    }
}
