/*
 * Scrolls the live view's bottom scroll view to its end. The scroll is posted to the host
 * activity's UI thread, so this runnable can be started from another thread. A LoadException from
 * getHostActivity drops the scroll.
 */
package app.ui;

import android.widget.ScrollView;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;

public final class ScrollToBottomRunnable implements Runnable {
    public final LiveViewFragment fragment;

    public ScrollToBottomRunnable(LiveViewFragment liveViewFragment) {
        this.fragment = liveViewFragment;
    }

    @Override
    public void run() {
        try {
            // 130 is View.FOCUS_DOWN, which makes fullScroll jump to the bottom.
            this.fragment.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ScrollView) fragment.rootView.findViewById(R.id.bottom_vertical_scroll)).fullScroll(130);
                }
            });
        } catch (LoadException ignored) {
        }
    }
}
