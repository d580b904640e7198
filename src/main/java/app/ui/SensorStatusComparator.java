/*
 * Orders Session objects ascending by the compareTo of their start values.
 */
package app.ui;

import java.util.Comparator;

import app.model.Session;

public final class SensorStatusComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        Session first = (Session) obj;
        Session second = (Session) obj2;

        // If the first session's getStart returns null, this throws NullPointerException.
        return first.getStart().compareTo(second.getStart());
    }
}
