/*
 * Receives global layout notifications for a view tree and takes no action on them.
 */
package app.render;

import android.view.ViewTreeObserver;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    @Override
    public void onGlobalLayout() {
    }
}
