/*
 * Sets the target's maxRetries to 2, shows the filters header and close button, and hides the
 * blink view. Once maxRetries is 2, later runs change nothing.
 */
package app.ui;

import android.view.View;

public final class ShowPanelRunnable implements Runnable {
    public final LiveViewFragment target;

    public ShowPanelRunnable(LiveViewFragment target) {
        this.target = target;
    }

    @Override
    public final void run() {
        if (this.target.maxRetries != 2) {
            this.target.maxRetries = 2;
            this.target.filtersHeader.setVisibility(View.VISIBLE);
            this.target.blinkView.setVisibility(View.INVISIBLE);
            this.target.closeButton.setVisibility(View.VISIBLE);
        }
    }
}
