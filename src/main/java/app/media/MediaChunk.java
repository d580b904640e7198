/*
 * Holds the state of one loadable chunk, all fixed at construction: the request spec, format,
 * track type and data, a type code, start and end times, and a load id. Subclasses implement the
 * Loader.Loadable methods and read through dataSource.
 */
package app.media;

import androidx.media3.exoplayer.upstream.Loader;

import androidx.media3.common.Format;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.StatsDataSource;

import androidx.media3.exoplayer.source.LoadEventInfo;

public abstract class MediaChunk implements Loader.Loadable {

    public final int type;
    public final Format format;
    public final int trackType;
    public final Object trackData;
    public final long startTimeUs;
    public final long endTimeUs;
    public final long taskId;
    public final StatsDataSource dataSource;
    public final DataSpec dataSpec;

    public MediaChunk(
            DataSource upstream,
            DataSpec dataSpec,
            int type,
            Format format,
            int trackType,
            Object trackData,
            long startTimeUs,
            long endTimeUs) {
        // Reads go through this StatsDataSource wrapper rather than upstream, so the bytes read
        // are counted.
        this.dataSource = new StatsDataSource(upstream);
        this.dataSpec = dataSpec;
        this.type = type;
        this.format = format;
        this.trackType = trackType;
        this.trackData = trackData;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        // Each chunk draws a new id from LoadEventInfo.getNewId.
        this.taskId = LoadEventInfo.getNewId();
    }
}
