// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), not served by any registry: only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each bubble entry as a circle at its value. The diameter is the size times the smaller of
 * one x unit and one y unit in pixels; with normalising on, the size is first taken relative to
 * the largest (square root of the ratio).
 */
public class BubbleChartRenderer extends DataRenderer {
    protected BubbleDataProvider mChart;
    private final float[] pointBuffer = new float[2];
    private final float[] sizeBuffer = new float[4];

    public BubbleChartRenderer(BubbleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mRenderPaint.setStyle(Paint.Style.FILL);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        BubbleData bubbleData = mChart.getBubbleData();
        if (bubbleData == null) return;
        for (IBubbleDataSet set : bubbleData.getDataSets()) {
            if (set.isVisible()) drawDataSet(c, set);
        }
    }

    protected float getShapeSize(float entrySize, float maxSize, float reference, boolean normalizeSize) {
        float factor = normalizeSize ? ((maxSize == 0f) ? 1f : (float) Math.sqrt(entrySize / maxSize)) : entrySize;
        return reference * factor;
    }

    /**
     * Takes the smaller of one x unit and one y unit in pixels. MPAndroidChart compares the pixel
     * width of one x unit with the whole content height instead, so bubbles here can come out
     * smaller.
     */
    protected float referenceSize(Transformer trans) {
        sizeBuffer[0] = 0f;
        sizeBuffer[1] = 0f;
        sizeBuffer[2] = 1f;
        sizeBuffer[3] = 1f;
        trans.pointValuesToPixel(sizeBuffer);
        float unitWidth = Math.abs(sizeBuffer[2] - sizeBuffer[0]);
        float unitHeight = Math.abs(sizeBuffer[3] - sizeBuffer[1]);
        return Math.min(unitWidth, unitHeight);
    }

    protected void drawDataSet(Canvas c, IBubbleDataSet dataSet) {
        if (dataSet.getEntryCount() < 1) return;
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float reference = referenceSize(trans);
        int count = (int) Math.ceil(dataSet.getEntryCount() * mAnimator.getPhaseX());
        for (int j = 0; j < count; j++) {
            BubbleEntry e = dataSet.getEntryForIndex(j);
            pointBuffer[0] = e.getX();
            pointBuffer[1] = e.getY() * mAnimator.getPhaseY();
            trans.pointValuesToPixel(pointBuffer);
            float shapeHalf = getShapeSize(e.getSize(), dataSet.getMaxSize(), reference, dataSet.isNormalizeSizeEnabled()) / 2f;
            if (pointBuffer[0] + shapeHalf < mViewPortHandler.contentLeft()
                    || pointBuffer[0] - shapeHalf > mViewPortHandler.contentRight()) continue;
            mRenderPaint.setColor(dataSet.getColor(j));
            c.drawCircle(pointBuffer[0], pointBuffer[1], shapeHalf, mRenderPaint);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        BubbleData bubbleData = mChart.getBubbleData();
        if (bubbleData == null) return;
        for (IBubbleDataSet set : bubbleData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawValuesEnabled() || set.getEntryCount() == 0) continue;
            applyValueTextStyle(set);
            ValueFormatter formatter = set.getValueFormatter();
            if (formatter == null) formatter = new DefaultValueFormatter(1);
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            float lineHeight = mValuePaint.getTextSize();
            for (int j = 0; j < set.getEntryCount(); j++) {
                BubbleEntry e = set.getEntryForIndex(j);
                pointBuffer[0] = e.getX();
                pointBuffer[1] = e.getY() * mAnimator.getPhaseY();
                trans.pointValuesToPixel(pointBuffer);
                if (pointBuffer[0] < mViewPortHandler.contentLeft() || pointBuffer[0] > mViewPortHandler.contentRight()) continue;
                drawValue(c, formatter.getBubbleLabel(e), pointBuffer[0], pointBuffer[1] + 0.5f * lineHeight,
                        set.getValueTextColor(j));
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    /**
     * Outlines the bubble in the data set's highlight colour. MPAndroidChart instead uses a
     * darkened version of the entry's own colour, with the data set's highlight circle width as
     * the stroke.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BubbleData bubbleData = mChart.getBubbleData();
        if (bubbleData == null) return;
        for (Highlight high : indices) {
            IBubbleDataSet set = bubbleData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            BubbleEntry e = (BubbleEntry) bubbleData.getEntryForHighlight(high);
            if (e == null) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            float reference = referenceSize(trans);
            pointBuffer[0] = e.getX();
            pointBuffer[1] = e.getY() * mAnimator.getPhaseY();
            trans.pointValuesToPixel(pointBuffer);
            float shapeHalf = getShapeSize(e.getSize(), set.getMaxSize(), reference, set.isNormalizeSizeEnabled()) / 2f;
            mHighlightPaint.setColor(set.getHighLightColor());
            c.drawCircle(pointBuffer[0], pointBuffer[1], shapeHalf, mHighlightPaint);
            high.setDraw(pointBuffer[0], pointBuffer[1]);
        }
    }
}
