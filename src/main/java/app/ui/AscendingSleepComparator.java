/*
 * Orders Session objects by start time, earliest first; arguments that are not Sessions make the
 * casts throw ClassCastException.
 */
package app.ui;

import java.util.Comparator;

import app.model.Session;

public final class AscendingSleepComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        Session first = (Session) left;
        Session second = (Session) right;
        return first.getStart().compareTo(second.getStart());
    }
}
