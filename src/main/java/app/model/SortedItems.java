package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps {@link Bucket}s keyed by a Long, sorted by ascending key.
 */
public final class SortedItems implements Serializable {

    public final ArrayList<Bucket> elements = new ArrayList<>();


    /**
     * Returns the bucket for the key, creating it if missing.
     */
    public final Bucket add(final Long key) {
        for (final Bucket element : elements) {
            if (element.key.equals(key)) {
                return element;
            }
        }

        final Bucket element = new Bucket(key);
        elements.add(element);
        // This sorts the whole list on every insert. Keys compare with Long.compareTo, so every
        // key must be non-null.
        Collections.sort(elements);
        return element;
    }

    /**
     * Counters and values kept for one key; ordered by key.
     */
    public static final class Bucket implements Comparable, Serializable {
        public int count;
        public int total;
        public Double average;
        public Double maximum;
        public Boolean selected;

        public final Long key;

        public Bucket(final Long key) {
            // Unset until the analysis marks it: under a short range an unset day stays locked.
            this.selected = null;
            this.average = 0.0;
            this.count = 0;
            this.maximum = 0.0;
            this.total = 0;
            this.key = key;
        }

        /**
         * This is a raw Comparable, so comparing with anything other than a Bucket throws
         * ClassCastException.
         */
        @Override
        public final int compareTo(final Object o) {
            final Bucket other = (Bucket) o;
            return key.compareTo(other.key);
        }
    }
}
