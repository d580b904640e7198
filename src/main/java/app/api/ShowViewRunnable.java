/*
 * Runnable that sets its ImageView to VISIBLE; PicassoImageLoader.load posts it on the view's
 * activity UI thread.
 */
package app.api;

import android.view.View;
import android.widget.ImageView;

public final class ShowViewRunnable implements Runnable {

    public final ImageView view;

    public ShowViewRunnable(ImageView view) {
        this.view = view;
    }

    @Override public final void run() {
        this.view.setVisibility(View.VISIBLE);
    }

}
