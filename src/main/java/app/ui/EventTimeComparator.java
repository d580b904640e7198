/*
 * Orders Location readings by ascending timestamp; SleepGraphRenderer sorts with it before merging
 * readings.
 */
package app.ui;

import java.util.Comparator;

import app.model.Location;

public final class EventTimeComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        Location first = (Location) obj;
        Location second = (Location) obj2;
        long tillStart = first.timestamp.longValue();
        long elapsedAfter = second.timestamp.longValue();

        // Timestamps 5000 and 3000 give 1, and equal ones give 0; a null timestamp throws on
        // unboxing.
        return ((tillStart > elapsedAfter ? 1 : (tillStart == elapsedAfter ? 0 : -1)) < 0) ? -1 : 
               ((tillStart > elapsedAfter ? 1 : (tillStart == elapsedAfter ? 0 : -1)) > 0) ? 1 : 0;
    }
}
