package app.ui;

import android.view.View;

import org.joda.time.DateTime;

import app.api.LoadException;
import app.model.Segment;

public final class TimelineClickListener implements View.OnClickListener {
  public final Segment segment;
  public final SleepAnalysisFragment outer;

  public TimelineClickListener(SleepAnalysisFragment outer, Segment segment) {
    this.outer = outer;
    this.segment = segment;
  }

  @Override
  public final void onClick(View v) {
    try {
      DateTime now = DateTime.now();
      // Reads the position stored when the touch began, not the click's own position.
      float x = outer.tmpFloats[0];
      float y = outer.tmpFloats[1];
      // x is unused
      // The whole view covers one day
      float fullSpan = 24 * 60 * 60 * 1000;
      // startId is used as the epoch millis where the one-day view begins.
      double beginSpan = (double) segment.startId;
      // Interpolate based on the click position relative to view height
      double match = beginSpan + fullSpan * (y / v.getHeight());
      // Round to hours
      DateTime alignedTime = now.withMillis((long) (match)).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
      // Edit time on the matching date
      SleepAnalysisFragment.openSleepEditPanel(outer, null, alignedTime.getMillis());
    } catch (LoadException ignored) {
    }
  }
}
