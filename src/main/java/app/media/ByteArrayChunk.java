/*
 * Reads a whole resource into one byte array through the chunk's data source. load fills
 * sampleData until end of input or until cancelLoad, possibly from another thread, sets the
 * volatile flag. Only a load that was not canceled then stores a trimmed copy in loadedData of
 * this same object viewed as ReflectionCache.LifecycleCallbacks, so a concrete subclass must be of
 * that type. The source is closed on every exit.
 */
package app.media;

import java.io.IOException;
import java.util.Arrays;

import androidx.media3.common.Format;

import util.Bytes;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import playback.ReflectionCache;

public abstract class ByteArrayChunk extends MediaChunk {

    public volatile boolean loadCanceled;
    public byte[] sampleData;

    public ByteArrayChunk(
            DataSource upstream,
            DataSpec dataSpec,
            Format format,
            int trackType,
            Object trackData,
            byte[] initialData) {
        // Passes type 3 and Long.MIN_VALUE + 1 as both start and end time.
        super(upstream, dataSpec, 3, format, trackType, trackData, -9223372036854775807L, -9223372036854775807L);
        this.sampleData = initialData == null ? Bytes.EMPTY : initialData;
    }

    @Override public final void load() throws IOException {
        try {
            this.dataSource.open(this.dataSpec);
            int bytesRead = 0;
            int length = 0;

            // Reads in 16 KiB steps, growing the buffer as needed.
            while(bytesRead != -1 && !this.loadCanceled) {
                byte[] buffer = this.sampleData;
                // Grows by 16384 whenever fewer than 16384 free bytes remain: a 0-byte start grows
                // to 16384, and after 10000 bytes read the check 16384 < 26384 grows it to 32768.
                if (buffer.length < length + 16384) {
                    buffer = Arrays.copyOf(buffer, buffer.length + 16384);
                    this.sampleData = buffer;
                }

                // A read may return fewer bytes than asked for; -1 marks end of input and ends the
                // loop without changing length.
                bytesRead = this.dataSource.read(this.sampleData, length, 16384);
                if (bytesRead != -1) {
                    length += bytesRead;
                }
            }

            if (!this.loadCanceled) {
                byte[] buffer = this.sampleData;
                ReflectionCache.LifecycleCallbacks callbacks = (ReflectionCache.LifecycleCallbacks)this;
                buffer = Arrays.copyOf(buffer, length);
                callbacks.loadedData = buffer;
            }
        } finally {
            androidx.media3.datasource.DataSourceUtil.closeQuietly(this.dataSource);
        }
    }

    @Override public final void cancelLoad() {
        this.loadCanceled = true;
    }
}
