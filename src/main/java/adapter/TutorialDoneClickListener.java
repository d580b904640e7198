/*
 * Tapping this finishes the tutorial. It records the tutorial as done, asks the tutorial adapter's
 * fragment to start a day load with the flags (true, false), and logs a click event. The flag and
 * the load happen before the logging, so a LoadException while getting the activity only skips the
 * log.
 */
package adapter;

import android.view.View;

import app.api.LoadException;

import tr.com.obbetec.invidyo.InvidyoApplication;

public final class TutorialDoneClickListener implements View.OnClickListener {

    public final TutorialCardAdapter adapter;

    public TutorialDoneClickListener(final TutorialCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        InvidyoApplication.setTutorialDone(Boolean.TRUE);
        adapter.context.startDayLoad(true, false);
        try {
            InvidyoApplication.logEvent("GlanceTutorialDoneClick", adapter.context.getInvidyoActivity());
        } catch (LoadException ignored) {
        }
    }
}
