/*
 * Orders Session objects by start, latest first, by swapping the operands of compareTo.
 * Non-Session arguments throw ClassCastException.
 */
package app.ui;

import java.util.Comparator;

import app.model.Session;

public final class ReverseKeyComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        return ((Session) o2).getStart().compareTo(((Session) o1).getStart());
    }
}
