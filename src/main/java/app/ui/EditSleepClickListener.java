/*
 * Opens the sleep edit panel for the first segment of the combined session, passing a null time,
 * and logs an analytics event only if opening did not throw LoadException. An empty segment list
 * throws an uncaught IndexOutOfBoundsException.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import app.model.CombinedSession;
import app.model.Session;

import tr.com.obbetec.invidyo.InvidyoApplication;

public final class EditSleepClickListener implements View.OnClickListener {
  public final CombinedSession combinedSession;
  public final SleepAnalysisFragment outer;

  public EditSleepClickListener(SleepAnalysisFragment outer, CombinedSession combinedSession) {
    this.outer = outer;
    this.combinedSession = combinedSession;
  }

  @Override
  public final void onClick(View v) {
    try {
      SleepAnalysisFragment.openSleepEditPanel(outer, (Session) combinedSession.segments.get(0), null);
      InvidyoApplication.logEvent("SleepViewEditSleepClick", null);
    } catch (LoadException e) {
    }
  }
}
