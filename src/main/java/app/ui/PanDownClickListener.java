/*
 * On a down-button click, starts a new thread running PanDownClickRunnable, shows the panning
 * toast and reschedules hiding of the controls.
 */
package app.ui;

import android.view.View;

public final class PanDownClickListener implements View.OnClickListener {
    public final LiveViewFragment fragment;

    public PanDownClickListener(LiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        new Thread(new PanDownClickRunnable(this)).start();
        LiveViewFragment.showPanningToast(this.fragment, "down");
        this.fragment.scheduleHide();
    }
}
