/*
 * On click, posts a ScrollToSleepItemTask to the host activity's UI thread. That task works out
 * the record index itself, and a LoadException from getHostActivity leaves the click without
 * effect.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import app.model.Session;

public final class ScrollToLogListener implements View.OnClickListener {
  public final Session session;
  public final SleepAnalysisFragment outer;

  public ScrollToLogListener(SleepAnalysisFragment outer, Session session) {
    this.outer = outer;
    this.session = session;
  }

  @Override
  public final void onClick(View v) {
    Integer listIndex = outer.records.indexOf(session.parent);
    try {
      outer.getHostActivity().runOnUiThread(new ScrollToSleepItemTask(this));
    } catch (LoadException ignored) {
    }
  }
}
