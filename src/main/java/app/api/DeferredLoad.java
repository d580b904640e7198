/*
 * Runnable that replays one image request on the thread that runs it. It calls the loader's
 * six-argument load with the stored URL, view and placeholder, with keepPlaceholder always true
 * and transform and size false. ImageLoader.loadOnMainThread posts it through runOnUiThread.
 */
package app.api;

import android.widget.ImageView;

public final class DeferredLoad implements Runnable {

    public final ImageView view;
    public final ImageLoader loader;
    public final Integer placeholder;
    public final boolean keepPlaceholder;
    public final String url;

    public DeferredLoad(ImageLoader loader, String url, ImageView view, Integer placeholder) {

        this.loader = loader;
        this.view = view;
        this.placeholder = placeholder;
        this.keepPlaceholder = true;
        this.url = url;

    }

    @Override public final void run() {
        this.loader.load(this.url, this.view, this.placeholder, this.keepPlaceholder, false, false);

    }

}
