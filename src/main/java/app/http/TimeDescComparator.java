/*
 * Orders Video objects by descending duration, read through their MediaSource type, so longer
 * comes first: durations 90 and 30 give -1, and equal durations give 0. Comparing the values
 * avoids the overflow that subtracting two longs could cause.
 */
package app.http;

import app.model.MediaSource;
import app.model.Video;

import java.util.Comparator;

public final class TimeDescComparator implements Comparator
{
    @Override
    public final int compare(Object o, Object o1)
    {
        MediaSource s = (Video)o;
        MediaSource s2 = (Video)o1;
        long l = s.duration;
        long l1 = s2.duration;
        int i;
        if (l > l1)
        {
            i = -1;
        } else
        {
            if (l1 > l)
            {
                return 1;
            }
            i = 0;
        }
        return i;
    }
}
