/*
 * Hides a SetupStatusFragment's tip slider and tip title; hideTips runs it through runOnUiThread
 * when the slider is still showing.
 */
package setup;

import android.view.View;

public final class HideTipsRunnable implements Runnable {

    public final SetupStatusFragment fragment;

    public HideTipsRunnable(SetupStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.tipCards.setVisibility(View.GONE);
        fragment.tipTitle.setVisibility(View.GONE);
    }
}
