/*
 * Runnable posted by NextIntervalClickListener after dayOffset has changed. It reschedules the
 * reload, hides the next button when the current week is shown, updates the range text and moves
 * editingDay.
 */
package app.ui;

import android.view.View;

import org.joda.time.DateTime;

public final class PreviousIntervalUpdateTask implements Runnable {
  public final NextIntervalClickListener outer;

  public PreviousIntervalUpdateTask(NextIntervalClickListener outer) {
    this.outer = outer;
  }

  @Override
  public final void run() {
    // Restart the reload runnable
    outer.outer.handler.removeCallbacks(outer.outer.reloadRunnable);
    // Removing the callback first leaves only one reload pending, so several quick clicks lead to
    // a single reload one second after the last.
    outer.outer.handler.postDelayed(outer.outer.reloadRunnable, 1000);
    if (outer.outer.dayOffset < 1)
    {
      outer.outer.nextButton.setVisibility(View.INVISIBLE);
    }
    outer.outer.updateDateRangeText();
    // Set the edited day
    outer.outer.editingDay = DateTime.now().withTimeAtStartOfDay().minusDays(outer.outer.dayOffset);
  }
}
