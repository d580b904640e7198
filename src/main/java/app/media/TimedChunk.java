/*
 * Chunk of type 1 that records a duration beside its start and end times.
 */
package app.media;

import androidx.media3.common.Format;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

public abstract class TimedChunk extends MediaChunk {

    public final long durationUs;

    public TimedChunk(
            DataSource upstream,
            DataSpec dataSpec,
            Format format,
            int trackType,
            Object trackData,
            long startTimeUs,
            long endTimeUs,
            long durationUs) {
        super(upstream, dataSpec, 1, format, trackType, trackData, startTimeUs, endTimeUs);
        // Throws NullPointerException here when format is null.
        format.getClass();
        this.durationUs = durationUs;
    }
}
