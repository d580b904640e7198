// Stand-in for ShSwitchView (com.sevenheaven.iosswitch, not served by any registry): only the members this app calls.
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap toggles it; setOn and a tap
 * both call the listener when the state changes.
 */
public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    /** The switch state (on = true). The app reads this field directly. */
    public boolean I;

    private OnSwitchStateChangeListener onSwitchStateChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        onSwitchStateChangeListener = listener;
    }

    public void setOn(boolean on) {
        if (I == on) {
            return;
        }
        I = on;
        invalidate();
        if (onSwitchStateChangeListener != null) {
            onSwitchStateChangeListener.onSwitchStateChange(on);
        }
    }

    @Override
    public boolean performClick() {
        setOn(!I);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (51 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (31 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = bounds.height() / 2f;
        int alpha = isEnabled() ? 255 : 128;

        paint.setColor(I ? Color.rgb(76, 217, 100) : Color.rgb(229, 229, 229));
        paint.setAlpha(alpha);
        canvas.drawRoundRect(bounds, radius, radius, paint);

        float inset = radius * 0.1f;
        float knobRadius = radius - inset;
        // The knob jumps straight to its end, unlike the library's switch, which animates it
        // between the two states.
        float cx = I ? bounds.right - radius : bounds.left + radius;
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, bounds.centerY(), knobRadius, paint);
    }
}
