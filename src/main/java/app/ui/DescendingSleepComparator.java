/*
 * Orders Session objects by start time, latest first, by comparing the second argument's start to
 * the first's.
 */
package app.ui;

import java.util.Comparator;

import app.model.Session;

public final class DescendingSleepComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        Session first = (Session) left;
        return ((Session) right).getStart().compareTo(first.getStart());
    }
}
