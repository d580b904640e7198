/*
 * Click listener that shows a long toast with the sleep-analysis-in-progress message, using the
 * application context of the fragment's current activity.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import tr.com.obbetec.invidyo.R;

public final class AnalysisInProgressClickListener implements View.OnClickListener {
  public final SleepAnalysisFragment outer;

  public AnalysisInProgressClickListener(SleepAnalysisFragment sleepAnalysisFragment) {
    outer = sleepAnalysisFragment;
  }

  @Override
  public final void onClick(View v) {
    Toast.makeText(outer.getActivity().getApplicationContext(), R.string.sleep_analysis_in_progress, Toast.LENGTH_LONG).show();
  }
}
