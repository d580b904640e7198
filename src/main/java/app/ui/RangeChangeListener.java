/*
 * Each call to a rewrites the temperature-range label from the fragment's range view, then
 * restarts a one-second wait before temperatureRunnable runs.
 */
package app.ui;

import me.bendik.simplerangeview.SimpleRangeView;

import tr.com.obbetec.invidyo.R;

public final class RangeChangeListener implements SimpleRangeView.b_2 {
    public final RangeLoadTask holder;

    public RangeChangeListener(RangeLoadTask task) {
        this.holder = task;
    }

    @Override
    public final void a(int start, int end) {
        this.holder.fragment.temperatureRangeText.setText(this.holder.fragment.getResources().getString(R.string.temp_range, new Object[]{this.holder.fragment.temperatureRange.getStart(), this.holder.fragment.temperatureRange.getEnd()}));
        // The pending post is removed first, so a burst of calls within a second leads to a single
        // run one second after the last call.
        this.holder.fragment.handler.removeCallbacks(this.holder.fragment.temperatureRunnable);
        this.holder.fragment.handler.postDelayed(this.holder.fragment.temperatureRunnable, 1000L);
    }
}
