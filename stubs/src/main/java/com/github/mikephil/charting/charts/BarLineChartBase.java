// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), not served by any registry: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chart with an x axis and a left and right y axis. Draws, in order: grid, zero lines, limit
 * lines (behind or in front of the data), the data, axis lines and labels, value labels,
 * highlight, legend, description and marker. With touch on, a horizontal drag scrolls a zoomed
 * (setVisibleXRange) chart and a tap highlights the nearest value.
 */
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>>
        extends Chart<T> implements BarLineScatterCandleBubbleDataProvider {
    /**
     * The zoom flags here (pinch, double-tap, x and y scale), the per-drag highlight flag and the
     * y drag flag are only stored in this stub; in the library, the chart's touch listener acts on
     * them.
     */
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    private boolean mDragXEnabled = true;
    private boolean mDragYEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    protected Paint mGridBackgroundPaint;
    protected boolean mDrawGridBackground = false;
    protected float mMinOffset = 15.f;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    private Paint mAxisLabelPaint;
    private Paint mLinePaint;
    private Paint mLegendPaint;
    private float mTouchStartX;
    private float mLastTouchX;
    private boolean mDragging;
    private Highlight mLastHighlighted;

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        calculateOffsets();
        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) canvas.drawRect(content, mGridBackgroundPaint);

        computeAxisEntries(mXAxis, getLowestVisibleX(), getHighestVisibleX());
        drawXGridLines(canvas);
        drawYGridLines(canvas, mAxisLeft);
        drawYGridLines(canvas, mAxisRight);
        drawLimitLines(canvas, true);

        int clip = canvas.save();
        canvas.clipRect(content);
        if (mRenderer != null) mRenderer.drawData(canvas);
        canvas.restoreToCount(clip);

        drawLimitLines(canvas, false);
        if (mRenderer != null) mRenderer.drawExtras(canvas);
        drawAxisLines(canvas);
        drawXLabels(canvas);
        drawYLabels(canvas, mAxisLeft);
        drawYLabels(canvas, mAxisRight);
        if (mRenderer != null) mRenderer.drawValues(canvas);
        // Highlights are drawn here after the value labels and outside the content clip; the
        // library draws them right after the data, inside the clip.
        if (valuesToHighlight() && mRenderer != null) mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        drawLegend(canvas);
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    protected void prepareValuePxMatrix() {
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange,
                mAxisRight.mAxisMinimum);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange,
                mAxisLeft.mAxisMinimum);
    }

    protected void prepareOffsetMatrix() {
        mRightAxisTransformer.prepareMatrixOffset(false);
        mLeftAxisTransformer.prepareMatrixOffset(false);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        if (mRenderer != null) mRenderer.initBuffers();
        calcMinMax();
        calculateOffsets();
        invalidate();
    }

    @Override
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    /** Reserves room for the axis labels and the legend around the content, at least mMinOffset dp. */
    @Override
    protected void calculateOffsets() {
        if (mData == null) return;
        computeAxisEntries(mAxisLeft, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        computeAxisEntries(mAxisRight, mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        float offsetLeft = 0f;
        float offsetRight = 0f;
        float offsetTop = 0f;
        float offsetBottom = 0f;
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) offsetLeft += requiredWidth(mAxisLeft);
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) offsetRight += requiredWidth(mAxisRight);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
            float xLabelHeight = Utils.calcTextHeight(mAxisLabelPaint, "Q") + mXAxis.getYOffset() * 2f;
            XAxis.XAxisPosition position = mXAxis.getPosition();
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                offsetBottom += xLabelHeight;
            }
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                offsetTop += xLabelHeight;
            }
        }
        if (mLegend.isEnabled() && !legendLabels().isEmpty()) {
            mLegendPaint.setTextSize(mLegend.getTextSize());
            offsetBottom += Math.max(Utils.calcTextHeight(mLegendPaint, "Q"), Utils.convertDpToPixel(mLegend.getFormSize()))
                    + mLegend.getYOffset() * 2f;
        }
        float minOffset = Utils.convertDpToPixel(mMinOffset);
        mViewPortHandler.restrainViewPort(Math.max(minOffset, offsetLeft), Math.max(minOffset, offsetTop),
                Math.max(minOffset, offsetRight), Math.max(minOffset, offsetBottom));
        prepareOffsetMatrix();
        prepareValuePxMatrix();
        mViewPortHandler.refresh(new Matrix(mViewPortHandler.getMatrixTouch()), this, false);
        mOffsetsCalculated = true;
    }

    private float requiredWidth(YAxis axis) {
        mAxisLabelPaint.setTextSize(axis.getTextSize());
        float width = 0f;
        for (int i = 0; i < axis.mEntryCount; i++) {
            width = Math.max(width, Utils.calcTextWidth(mAxisLabelPaint, axis.getFormattedLabel(i)));
        }
        width += axis.getXOffset() * 2f;
        float minWidth = axis.getMinWidth();
        float maxWidth = axis.getMaxWidth();
        if (minWidth > 0f) minWidth = Utils.convertDpToPixel(minWidth);
        if (maxWidth > 0f && maxWidth != Float.POSITIVE_INFINITY) maxWidth = Utils.convertDpToPixel(maxWidth);
        return Math.max(minWidth, Math.min(width, maxWidth > 0f ? maxWidth : width));
    }

    /** Label values between min and max on round steps (1, 2 or 5 times a power of ten). */
    private static void computeAxisEntries(AxisBase axis, float min, float max) {
        int labelCount = axis.getLabelCount();
        double range = Math.abs(max - min);
        if (labelCount <= 0 || range <= 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            axis.mEntries = new float[]{};
            axis.mEntryCount = 0;
            return;
        }
        if (axis.isForceLabelsEnabled()) {
            double step = range / (labelCount - 1);
            axis.mEntries = new float[labelCount];
            for (int i = 0; i < labelCount; i++) axis.mEntries[i] = (float) (min + i * step);
            axis.mEntryCount = labelCount;
            axis.mDecimals = step < 1 ? (int) Math.ceil(-Math.log10(step)) : 0;
            return;
        }
        double rawInterval = range / labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawInterval)));
        double residual = rawInterval / magnitude;
        double interval = (residual < 1.5 ? 1 : residual < 3 ? 2 : residual < 7 ? 5 : 10) * magnitude;
        if (axis.isGranularityEnabled() && interval < axis.getGranularity()) interval = axis.getGranularity();
        double first = Math.ceil(min / interval) * interval;
        double last = Math.floor(max / interval) * interval;
        int count = last >= first ? (int) Math.round((last - first) / interval) + 1 : 0;
        axis.mEntries = new float[count];
        for (int i = 0; i < count; i++) {
            double value = first + i * interval;
            axis.mEntries[i] = value == 0.0 ? 0f : (float) value;
        }
        axis.mEntryCount = count;
        axis.mDecimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
    }

    private void drawXGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) return;
        mLinePaint.setColor(mXAxis.getGridColor());
        mLinePaint.setStrokeWidth(mXAxis.getGridLineWidth());
        float[] pt = new float[2];
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            pt[0] = mXAxis.mEntries[i];
            pt[1] = 0f;
            mLeftAxisTransformer.pointValuesToPixel(pt);
            if (pt[0] < mViewPortHandler.contentLeft() - 1f || pt[0] > mViewPortHandler.contentRight() + 1f) continue;
            c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mLinePaint);
        }
    }

    private void drawYGridLines(Canvas c, YAxis axis) {
        if (!axis.isEnabled()) return;
        Transformer trans = getTransformer(axis.getAxisDependency());
        float[] pt = new float[2];
        if (axis.isDrawGridLinesEnabled()) {
            mLinePaint.setColor(axis.getGridColor());
            mLinePaint.setStrokeWidth(axis.getGridLineWidth());
            for (int i = 0; i < axis.mEntryCount; i++) {
                pt[0] = 0f;
                pt[1] = axis.mEntries[i];
                trans.pointValuesToPixel(pt);
                c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], mLinePaint);
            }
        }
        if (axis.isDrawZeroLineEnabled()) {
            pt[0] = 0f;
            pt[1] = 0f;
            trans.pointValuesToPixel(pt);
            if (pt[1] >= mViewPortHandler.contentTop() - 1f && pt[1] <= mViewPortHandler.contentBottom() + 1f) {
                mLinePaint.setColor(axis.getZeroLineColor());
                mLinePaint.setStrokeWidth(axis.getZeroLineWidth());
                c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], mLinePaint);
            }
        }
    }

    private void drawLimitLines(Canvas c, boolean behindData) {
        drawLimitLines(c, mAxisLeft, mLeftAxisTransformer, behindData, false);
        drawLimitLines(c, mAxisRight, mRightAxisTransformer, behindData, false);
        drawLimitLines(c, mXAxis, mLeftAxisTransformer, behindData, true);
    }

    private void drawLimitLines(Canvas c, AxisBase axis, Transformer trans, boolean behindData, boolean vertical) {
        List<LimitLine> lines = axis.getLimitLines();
        if (lines == null || lines.isEmpty() || axis.isDrawLimitLinesBehindDataEnabled() != behindData) return;
        float[] pt = new float[2];
        for (LimitLine l : lines) {
            if (!l.isEnabled()) continue;
            pt[0] = vertical ? l.getLimit() : 0f;
            pt[1] = vertical ? 0f : l.getLimit();
            trans.pointValuesToPixel(pt);
            mLinePaint.setColor(l.getLineColor());
            mLinePaint.setStrokeWidth(l.getLineWidth());
            mLinePaint.setPathEffect(l.getDashPathEffect());
            // No clip is applied here, so a limit line outside the axis range is still drawn; the
            // library clips limit lines to the content area.
            if (vertical) {
                c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mLinePaint);
            } else {
                c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], mLinePaint);
            }
            mLinePaint.setPathEffect(null);
            String label = l.getLabel();
            if (!TextUtils.isEmpty(label)) {
                mAxisLabelPaint.setTextSize(l.getTextSize());
                mAxisLabelPaint.setColor(l.getTextColor());
                mAxisLabelPaint.setTypeface(l.getTypeface());
                // The label sits at the top right of the line in this stub whatever the limit line
                // asks for; the library reads each limit line's label position.
                if (vertical) {
                    mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
                    c.drawText(label, pt[0] + l.getXOffset() + l.getLineWidth(),
                            mViewPortHandler.contentTop() + l.getYOffset() + mAxisLabelPaint.getTextSize(), mAxisLabelPaint);
                } else {
                    mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
                    c.drawText(label, mViewPortHandler.contentRight() - l.getXOffset(),
                            pt[1] - l.getYOffset() - l.getLineWidth(), mAxisLabelPaint);
                }
            }
        }
    }

    private void drawAxisLines(Canvas c) {
        RectF content = mViewPortHandler.getContentRect();
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mXAxis.getAxisLineColor());
            mLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
            XAxis.XAxisPosition position = mXAxis.getPosition();
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.TOP_INSIDE
                    || position == XAxis.XAxisPosition.BOTH_SIDED) {
                c.drawLine(content.left, content.top, content.right, content.top, mLinePaint);
            }
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTTOM_INSIDE
                    || position == XAxis.XAxisPosition.BOTH_SIDED) {
                c.drawLine(content.left, content.bottom, content.right, content.bottom, mLinePaint);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mAxisLeft.getAxisLineColor());
            mLinePaint.setStrokeWidth(mAxisLeft.getAxisLineWidth());
            c.drawLine(content.left, content.top, content.left, content.bottom, mLinePaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mAxisRight.getAxisLineColor());
            mLinePaint.setStrokeWidth(mAxisRight.getAxisLineWidth());
            c.drawLine(content.right, content.top, content.right, content.bottom, mLinePaint);
        }
    }

    private void drawXLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        float textHeight = Utils.calcTextHeight(mAxisLabelPaint, "Q");
        XAxis.XAxisPosition position = mXAxis.getPosition();
        List<Float> rows = new ArrayList<>();
        if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
            rows.add(mViewPortHandler.contentTop() - mXAxis.getYOffset());
        }
        if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
            rows.add(mViewPortHandler.contentBottom() + mXAxis.getYOffset() + textHeight);
        }
        if (position == XAxis.XAxisPosition.TOP_INSIDE) rows.add(mViewPortHandler.contentTop() + mXAxis.getYOffset() + textHeight);
        if (position == XAxis.XAxisPosition.BOTTOM_INSIDE) rows.add(mViewPortHandler.contentBottom() - mXAxis.getYOffset());
        float[] pt = new float[2];
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            pt[0] = mXAxis.mEntries[i];
            pt[1] = 0f;
            mLeftAxisTransformer.pointValuesToPixel(pt);
            if (pt[0] < mViewPortHandler.contentLeft() - 1f || pt[0] > mViewPortHandler.contentRight() + 1f) continue;
            String label = mXAxis.getFormattedLabel(i);
            float half = Utils.calcTextWidth(mAxisLabelPaint, label) / 2f;
            // Every label is pushed inside the view here; the library shifts only the first and
            // last labels, and only when avoid-first-last-clipping is on. It also supports rotated
            // labels, which this stub does not.
            float x = Math.min(Math.max(pt[0], half), getWidth() - half);
            for (float y : rows) c.drawText(label, x, y, mAxisLabelPaint);
        }
    }

    private void drawYLabels(Canvas c, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        Transformer trans = getTransformer(axis.getAxisDependency());
        mAxisLabelPaint.setTypeface(axis.getTypeface());
        mAxisLabelPaint.setTextSize(axis.getTextSize());
        mAxisLabelPaint.setColor(axis.getTextColor());
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mAxisLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Labels always sit outside the content here; the library can also draw them inside the
        // chart, depending on the axis's label position.
        float x = left ? mViewPortHandler.contentLeft() - axis.getXOffset() : mViewPortHandler.contentRight() + axis.getXOffset();
        float yShift = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2f + axis.getYOffset();
        float[] pt = new float[2];
        for (int i = 0; i < axis.mEntryCount; i++) {
            if (!axis.isDrawTopYLabelEntryEnabled() && i >= axis.mEntryCount - 1) break;
            if (!axis.isDrawBottomYLabelEntryEnabled() && i == 0) continue;
            pt[0] = 0f;
            pt[1] = axis.mEntries[i];
            trans.pointValuesToPixel(pt);
            c.drawText(axis.getFormattedLabel(i), x, pt[1] + yShift, mAxisLabelPaint);
        }
    }

    private List<IDataSet> legendLabels() {
        List<IDataSet> sets = new ArrayList<>();
        if (mData == null) return sets;
        for (IDataSet set : mData.getDataSets()) {
            if (!TextUtils.isEmpty(set.getLabel())) sets.add(set);
        }
        return sets;
    }

    private void drawLegend(Canvas c) {
        if (!mLegend.isEnabled()) return;
        List<IDataSet> sets = legendLabels();
        if (sets.isEmpty()) return;
        mLegendPaint.setTextSize(mLegend.getTextSize());
        mLegendPaint.setTypeface(mLegend.getTypeface());
        mLegendPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = Utils.convertDpToPixel(mLegend.getFormSize());
        float y = getHeight() - mLegend.getYOffset();
        // The legend here is always one unwrapped row of squares starting at the content's left
        // edge, with one entry per data set in its first color. The library's legend renderer
        // honours the legend's alignment, orientation, form shape and word wrap.
        float x = mViewPortHandler.contentLeft();
        for (IDataSet set : sets) {
            mLegendPaint.setColor(set.getColor());
            c.drawRect(x, y - formSize, x + formSize, y, mLegendPaint);
            x += formSize + mLegend.getXOffset();
            mLegendPaint.setColor(mLegend.getTextColor());
            c.drawText(set.getLabel(), x, y, mLegendPaint);
            x += Utils.calcTextWidth(mLegendPaint, set.getLabel()) + mLegend.getXOffset() * 2f;
        }
    }

    /** The nearest value (by x pixel distance) to the touch, over every highlightable data set. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        List<? extends ChartData> parts = mData instanceof CombinedData
                ? ((CombinedData) mData).getAllData() : Collections.singletonList(mData);
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        float[] pt = new float[2];
        for (int d = 0; d < parts.size(); d++) {
            ChartData part = parts.get(d);
            for (int s = 0; s < part.getDataSetCount(); s++) {
                IDataSet set = part.getDataSetByIndex(s);
                if (set == null || !set.isHighlightEnabled() || !set.isVisible()) continue;
                Transformer trans = getTransformer(set.getAxisDependency());
                for (int j = 0; j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    pt[0] = e.getX();
                    pt[1] = e.getY();
                    trans.pointValuesToPixel(pt);
                    // Only horizontal pixel distance counts here, and the 500 dp cap below is
                    // fixed. The library delegates to a highlighter that measures distance in both
                    // x and y and uses the chart's settable maximum highlight distance.
                    float dist = Math.abs(pt[0] - x);
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = new Highlight(e.getX(), e.getY(), s);
                        if (mData instanceof CombinedData) best.setDataIndex(d);
                        best.setDraw(pt[0], pt[1]);
                    }
                }
            }
        }
        return bestDist <= Utils.convertDpToPixel(500f) ? best : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub handles only a horizontal drag of a zoomed chart and tap highlighting. The
        // library's touch listener also drags in y, pinch-zooms, double-tap-zooms, flings and
        // highlights while dragging.
        super.onTouchEvent(event);
        if (!mTouchEnabled || mData == null) return false;
        float x = event.getX();
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = x;
                mLastTouchX = x;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mDragXEnabled && mViewPortHandler.canScrollX()
                        && Math.abs(x - mTouchStartX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = true;
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    Matrix m = new Matrix(mViewPortHandler.getMatrixTouch());
                    m.postTranslate(x - mLastTouchX, 0f);
                    mViewPortHandler.refresh(m, this, true);
                }
                mLastTouchX = x;
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging && mHighLightPerTapEnabled) {
                    Highlight h = getHighlightByTouchPoint(x, event.getY());
                    if (h == null || h.equalTo(mLastHighlighted)) {
                        highlightValue(null);
                        mLastHighlighted = null;
                    } else {
                        highlightValue(h);
                        mLastHighlighted = h;
                    }
                }
                if (mDragging && parent != null) parent.requestDisallowInterceptTouchEvent(false);
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** Limits how much of the x range is visible at once: between minXRange and maxXRange. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        float minScale = mXAxis.mAxisRange / maxXRange;
        float maxScale = mXAxis.mAxisRange / minXRange;
        mViewPortHandler.setMinMaxScaleX(minScale, maxScale);
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        // This stub also resets the maximum x scale to Float.MAX_VALUE, which drops a limit set
        // earlier by setVisibleXRange; the library changes only the minimum scale.
        mViewPortHandler.setMinMaxScaleX(mXAxis.mAxisRange / maxXRange, Float.MAX_VALUE);
    }

    /** Undoes any zoom and scroll (within the visible range limits). */
    public void fitScreen() {
        Matrix save = mViewPortHandler.fitScreen();
        mViewPortHandler.refresh(save, this, false);
        calculateOffsets();
        postInvalidate();
    }

    /** Scrolls so that xValue is at the left edge of the content. */
    public void moveViewToX(float xValue) {
        Runnable job = com.github.mikephil.charting.jobs.MoveViewJob.getInstance(mViewPortHandler, xValue, 0f,
                getTransformer(YAxis.AxisDependency.LEFT), this);
        addViewportJob(job);
    }

    public float getLowestVisibleX() {
        float[] pts = new float[]{mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        return Math.max(mXAxis.mAxisMinimum, pts[0]);
    }

    public float getHighestVisibleX() {
        float[] pts = new float[]{mViewPortHandler.contentRight(), mViewPortHandler.contentBottom()};
        mLeftAxisTransformer.pixelsToValue(pts);
        return Math.min(mXAxis.mAxisMaximum, pts[0]);
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        this.mDragXEnabled = enabled;
        this.mDragYEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragXEnabled || mDragYEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.mScaleXEnabled = enabled;
        this.mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }

    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }
}
