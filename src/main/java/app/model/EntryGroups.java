/*
 * Groups timed labels under Long keys, keeping groups in insertion order. addEntry finds the group
 * whose key equals the given key and ignores the call if that group already has an entry at the
 * same time. Otherwise it appends a new entry, creating the group through getOrCreateByKey when no
 * group matches. All lookups are linear scans.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Groups timed labels under a Long key; a time is added only once per group.
 */
public final class EntryGroups implements Serializable {

    public final ArrayList<Group> groups = new ArrayList<>();

    public final void addEntry(final Long key,
                               final Long time,
                               final String text) {
        // Duplicates are detected by time alone, so text is ignored. For example, adding key 5,
        // time 100 with "a" and then with "b" keeps only "a".
        for (final Group group : groups) {
            if (group.key.equals(key)) {
                for (final Entry entry : group.items) {
                    if (entry.timedLabel.time.equals(time)) {
                        return;
                    }
                }
                group.items.add(new Entry(new TimedLabel(time, text)));
                return;
            }
        }

        // The loop above returned for any matching key, so this call always creates and appends a
        // new group.
        final Group group = getOrCreateByKey(key);
        final Entry entry = new Entry(new TimedLabel(time, text));
        group.items.add(entry);
    }

    public final Group getOrCreateByKey(final Long key) {
        for (final Group group : groups) {
            if (group.key.equals(key)) {
                return group;
            }
        }

        final Group group = new Group(key);
        groups.add(group);
        return group;
    }

    /**
     * Entries that share one key.
     */
    public static final class Group implements Serializable {
        /**
         * Entries stay in the order they were added.
         */
        public final ArrayList<Entry> items = new ArrayList<>();

        public final Long key;

        public Group(final Long key) {
            this.key = key;
        }
    }

    /**
     * Holds a single {@link TimedLabel}.
     */
    public final class Entry implements Serializable {
        public final TimedLabel timedLabel;

        /**
         * Entry is an inner, non-static class, so each instance keeps a reference to the
         * EntryGroups that created it, and serializing an Entry also serializes that instance.
         */
        public Entry(final TimedLabel timedLabel) {
            this.timedLabel = timedLabel;
        }
    }


    /**
     * A text label paired with a time; equal when both match.
     */
    public static final class TimedLabel implements Serializable {
        public final Long time;
        public final String label;

        public TimedLabel(final Long time, final String label) {
            this.time = time;
            this.label = label;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final TimedLabel timedLabel = (TimedLabel) o;

            // Compares time first, then label. hashCode combines the same two fields, so equal
            // labels hash alike.
            if (!time.equals(timedLabel.time)) return false;
            return label.equals(timedLabel.label);
        }

        @Override
        public final int hashCode() {
            int result = time.hashCode();
            result = 31 * result + label.hashCode();
            return result;
        }
    }

}
