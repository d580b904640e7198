/*
 * On click, casts the fragment's host activity to WatchCameraActivity and toggles its camera
 * selection; a LoadException from getHostActivity is swallowed, so the click simply does nothing.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class CameraActivityClickListener implements View.OnClickListener {
  public final SleepAnalysisFragment outer;

  public CameraActivityClickListener(SleepAnalysisFragment outer) {
    this.outer = outer;
  }

  @Override
  public final void onClick(View sender) {
    try {
      ((WatchCameraActivity) outer.getHostActivity()).toggleCameraSelect();
    } catch (LoadException e) {
      // Ignore exception
    }
  }
}
