/*
 * On click, posts a ScrollToMatchingLogTask to the host activity's UI thread, because the task
 * reads and scrolls views; if getHostActivity throws LoadException, the click is ignored.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import app.model.Session;

public final class ScrollToLogByDayListener implements View.OnClickListener {
  public final Session session;
  public final SleepAnalysisFragment outer;

  public ScrollToLogByDayListener(SleepAnalysisFragment outer, Session session) {
    this.outer = outer;
    this.session = session;
  }

  @Override
  public final void onClick(View v) {
    try {
      outer.getHostActivity().runOnUiThread(new ScrollToMatchingLogTask(this));
    } catch (LoadException ignored) {
    }
  }
}
