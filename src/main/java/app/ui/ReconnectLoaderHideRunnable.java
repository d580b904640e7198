/*
 * When run, hides the tap-to-reconnect loader in the fragment's root view, reaching the fragment
 * through the reconnect click listener.
 */
package app.ui;

import android.view.View;

import tr.com.obbetec.invidyo.R;

public final class ReconnectLoaderHideRunnable implements Runnable {
    public final ReconnectClickListener reconnectListener;

    public ReconnectLoaderHideRunnable(ReconnectClickListener reconnectClickListener) {
        this.reconnectListener = reconnectClickListener;
    }

    @Override
    public final void run() {
        LiveViewFragment fragment = this.reconnectListener.fragment;

        // If the root view has no such loader, findViewById returns null and this line throws.
        fragment.rootView.findViewById(R.id.tap_to_reconnect_loader).setVisibility(View.GONE);
    }
}
