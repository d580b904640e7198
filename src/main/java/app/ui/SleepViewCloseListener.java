/*
 * Click handler that hides the sleep fragment's edit panel, then logs an analytics event for the
 * close click with no extra data.
 */
package app.ui;

import android.view.View;

import tr.com.obbetec.invidyo.InvidyoApplication;

public final class SleepViewCloseListener implements View.OnClickListener {
    public final SleepAnalysisFragment fragment;

    public SleepViewCloseListener(SleepAnalysisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.hideEditPanel();
        InvidyoApplication.logEvent("SleepViewCloseEditClick", null);
    }
}
