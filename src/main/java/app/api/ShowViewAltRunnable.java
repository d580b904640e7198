/*
 * Runnable that sets its ImageView to VISIBLE; PicassoImageLoader.loadWithCallback posts it on the
 * view's activity UI thread.
 */
package app.api;

import android.view.View;
import android.widget.ImageView;

public final class ShowViewAltRunnable implements Runnable {

    public final ImageView view;

    public ShowViewAltRunnable(ImageView view) {
        this.view = view;
    }

    @Override public final void run() {
        this.view.setVisibility(View.VISIBLE);
    }

}
