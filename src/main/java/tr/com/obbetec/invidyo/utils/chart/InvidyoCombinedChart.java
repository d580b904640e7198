package tr.com.obbetec.invidyo.utils.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;

import h9.j_2;

/**
 * Custom CombinedChart implementation
 */
public class InvidyoCombinedChart extends CombinedChart {
    /**
     * highlight enabled
     */
    public final boolean highlightEnabled;

    /**
     * Class constructor
     * @param context context
     * @param attrs attribute set
     */
    public InvidyoCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always true, so only the null check in n() decides whether padding is added.
        this.highlightEnabled = true;
    }

    // widens the x range by half a bar width on each side when bar data is present
    @Override
    public final void n() {
        if (highlightEnabled && this.s.j != null) {
        // For example, bounds 0 and 10 with a width of 0.8 become -0.4 and 10.4.
        this.z.b(this.s.d - this.s.j.j / 2.0f, this.s.c + this.s.j.j / 2.0f);
        } else {
        this.z.b(this.s.d, this.s.c);
        }

        this.o0.b(this.s.h(j_2.a_2.LEFT), this.s.g(j_2.a_2.LEFT));
        this.p0.b(this.s.h(j_2.a_2.RIGHT), this.s.g(j_2.a_2.RIGHT));
    }
}
