/*
 * Click listener that logs a close event with the fragment's analytics parameters, then hides the
 * glance panel through LiveViewFragment.hidePanel; the event is logged before hiding.
 */
package app.ui;

import android.view.View;

import tr.com.obbetec.invidyo.InvidyoApplication;

public final class GlancePanelCloseListener implements View.OnClickListener {

    public final LiveViewFragment panel;

    public GlancePanelCloseListener(LiveViewFragment liveViewFragment) {
        this.panel = liveViewFragment;
    }

    public void onClick(View v) {
        InvidyoApplication.logEvent("CloseGlancePanelClick", this.panel.getAnalyticsParams());
        LiveViewFragment liveViewFragment = this.panel;
        LiveViewFragment.hidePanel(liveViewFragment);
    }
}
