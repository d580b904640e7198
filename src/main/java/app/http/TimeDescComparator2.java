/*
 * Orders Video objects by descending duration in the same way: 30 against 90 gives 1, and equal
 * durations give 0. Non-Video arguments make the casts throw.
 */
package app.http;

import app.model.MediaSource;
import app.model.Video;

import java.util.Comparator;

public final class TimeDescComparator2 implements Comparator
{

    public TimeDescComparator2()
    {
    }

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
