package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.model.CombinedSession;
import app.model.Session;

import tr.com.obbetec.invidyo.R;

/**
 * Finds the combined session containing the clicked session's parent, then centres and expands its
 * row in the sleep list.
 */
public final class ScrollToMatchingLogTask implements Runnable {
  public final ScrollToLogByDayListener outer;

  public ScrollToMatchingLogTask(ScrollToLogByDayListener outer){
    this.outer = outer;
  }

  @Override
  public final void run() {
    // Check the record view of each combined session, with its sleep list index
    for (CombinedSession rowEntry : (ArrayList<CombinedSession>) outer.outer.rowEntries) {
      List<Session> segments = rowEntry.segments;
      for (Session logSeg : segments) {
        // Compare against the clicked session's parent
        if (logSeg.equals(outer.session.parent)) {
          // Get the index of the combined session
          Integer listIndex = outer.outer.rowEntries.indexOf(rowEntry);
          // Find the view at that index
          LinearLayout sleepListView = outer.outer.rootView.findViewById(R.id.sleep_list);
          for (int ri = 0; ri < sleepListView.getChildCount(); ++ri) {
            View recordView = sleepListView.getChildAt(ri);
            TextView indexView = recordView.findViewById(R.id.sleep_log_index);
            if (indexView != null && indexView.getText().toString().equals(listIndex.toString())) {
              // We found a match
              // Scroll to that index position
              ScrollView sleepScroller = outer.outer.rootView.findViewById(R.id.sleep_analysis_scroller);
              int recordTop = sleepListView.getTop();
              int logTop = sleepListView.getChildAt(ri).getTop();
              // The centring height here is the root view's height, not the screen height.
              int screenHeight = outer.outer.rootView.getHeight();
              int logHeight = sleepListView.getChildAt(ri).getHeight();
              sleepScroller.smoothScrollTo(0, (recordTop + logTop) - (screenHeight - logHeight) / 2);
              // Expand the matching record
              ((LinearLayout) outer.outer.rootView.findViewById(R.id.sleep_list)).getChildAt(ri).callOnClick();
              // Returns after the first match, so later segments and rows are not checked.
              return;
            }
          }
        }
      }
    }
  }
}
