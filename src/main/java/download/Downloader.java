package download;

import android.content.Context;

import java.io.File;

/**
 * The image loader's download cache: a folder under the app's cache directory.
 */
public final class Downloader {

    public final File cacheDir;

    public Downloader(Context context) {
        this.cacheDir = new File(context.getCacheDir(), "images");
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
    }
}
