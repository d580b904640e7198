/*
 * On an up-button click, starts a new thread running PanUpClickRunnable, shows the panning toast
 * and reschedules hiding of the controls.
 */
package app.ui;

import android.view.View;

public final class PanUpClickListener implements View.OnClickListener {
    public final LiveViewFragment fragment;

    public PanUpClickListener(LiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        new Thread(new PanUpClickRunnable(this)).start();
        LiveViewFragment.showPanningToast(this.fragment, "up");
        this.fragment.scheduleHide();
    }
}
