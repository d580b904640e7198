// Stand-in for IndicatorSeekBar (com.warkiz.widget, not served by any registry): only the members this app calls.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar over whole steps from min to max (0..100 unless the layout gives isb_min/isb_max).
 * Every progress change, from a drag or from setProgress, is handed to the listener's onSeeking
 * with fromUser telling which.
 */
public class IndicatorSeekBar extends View {

    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private OnSeekChangeListener onSeekChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("isb_min".equals(name)) {
                    min = attrs.getAttributeFloatValue(i, min);
                } else if ("isb_max".equals(name)) {
                    max = attrs.getAttributeFloatValue(i, max);
                } else if ("isb_progress".equals(name)) {
                    progress = attrs.getAttributeFloatValue(i, progress);
                }
            }
        }
        progress = Math.max(min, Math.min(max, progress));
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        onSeekChangeListener = listener;
    }

    public void setProgress(float progress) {
        changeProgress(Math.max(min, Math.min(max, progress)), false);
    }

    private void changeProgress(float newProgress, boolean fromUser) {
        if (newProgress == progress) {
            return;
        }
        progress = newProgress;
        invalidate();
        if (onSeekChangeListener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = Math.round(progress);
            params.fromUser = fromUser;
            onSeekChangeListener.onSeeking(params);
        }
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Only the track and thumb are drawn here, unlike the library's bar, which also shows an
     * indicator with the progress above the thumb.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float fraction = max > min ? (progress - min) / (max - min) : 0f;
        float x = trackLeft() + fraction * (trackRight() - trackLeft());
        paint.setStrokeWidth(thumbRadius / 3f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackLeft(), y, trackRight(), y, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawLine(trackLeft(), y, x, y, paint);
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    seekTo(event.getX());
                    performClick();
                }
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void seekTo(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width > 0 ? (x - trackLeft()) / width : 0f;
        fraction = Math.max(0f, Math.min(1f, fraction));
        changeProgress(Math.round(min + fraction * (max - min)), true);
    }
}
