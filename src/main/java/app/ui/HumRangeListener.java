package app.ui;

import me.bendik.simplerangeview.SimpleRangeView;

import tr.com.obbetec.invidyo.R;

/**
 * Both callbacks share humidityRunnable with HumRangeStartListener.
 */
public final class HumRangeListener implements SimpleRangeView.d_2 {
    public final RangeLoadTask outerListener;

    public HumRangeListener(RangeLoadTask outerListener) {
        this.outerListener = outerListener;
    }

    @Override
    public final void a() {
        // As in HumRangeStartListener, the label updates now and humidityRunnable runs 1000 ms
        // after the last call.
        this.outerListener.fragment.humidityRangeText.setText(this.outerListener.fragment.getResources().getString(R.string.hum_range, new Object[]{this.outerListener.fragment.humidityRange.getStart(), this.outerListener.fragment.humidityRange.getEnd()}));

        // Cancel any pending humidity update
        this.outerListener.fragment.handler.removeCallbacks(this.outerListener.fragment.humidityRunnable);

        // Post a new runnable with a delay to handle the rapid UI updates when the slider is moved
        this.outerListener.fragment.handler.postDelayed(this.outerListener.fragment.humidityRunnable, 1000L);
    }

    /**
     * Cancels the pending update without reposting it, so a change made just before this call
     * never reaches humidityRunnable.
     */
    @Override
    public final void b() {
        // Cancel any pending humidity update
        this.outerListener.fragment.handler.removeCallbacks(this.outerListener.fragment.humidityRunnable);

        this.outerListener.fragment.humidityRangeText.setText(this.outerListener.fragment.getResources().getString(R.string.hum_range, new Object[]{this.outerListener.fragment.humidityRange.getStart(), this.outerListener.fragment.humidityRange.getEnd()}));
    }
}
