/*
 * Called when the nap range slider changes. It stores the new start and end in default shared
 * preferences, refreshes the nap labels after each write, and then reruns the sleep analysis.
 */
package app.ui;

import android.preference.PreferenceManager;

import me.bendik.simplerangeview.SimpleRangeView;

import tr.com.obbetec.invidyo.InvidyoApplication;

public final class NapRangeChangeListener implements SimpleRangeView.b_2 {
  public final SleepAnalysisFragment outer;

  public NapRangeChangeListener(SleepAnalysisFragment outer) {
    this.outer = outer;
  }

  @Override
  public final void a(int newStart, int newEnd) {
    SleepAnalysisFragment fragment = outer;
    // Store the nap range, then refresh
    PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance).edit().putInt("DAY_NAP_START", newStart).commit();
    fragment.refreshNapLabels();
    PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance).edit().putInt("DAY_NAP_END", newEnd).commit();
    fragment.refreshNapLabels();
    fragment.refreshAnalysis();
  }
}
