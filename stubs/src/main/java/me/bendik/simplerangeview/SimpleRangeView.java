// Stand-in for SimpleRangeView (me.bendik.simplerangeview, not served by any registry): only the members this app calls.
// The three listener interfaces keep the names the app's listeners implement: b_2 is the range-change listener,
// c_2 the range-labels listener (the app implements it without methods), d_2 the track listener.
package me.bendik.simplerangeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal track of positions 0..count with two thumbs marking the selected range start..end.
 * Dragging a thumb (or, when movable, the range between them) moves it; the track listener hears
 * every move (a) and the end of the drag (b), and the change listener then hears the new range.
 */
public class SimpleRangeView extends View {

    /** Told the new start and end when a drag has changed the range. */
    public interface b_2 {
        void a(int start, int end);
    }

    /** Range-labels listener; the app's implementation adds no methods. */
    public interface c_2 {
    }

    /** Told of each move while a thumb is dragged (a), and when the drag ends (b). */
    public interface d_2 {
        void a();

        void b();
    }

    private static final int NONE = 0, START = 1, END = 2, RANGE = 3;

    private int count = 10;
    private int start = 0;
    private int end = 10;
    private int startFixed = -1;
    private int endFixed = -1;
    private int minDistance = 1;
    private int maxDistance = Integer.MAX_VALUE;
    private boolean movable = false;
    private boolean showFixedLine = false;
    private boolean showLabels = true;
    private boolean showTicks = true;
    private boolean showFixedTicks = true;
    private boolean showActiveTicks = true;

    private int labelColor = Color.GRAY;
    private int activeLabelColor = Color.DKGRAY;
    private int activeThumbLabelColor = Color.DKGRAY;
    private int fixedLabelColor = Color.GRAY;
    private int fixedThumbLabelColor = Color.GRAY;
    private int lineColor = Color.LTGRAY;
    private int activeLineColor = Color.rgb(0, 150, 136);
    private int fixedLineColor = Color.GRAY;
    private int tickColor = Color.LTGRAY;
    private int activeTickColor = Color.rgb(0, 150, 136);
    private int fixedTickColor = Color.GRAY;
    private int activeThumbColor = Color.rgb(0, 150, 136);
    private int activeFocusThumbColor = Color.rgb(0, 150, 136);
    private int fixedThumbColor = Color.GRAY;
    private float activeFocusThumbAlpha = 0.3f;

    private float lineThickness;
    private float activeLineThickness;
    private float fixedLineThickness;
    private float tickRadius;
    private float activeThumbFocusRadius;
    private float activeThumbRadius;
    private float activeTickRadius;
    private float fixedThumbRadius;
    private float fixedTickRadius;
    private float labelFontSize;
    private float labelMarginBottom;
    private float minDistanceBetweenLabels;
    private float innerRangePadding;
    private float innerRangePaddingLeft;
    private float innerRangePaddingRight;

    private b_2 onChangeRangeListener;
    private c_2 onRangeLabelsListener;
    private d_2 onTrackRangeListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dragging = NONE;
    private int dragStartPosition, startAtDown, endAtDown;

    public SimpleRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = getResources().getDisplayMetrics().density;
        lineThickness = 2 * dp;
        activeLineThickness = 4 * dp;
        fixedLineThickness = 4 * dp;
        tickRadius = 2 * dp;
        activeTickRadius = 3 * dp;
        fixedTickRadius = 3 * dp;
        activeThumbRadius = 8 * dp;
        activeThumbFocusRadius = 14 * dp;
        fixedThumbRadius = 8 * dp;
        labelFontSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        labelMarginBottom = 4 * dp;
        minDistanceBetweenLabels = 4 * dp;
        innerRangePadding = 16 * dp;
        innerRangePaddingLeft = innerRangePadding;
        innerRangePaddingRight = innerRangePadding;
        // A layout may give count, start and end; everything else is set from code.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if (name.equals("count") || name.endsWith("_count")) {
                    count = attrs.getAttributeIntValue(i, count);
                } else if (name.equals("start") || name.endsWith("_start")) {
                    start = attrs.getAttributeIntValue(i, start);
                } else if (name.equals("end") || name.endsWith("_end")) {
                    end = attrs.getAttributeIntValue(i, end);
                }
            }
        }
    }

    public void setOnChangeRangeListener(b_2 listener) {
        onChangeRangeListener = listener;
    }

    public void setOnRangeLabelsListener(c_2 listener) {
        // The labels listener is stored but never read here, so labels are always the plain
        // position numbers, unlike SimpleRangeView, which asks its OnRangeLabelsListener for each
        // label's text.
        onRangeLabelsListener = listener;
    }

    public void setOnTrackRangeListener(d_2 listener) {
        onTrackRangeListener = listener;
    }

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; requestLayout(); invalidate(); }
    public int getStart() { return start; }
    public void setStart(int start) { this.start = start; invalidate(); }
    public int getEnd() { return end; }
    public void setEnd(int end) { this.end = end; invalidate(); }
    public int getStartFixed() { return startFixed; }
    public void setStartFixed(int startFixed) { this.startFixed = startFixed; invalidate(); }
    public int getEndFixed() { return endFixed; }
    public void setEndFixed(int endFixed) { this.endFixed = endFixed; invalidate(); }
    public int getMinDistance() { return minDistance; }
    public void setMinDistance(int minDistance) { this.minDistance = minDistance; }
    public int getMaxDistance() { return maxDistance; }
    public void setMaxDistance(int maxDistance) { this.maxDistance = maxDistance; }
    public boolean getMovable() { return movable; }
    public void setMovable(boolean movable) { this.movable = movable; }
    public boolean getShowFixedLine() { return showFixedLine; }
    public void setShowFixedLine(boolean show) { showFixedLine = show; invalidate(); }
    public boolean getShowLabels() { return showLabels; }
    public void setShowLabels(boolean show) { showLabels = show; requestLayout(); invalidate(); }
    public boolean getShowTicks() { return showTicks; }
    public void setShowTicks(boolean show) { showTicks = show; invalidate(); }
    public boolean getShowFixedTicks() { return showFixedTicks; }
    public void setShowFixedTicks(boolean show) { showFixedTicks = show; invalidate(); }
    public boolean getShowActiveTicks() { return showActiveTicks; }
    public void setShowActiveTicks(boolean show) { showActiveTicks = show; invalidate(); }

    public int getLabelColor() { return labelColor; }
    public void setLabelColor(int color) { labelColor = color; invalidate(); }
    public int getActiveLabelColor() { return activeLabelColor; }
    public void setActiveLabelColor(int color) { activeLabelColor = color; invalidate(); }
    public int getActiveThumbLabelColor() { return activeThumbLabelColor; }
    public void setActiveThumbLabelColor(int color) { activeThumbLabelColor = color; invalidate(); }
    public int getFixedLabelColor() { return fixedLabelColor; }
    public void setFixedLabelColor(int color) { fixedLabelColor = color; invalidate(); }
    public int getFixedThumbLabelColor() { return fixedThumbLabelColor; }
    public void setFixedThumbLabelColor(int color) { fixedThumbLabelColor = color; invalidate(); }
    public int getLineColor() { return lineColor; }
    public void setLineColor(int color) { lineColor = color; invalidate(); }
    public int getActiveLineColor() { return activeLineColor; }
    public void setActiveLineColor(int color) { activeLineColor = color; invalidate(); }
    public int getFixedLineColor() { return fixedLineColor; }
    public void setFixedLineColor(int color) { fixedLineColor = color; invalidate(); }
    public int getTickColor() { return tickColor; }
    public void setTickColor(int color) { tickColor = color; invalidate(); }
    public int getActiveTickColor() { return activeTickColor; }
    public void setActiveTickColor(int color) { activeTickColor = color; invalidate(); }
    public int getFixedTickColor() { return fixedTickColor; }
    public void setFixedTickColor(int color) { fixedTickColor = color; invalidate(); }
    public int getActiveThumbColor() { return activeThumbColor; }
    public void setActiveThumbColor(int color) { activeThumbColor = color; invalidate(); }
    public int getActiveFocusThumbColor() { return activeFocusThumbColor; }
    public void setActiveFocusThumbColor(int color) { activeFocusThumbColor = color; invalidate(); }
    public int getFixedThumbColor() { return fixedThumbColor; }
    public void setFixedThumbColor(int color) { fixedThumbColor = color; invalidate(); }
    public float getActiveFocusThumbAlpha() { return activeFocusThumbAlpha; }
    public void setActiveFocusThumbAlpha(float alpha) { activeFocusThumbAlpha = alpha; invalidate(); }

    public float getLineThickness() { return lineThickness; }
    public void setLineThickness(float value) { lineThickness = value; invalidate(); }
    public float getActiveLineThickness() { return activeLineThickness; }
    public void setActiveLineThickness(float value) { activeLineThickness = value; invalidate(); }
    public float getFixedLineThickness() { return fixedLineThickness; }
    public void setFixedLineThickness(float value) { fixedLineThickness = value; invalidate(); }
    public float getTickRadius() { return tickRadius; }
    public void setTickRadius(float value) { tickRadius = value; invalidate(); }
    public float getActiveThumbFocusRadius() { return activeThumbFocusRadius; }
    public void setActiveThumbFocusRadius(float value) { activeThumbFocusRadius = value; requestLayout(); invalidate(); }
    public float getActiveThumbRadius() { return activeThumbRadius; }
    public void setActiveThumbRadius(float value) { activeThumbRadius = value; requestLayout(); invalidate(); }
    public float getActiveTickRadius() { return activeTickRadius; }
    public void setActiveTickRadius(float value) { activeTickRadius = value; invalidate(); }
    public float getFixedThumbRadius() { return fixedThumbRadius; }
    public void setFixedThumbRadius(float value) { fixedThumbRadius = value; invalidate(); }
    public float getFixedTickRadius() { return fixedTickRadius; }
    public void setFixedTickRadius(float value) { fixedTickRadius = value; invalidate(); }
    public float getLabelFontSize() { return labelFontSize; }
    public void setLabelFontSize(float value) { labelFontSize = value; requestLayout(); invalidate(); }
    public float getLabelMarginBottom() { return labelMarginBottom; }
    public void setLabelMarginBottom(float value) { labelMarginBottom = value; requestLayout(); invalidate(); }
    public float getMinDistanceBetweenLabels() { return minDistanceBetweenLabels; }
    public void setMinDistanceBetweenLabels(float value) { minDistanceBetweenLabels = value; invalidate(); }
    public float getInnerRangePadding() { return innerRangePadding; }
    public void setInnerRangePadding(float value) {
        innerRangePadding = value;
        innerRangePaddingLeft = value;
        innerRangePaddingRight = value;
        invalidate();
    }
    public float getInnerRangePaddingLeft() { return innerRangePaddingLeft; }
    public void setInnerRangePaddingLeft(float value) { innerRangePaddingLeft = value; invalidate(); }
    public float getInnerRangePaddingRight() { return innerRangePaddingRight; }
    public void setInnerRangePaddingRight(float value) { innerRangePaddingRight = value; invalidate(); }

    private float trackLeft() {
        return getPaddingLeft() + innerRangePaddingLeft;
    }

    private float step() {
        float width = getWidth() - getPaddingRight() - innerRangePaddingRight - trackLeft();
        return count > 0 ? width / count : 0f;
    }

    private float xOf(int position) {
        return trackLeft() + position * step();
    }

    private int positionAt(float x) {
        float step = step();
        int position = step > 0 ? Math.round((x - trackLeft()) / step) : 0;
        return Math.max(0, Math.min(count, position));
    }

    private float lineY() {
        float labels = showLabels ? labelFontSize + labelMarginBottom : 0f;
        return getPaddingTop() + labels + Math.max(activeThumbFocusRadius, activeThumbRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float labels = showLabels ? labelFontSize + labelMarginBottom : 0f;
        int height = (int) Math.ceil(getPaddingTop() + labels + 2 * Math.max(activeThumbFocusRadius, activeThumbRadius) + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = lineY();
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);

        paint.setColor(lineColor);
        paint.setStrokeWidth(lineThickness);
        canvas.drawLine(xOf(0), y, xOf(count), y, paint);

        paint.setColor(activeLineColor);
        paint.setStrokeWidth(activeLineThickness);
        canvas.drawLine(xOf(start), y, xOf(end), y, paint);

        boolean hasFixed = startFixed >= 0 && endFixed >= startFixed;
        if (showFixedLine && hasFixed) {
            paint.setColor(fixedLineColor);
            paint.setStrokeWidth(fixedLineThickness);
            canvas.drawLine(xOf(startFixed), y, xOf(endFixed), y, paint);
        }

        for (int i = 0; i <= count; i++) {
            boolean fixed = hasFixed && i >= startFixed && i <= endFixed;
            boolean active = i >= start && i <= end;
            if (fixed && showFixedTicks) {
                paint.setColor(fixedTickColor);
                canvas.drawCircle(xOf(i), y, fixedTickRadius, paint);
            } else if (active && showActiveTicks) {
                paint.setColor(activeTickColor);
                canvas.drawCircle(xOf(i), y, activeTickRadius, paint);
            } else if (showTicks) {
                paint.setColor(active ? activeTickColor : tickColor);
                canvas.drawCircle(xOf(i), y, tickRadius, paint);
            }
        }

        drawThumb(canvas, start, y, dragging == START || dragging == RANGE);
        drawThumb(canvas, end, y, dragging == END || dragging == RANGE);

        if (showLabels) {
            paint.setTextSize(labelFontSize);
            paint.setTextAlign(Paint.Align.CENTER);
            float labelY = y - Math.max(activeThumbFocusRadius, activeThumbRadius) - labelMarginBottom;
            paint.setColor(activeThumbLabelColor);
            canvas.drawText(String.valueOf(start), xOf(start), labelY, paint);
            // The end label is left out when it would overlap the start label.
            String endLabel = String.valueOf(end);
            float gap = xOf(end) - xOf(start) - (paint.measureText(String.valueOf(start)) + paint.measureText(endLabel)) / 2f;
            if (gap >= minDistanceBetweenLabels) {
                canvas.drawText(endLabel, xOf(end), labelY, paint);
            }
        }
    }

    private void drawThumb(Canvas canvas, int position, float y, boolean focused) {
        if (focused) {
            paint.setColor(activeFocusThumbColor);
            paint.setAlpha((int) (255 * activeFocusThumbAlpha));
            canvas.drawCircle(xOf(position), y, activeThumbFocusRadius, paint);
            paint.setAlpha(255);
        }
        boolean fixed = startFixed >= 0 && endFixed >= startFixed && position >= startFixed && position <= endFixed;
        paint.setColor(fixed ? fixedThumbColor : activeThumbColor);
        canvas.drawCircle(xOf(position), y, fixed ? fixedThumbRadius : activeThumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int position = positionAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toStart = Math.abs(event.getX() - xOf(start));
                float toEnd = Math.abs(event.getX() - xOf(end));
                float reach = Math.max(activeThumbFocusRadius, activeThumbRadius) * 1.5f;
                if (movable && position > start && position < end && Math.min(toStart, toEnd) > reach) {
                    dragging = RANGE;
                } else {
                    dragging = toStart <= toEnd && !(start == end && position > end) ? START : END;
                }
                dragStartPosition = position;
                startAtDown = start;
                endAtDown = end;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != NONE && moveTo(position) && onTrackRangeListener != null) {
                    onTrackRangeListener.a();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == NONE) {
                    return false;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                dragging = NONE;
                invalidate();
                if (onTrackRangeListener != null) {
                    onTrackRangeListener.b();
                }
                if ((start != startAtDown || end != endAtDown) && onChangeRangeListener != null) {
                    onChangeRangeListener.a(start, end);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the dragged thumb (or the whole range) towards position; true when the range changed. */
    private boolean moveTo(int position) {
        int newStart = start;
        int newEnd = end;
        boolean hasFixed = startFixed >= 0 && endFixed >= startFixed;
        if (dragging == START) {
            newStart = Math.min(position, end - minDistance);
            if (maxDistance != Integer.MAX_VALUE) {
                newStart = Math.max(newStart, end - maxDistance);
            }
            if (hasFixed) {
                newStart = Math.min(newStart, startFixed);
            }
            newStart = Math.max(0, newStart);
        } else if (dragging == END) {
            newEnd = Math.max(position, start + minDistance);
            if (maxDistance != Integer.MAX_VALUE) {
                newEnd = Math.min(newEnd, start + maxDistance);
            }
            if (hasFixed) {
                newEnd = Math.max(newEnd, endFixed);
            }
            newEnd = Math.min(count, newEnd);
        } else if (dragging == RANGE) {
            int shift = position - dragStartPosition;
            shift = Math.max(-startAtDown, Math.min(count - endAtDown, shift));
            newStart = startAtDown + shift;
            newEnd = endAtDown + shift;
            if (hasFixed && (newStart > startFixed || newEnd < endFixed)) {
                return false;
            }
        }
        if (newStart == start && newEnd == end) {
            return false;
        }
        start = newStart;
        end = newEnd;
        invalidate();
        return true;
    }
}
