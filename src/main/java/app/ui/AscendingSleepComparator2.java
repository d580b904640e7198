package app.ui;

import java.util.Comparator;

import app.model.Session;

/**
 * Same ordering as AscendingSleepComparator: earliest start first.
 */
public final class AscendingSleepComparator2 implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        Session first = (Session) left;
        Session second = (Session) right;
        return first.getStart().compareTo(second.getStart());
    }
}
