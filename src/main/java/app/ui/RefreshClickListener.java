/*
 * Click listener that only delegates to SleepAnalysisFragment.toggleNapRange for its fragment.
 */
package app.ui;

import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {

  public final SleepAnalysisFragment outer;

  public RefreshClickListener(SleepAnalysisFragment outer) {
    this.outer = outer;
  }

  @Override
  public final void onClick(View v) {
    SleepAnalysisFragment.toggleNapRange(outer);
  }
}
