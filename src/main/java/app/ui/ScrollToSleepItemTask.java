/*
 * Runs on the UI thread to find the sleep list row for the clicked session's parent record, scroll
 * it to the middle of the screen, and expand it by clicking it.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.api.LoadException;

import tr.com.obbetec.invidyo.R;

public final class ScrollToSleepItemTask implements Runnable {
  public final ScrollToLogListener outer;

  public ScrollToSleepItemTask(ScrollToLogListener outer) {
    this.outer = outer;
  }

  @Override
  public final void run() {
    // indexOf returns -1 when the parent is not in records, so the loop can then match only a row
    // whose index text is "-1".
    Integer listIndex = outer.outer.records.indexOf(outer.session.parent);
    BaseFragment o = outer.outer;
    LinearLayout sleepListView = o.rootView.findViewById(R.id.sleep_list);
    for (int ri = 0; ri < sleepListView.getChildCount(); ++ri) {
      View recordView = sleepListView.getChildAt(ri);
      TextView indexView = recordView.findViewById(R.id.sleep_log_index);
      // Rows are matched by the text of their hidden index view, not by child position; rows
      // without that view are skipped.
      if (indexView != null && indexView.getText().toString().equals(listIndex.toString())) {
        // We found a match
        try {
          ScrollView sleepScroller = o.rootView.findViewById(R.id.sleep_analysis_scroller);
          int recordTop = sleepListView.getTop();
          int logTop = sleepListView.getChildAt(ri).getTop();
          int screenHeight = o.getInvidyoActivity().getScreenHeight();
          int logHeight = sleepListView.getChildAt(ri).getHeight();
          // The target centers the row on the screen: with list top 100, row top 500, screen
          // height 1000 and row height 200, it scrolls to 600 - 400 = 200.
          sleepScroller.smoothScrollTo(0, recordTop + logTop - (screenHeight - logHeight) / 2);
          ((LinearLayout) o.rootView.findViewById(R.id.sleep_list)).getChildAt(ri).callOnClick();
          // Only the first matching row is handled. If getInvidyoActivity throws LoadException,
          // nothing is scrolled and the loop goes on to later rows.
          return;
        } catch (LoadException e) {
          // Ignored
        }
      }
    }
  }
}
