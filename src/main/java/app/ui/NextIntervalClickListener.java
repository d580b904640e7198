package app.ui;

import android.view.View;

import tr.com.obbetec.invidyo.InvidyoApplication;

import util.MathUtils;

public final class NextIntervalClickListener implements View.OnClickListener {

  public final SleepAnalysisFragment outer;

  public NextIntervalClickListener(SleepAnalysisFragment outer) {
    this.outer = outer;
  }

  @Override
  public final void onClick(View v) {
    InvidyoApplication.logEvent("SleepViewNextIntervalClick", null);
    // Move a week forward, but not past the current week
    if ((outer.dayOffset = MathUtils.add(outer.dayOffset, -7)).intValue() < 0) {
      outer.dayOffset = 0;
    }
    // Update the view on the handler's thread
    outer.handler.post(new PreviousIntervalUpdateTask(this));
  }
}
