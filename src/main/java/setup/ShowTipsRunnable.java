/*
 * Makes the tip slider and tip title visible; StatusPollTask posts it to the UI thread while setup
 * is still pending.
 */
package setup;

import android.view.View;

public final class ShowTipsRunnable implements Runnable {

    public final SetupStatusFragment fragment;

    public ShowTipsRunnable(SetupStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.tipCards.setVisibility(View.VISIBLE);
        fragment.tipTitle.setVisibility(View.VISIBLE);
    }
}
