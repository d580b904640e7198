/*
 * Holds the inputs for installing a profile (asset manager, executor, callback, profile name and
 * target file), plus a header picked once from the running SDK level. Results are handed off by
 * posting them to the executor, and assets are opened through a helper that reports compressed
 * assets to the callback.
 */
package androidx.profileinstaller;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

import profile.ProfileData;
import profile.ProfileHeaders;
import profile.ResultRunnable;

public final class b_2 {
    public final AssetManager a;
    public final c_2.c_3 c;
    public final byte[] d;
    public final Executor b;
    public boolean g = false;
    public ProfileData[] h;
    public final File e;
    public final String f;
    public byte[] i;

    public b_2(AssetManager assetManager, Executor executor, c_2.c_3 callback, String profileName, File file) {
        this.a = assetManager;
        this.b = executor;
        this.c = callback;
        this.f = profileName;
        this.e = file;
        byte[] header = null;
        // SDK levels below 24 or above 34 match no case, so d stays null. For example, level 23
        // skips the switch and level 35 falls through it.
        int i = Build.VERSION.SDK_INT;
        if (i >= 24) {
            switch (i) {
                case 24:
                case 25:
                    header = ProfileHeaders.SDK_24;
                    break;
                case 26:
                    header = ProfileHeaders.SDK_26;
                    break;
                case 27:
                    header = ProfileHeaders.SDK_27;
                    break;
                case 28:
                case 29:
                case 30:
                    header = ProfileHeaders.SDK_28;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    header = ProfileHeaders.SDK_31;
                    break;
            }
        }
        this.d = header;
    }

    public final void b(int i, Serializable serializable) {
        // Wraps this instance, a result code and its payload in a runnable, so the executor's
        // thread delivers the result rather than the caller's.
        this.b.execute(new ResultRunnable(this, i, serializable));
    }

    public final FileInputStream a(AssetManager assetManager, String path) throws IOException {
        try {
            return assetManager.openFd(path).createInputStream();
        } catch (FileNotFoundException exception) {
            String message = exception.getMessage();
            // Only a not-found error whose message mentions compression triggers the callback.
            // Every not-found case still returns null, so callers must check for it.
            if (message != null && message.contains("compressed")) {
                c.a();
            }
            return null;
        }
    }
}
