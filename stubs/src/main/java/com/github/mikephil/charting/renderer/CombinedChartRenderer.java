// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), not served by any registry: only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Hands drawing on to one renderer per kind of data present: bars, then bubbles, then lines. */
public class CombinedChartRenderer extends DataRenderer {
    protected List<DataRenderer> mRenderers = new ArrayList<>(5);
    protected WeakReference<Chart> mChart;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = new WeakReference<Chart>(chart);
        createRenderers();
    }

    /**
     * Adds the renderers in a fixed order (bars, bubbles, lines) and has no candle or scatter
     * renderer. MPAndroidChart builds them in the order of the chart's draw-order setting.
     */
    public void createRenderers() {
        mRenderers.clear();
        CombinedChart chart = (CombinedChart) mChart.get();
        if (chart == null) return;
        if (chart.getBarData() != null) mRenderers.add(new BarChartRenderer(chart, mAnimator, mViewPortHandler));
        if (chart.getBubbleData() != null) mRenderers.add(new BubbleChartRenderer(chart, mAnimator, mViewPortHandler));
        if (chart.getLineData() != null) mRenderers.add(new LineChartRenderer(chart, mAnimator, mViewPortHandler));
    }

    @Override
    public void initBuffers() {
        for (DataRenderer renderer : mRenderers) renderer.initBuffers();
    }

    @Override
    public void drawData(Canvas c) {
        for (DataRenderer renderer : mRenderers) renderer.drawData(c);
    }

    @Override
    public void drawValues(Canvas c) {
        for (DataRenderer renderer : mRenderers) renderer.drawValues(c);
    }

    @Override
    public void drawExtras(Canvas c) {
        for (DataRenderer renderer : mRenderers) renderer.drawExtras(c);
    }

    /** Gives each sub renderer the highlights that point into its data. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        Chart chart = mChart.get();
        if (chart == null) return;
        CombinedData combined = (CombinedData) chart.getData();
        for (DataRenderer renderer : mRenderers) {
            ChartData data = null;
            if (renderer instanceof BarChartRenderer) data = ((BarChartRenderer) renderer).mChart.getBarData();
            else if (renderer instanceof BubbleChartRenderer) data = ((BubbleChartRenderer) renderer).mChart.getBubbleData();
            else if (renderer instanceof LineChartRenderer) data = ((LineChartRenderer) renderer).mChart.getLineData();
            int dataIndex = data == null ? -1 : combined.getAllData().indexOf(data);
            List<Highlight> highs = new ArrayList<>();
            for (Highlight h : indices) {
                if (h.getDataIndex() == dataIndex || h.getDataIndex() == -1) highs.add(h);
            }
            renderer.drawHighlighted(c, highs.toArray(new Highlight[0]));
        }
    }

    public DataRenderer getSubRenderer(int index) {
        return index >= 0 && index < mRenderers.size() ? mRenderers.get(index) : null;
    }

    public List<DataRenderer> getSubRenderers() {
        return mRenderers;
    }

    public void setSubRenderers(List<DataRenderer> renderers) {
        this.mRenderers = renderers;
    }
}
