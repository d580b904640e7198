package tr.com.obbetec.invidyo.utils.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;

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
        // Always true, so only the null check in calcMinMax() decides whether padding is added.
        this.highlightEnabled = true;
    }

    // widens the x range by half a bar width on each side when bar data is present
    @Override
    public final void calcMinMax() {
        if (highlightEnabled && this.mData.getBarData() != null) {
        // For example, bounds 0 and 10 with a width of 0.8 become -0.4 and 10.4.
        this.mXAxis.calculate(this.mData.getXMin() - this.mData.getBarData().getBarWidth() / 2.0f, this.mData.getXMax() + this.mData.getBarData().getBarWidth() / 2.0f);
        } else {
        this.mXAxis.calculate(this.mData.getXMin(), this.mData.getXMax());
        }

        this.mAxisLeft.calculate(this.mData.getYMin(YAxis.AxisDependency.LEFT), this.mData.getYMax(YAxis.AxisDependency.LEFT));
        this.mAxisRight.calculate(this.mData.getYMin(YAxis.AxisDependency.RIGHT), this.mData.getYMax(YAxis.AxisDependency.RIGHT));
    }
}
