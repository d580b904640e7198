// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), not served by any registry: only the members this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a path through the entries (straight, stepped or with horizontal bezier curves), then the
 * circles on the points. phaseX limits how many entries are drawn, so animateX reveals the line.
 */
public class LineChartRenderer extends DataRenderer {
    protected LineDataProvider mChart;
    protected Paint mCirclePaintInner;
    private final Path mLinePath = new Path();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
    }

    @Override
    public void initBuffers() {
    }

    private int drawnCount(ILineDataSet set) {
        return (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
    }

    private float[] pixels(ILineDataSet set, Transformer trans, int count) {
        float[] pts = new float[count * 2];
        for (int j = 0; j < count; j++) {
            Entry e = set.getEntryForIndex(j);
            pts[j * 2] = e.getX();
            pts[j * 2 + 1] = e.getY() * mAnimator.getPhaseY();
        }
        trans.pointValuesToPixel(pts);
        return pts;
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) return;
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) drawDataSet(c, set);
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        int count = drawnCount(dataSet);
        if (count < 1) return;
        float[] pts = pixels(dataSet, mChart.getTransformer(dataSet.getAxisDependency()), count);
        mLinePath.reset();
        mLinePath.moveTo(pts[0], pts[1]);
        for (int j = 1; j < count; j++) {
            float prevX = pts[(j - 1) * 2];
            float prevY = pts[(j - 1) * 2 + 1];
            float x = pts[j * 2];
            float y = pts[j * 2 + 1];
            LineDataSet.Mode mode = dataSet.getMode();
            if (mode == LineDataSet.Mode.STEPPED) {
                mLinePath.lineTo(x, prevY);
                mLinePath.lineTo(x, y);
            } else if (mode == LineDataSet.Mode.HORIZONTAL_BEZIER || mode == LineDataSet.Mode.CUBIC_BEZIER) {
                float midX = prevX + (x - prevX) / 2f;
                mLinePath.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                mLinePath.lineTo(x, y);
            }
        }
        // No filled area under the line is drawn here, unlike MPAndroidChart, which fills it when
        // the set has filled drawing enabled.
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setColor(dataSet.getColor());
        c.drawPath(mLinePath, mRenderPaint);
        mRenderPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawValues(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) return;
        for (ILineDataSet set : lineData.getDataSets()) {
            // Values are drawn at any zoom in this stub, unlike MPAndroidChart, which draws them
            // only while the visible entry count stays under the chart's maximum visible value
            // count.
            if (!set.isVisible() || !set.isDrawValuesEnabled() || set.getEntryCount() == 0) continue;
            applyValueTextStyle(set);
            ValueFormatter formatter = set.getValueFormatter();
            if (formatter == null) formatter = new DefaultValueFormatter(1);
            int count = drawnCount(set);
            float[] pts = pixels(set, mChart.getTransformer(set.getAxisDependency()), count);
            float valOffset = set.isDrawCirclesEnabled() ? set.getCircleRadius() * 1.75f : set.getCircleRadius() / 2f;
            for (int j = 0; j < count; j++) {
                float x = pts[j * 2];
                if (x < mViewPortHandler.contentLeft() || x > mViewPortHandler.contentRight()) continue;
                drawValue(c, formatter.getPointLabel(set.getEntryForIndex(j)), x, pts[j * 2 + 1] - valOffset,
                        set.getValueTextColor(j));
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) return;
        for (ILineDataSet set : lineData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawCirclesEnabled() || set.getEntryCount() == 0) continue;
            int count = drawnCount(set);
            float[] pts = pixels(set, mChart.getTransformer(set.getAxisDependency()), count);
            float radius = set.getCircleRadius();
            float holeRadius = set.getCircleHoleRadius();
            boolean drawHole = set.isDrawCircleHoleEnabled() && holeRadius < radius && holeRadius > 0f;
            mCirclePaintInner.setColor(set.getCircleHoleColor());
            for (int j = 0; j < count; j++) {
                float x = pts[j * 2];
                float y = pts[j * 2 + 1];
                if (x < mViewPortHandler.contentLeft() - radius || x > mViewPortHandler.contentRight() + radius) continue;
                mRenderPaint.setColor(set.getCircleColor(j));
                c.drawCircle(x, y, radius, mRenderPaint);
                if (drawHole) c.drawCircle(x, y, holeRadius, mCirclePaintInner);
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) return;
        for (Highlight high : indices) {
            ILineDataSet set = lineData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = lineData.getEntryForHighlight(high);
            if (e == null) continue;
            float[] pt = new float[]{e.getX(), e.getY() * mAnimator.getPhaseY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
            high.setDraw(pt[0], pt[1]);
            mHighlightPaint.setColor(set.getHighLightColor());
            if (set.isVerticalHighlightIndicatorEnabled()) {
                c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mHighlightPaint);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], mHighlightPaint);
            }
        }
    }
}
