/*
 * Base image loader. loadImage forwards to the six-argument load with transform and size off.
 * loadOnMainThread wraps a request in DeferredLoad and posts it on the activity's UI thread, doing
 * nothing when the activity is null. PicassoImageLoader overrides load.
 */
package app.api;

import android.content.Context;
import android.widget.ImageView;

import download.Downloader;

import tr.com.obbetec.invidyo.activity.BaseActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

public class ImageLoader {

    /**
     * Weak keys let an entry go once its ImageView is no longer strongly held; the synchronized
     * wrapper serializes single calls, not iteration.
     */
    public final Map<ImageView, String> pendingUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>(50));

    public ImageLoader(Context context) {

        Collections.synchronizedMap(new HashMap<String, String>(50));

        new Downloader(context);

        Executors.newFixedThreadPool(10);

    }

    public final void loadImage(String url, ImageView view, Integer placeholder, boolean keepPlaceholder) {
        this.load(url, view, placeholder, keepPlaceholder, false, false);
    }

    public void load(String url, ImageView view, Integer placeholder, boolean keepPlaceholder, boolean transform, boolean size) {
        throw null;
    }

    public final void loadOnMainThread(String url, ImageView imageView, Integer placeholder, BaseActivity activity) {
        if (activity == null) {
            return;
        }

        DeferredLoad runnable = new DeferredLoad(this, url, imageView, placeholder);
        activity.runOnUiThread(runnable);
    }

}
