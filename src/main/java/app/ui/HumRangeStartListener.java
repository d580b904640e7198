package app.ui;

import me.bendik.simplerangeview.SimpleRangeView;

import tr.com.obbetec.invidyo.R;

/**
 * humidityRunnable runs only after a full second passes without another call.
 */
public final class HumRangeStartListener implements SimpleRangeView.b_2 {
    public final RangeLoadTask outerListener;

    public HumRangeStartListener(RangeLoadTask outerListener) {
        this.outerListener = outerListener;
    }

    @Override
    public final void a(int start, int end) {
        // The label is read from the range view's current start and end, not from the start and
        // end arguments.
        this.outerListener.fragment.humidityRangeText.setText(this.outerListener.fragment.getResources().getString(R.string.hum_range, new Object[]{this.outerListener.fragment.humidityRange.getStart(), this.outerListener.fragment.humidityRange.getEnd()}));

        // Cancel any pending humidity update
        this.outerListener.fragment.handler.removeCallbacks(this.outerListener.fragment.humidityRunnable);

        // Post a new runnable with a delay to handle the rapid UI updates when the slider is moved
        this.outerListener.fragment.handler.postDelayed(this.outerListener.fragment.humidityRunnable, 1000L);
    }
}
