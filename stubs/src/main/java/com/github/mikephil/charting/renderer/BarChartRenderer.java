// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), not served by any registry: only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws each bar entry as a rectangle from 0 to its value, stacked entries segment by segment. */
public class BarChartRenderer extends DataRenderer {
    protected BarDataProvider mChart;
    protected RectF mBarRect = new RectF();
    protected Paint mShadowPaint;
    protected Paint mBarBorderPaint;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.FILL);
        mHighlightPaint.setColor(Color.rgb(0, 0, 0));
        mHighlightPaint.setAlpha(120);
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mBarBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * This stub builds no buffers. MPAndroidChart fills a bar buffer for each data set at this
     * step, while this stub works out each rectangle during drawing.
     */
    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        BarData barData = mChart.getBarData();
        if (barData == null) return;
        for (int i = 0; i < barData.getDataSetCount(); i++) {
            IBarDataSet set = barData.getDataSetByIndex(i);
            if (set.isVisible()) drawDataSet(c, set, i);
        }
    }

    /**
     * Only the filled bars are drawn. MPAndroidChart also draws bar shadows when the chart enables
     * them and borders when the data set has a border width, but this stub draws neither.
     */
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float barWidthHalf = mChart.getBarData().getBarWidth() / 2f;
        float phaseY = mAnimator.getPhaseY();
        int count = (int) Math.ceil(dataSet.getEntryCount() * mAnimator.getPhaseX());
        for (int j = 0; j < count; j++) {
            BarEntry e = dataSet.getEntryForIndex(j);
            float x = e.getX();
            float[] vals = e.getYVals();
            if (vals == null) {
                mBarRect.set(x - barWidthHalf, e.getY() * phaseY, x + barWidthHalf, 0f);
                trans.rectValueToPixel(mBarRect);
                if (!isInContentX(mBarRect)) continue;
                mRenderPaint.setColor(dataSet.getColor(j));
                c.drawRect(mBarRect, mRenderPaint);
            } else {
                float posY = 0f;
                float negY = 0f;
                for (int k = 0; k < vals.length; k++) {
                    float value = vals[k];
                    float from;
                    float to;
                    if (value >= 0f) {
                        from = posY;
                        to = posY + value;
                        posY = to;
                    } else {
                        from = negY;
                        to = negY + value;
                        negY = to;
                    }
                    mBarRect.set(x - barWidthHalf, to * phaseY, x + barWidthHalf, from * phaseY);
                    trans.rectValueToPixel(mBarRect);
                    if (!isInContentX(mBarRect)) continue;
                    mRenderPaint.setColor(dataSet.getColor(k));
                    c.drawRect(mBarRect, mRenderPaint);
                }
            }
        }
    }

    protected boolean isInContentX(RectF r) {
        return r.right >= mViewPortHandler.contentLeft() && r.left <= mViewPortHandler.contentRight();
    }

    /**
     * Writes one label per entry at its total y: above the bar when the value is non-negative,
     * below it when negative. MPAndroidChart labels each segment of a stacked bar and honours the
     * chart's value-above-bar setting, which this stub ignores.
     */
    @Override
    public void drawValues(Canvas c) {
        BarData barData = mChart.getBarData();
        if (barData == null) return;
        float offset = Utils.convertDpToPixel(4.5f);
        for (int i = 0; i < barData.getDataSetCount(); i++) {
            IBarDataSet set = barData.getDataSetByIndex(i);
            if (!set.isVisible() || !set.isDrawValuesEnabled() || set.getEntryCount() == 0) continue;
            applyValueTextStyle(set);
            ValueFormatter formatter = set.getValueFormatter();
            if (formatter == null) formatter = new DefaultValueFormatter(1);
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            float phaseY = mAnimator.getPhaseY();
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float[] pt = new float[]{e.getX(), e.getY() * phaseY};
                trans.pointValuesToPixel(pt);
                if (pt[0] < mViewPortHandler.contentLeft() || pt[0] > mViewPortHandler.contentRight()) continue;
                float y = e.getY() >= 0 ? pt[1] - offset : pt[1] + offset + mValuePaint.getTextSize();
                drawValue(c, formatter.getBarLabel(e), pt[0], y, set.getValueTextColor(j));
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    /**
     * Always shades the whole stack, from the positive sum down to the negated negative sum, and
     * ignores isHighlightFullBarEnabled. MPAndroidChart shades only the selected stack segment
     * unless full-bar highlighting is on.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData barData = mChart.getBarData();
        if (barData == null) return;
        for (Highlight high : indices) {
            IBarDataSet set = barData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            BarEntry e = (BarEntry) barData.getEntryForHighlight(high);
            if (e == null) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            float barWidthHalf = barData.getBarWidth() / 2f;
            float top = e.getYVals() == null ? e.getY() : e.getPositiveSum();
            float bottom = e.getYVals() == null ? 0f : -e.getNegativeSum();
            mBarRect.set(e.getX() - barWidthHalf, top * mAnimator.getPhaseY(), e.getX() + barWidthHalf, bottom);
            trans.rectValueToPixel(mBarRect);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(120);
            c.drawRect(mBarRect, mHighlightPaint);
            high.setDraw(mBarRect.centerX(), mBarRect.top);
        }
    }
}
