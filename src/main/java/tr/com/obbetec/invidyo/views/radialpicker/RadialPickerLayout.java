/*
 * Draws twelve numbered positions around a circle in a square view and turns touches into a
 * selection. onDraw places number i at i/12 of a turn clockwise from the top, and onTouchEvent
 * inverts that mapping to the nearest number. Both use the shared selected index. setSelected
 * changes it without a callback, while a touch that changes it redraws the view and calls the
 * listener. Lifting the finger also counts as a click.
 */
package tr.com.obbetec.invidyo.views.radialpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A clock-face picker of whole hours: the numbers 0 to 11 sit on a circle with 0 at the top, and a
 * tap or drag selects the nearest one. Each newly selected hour is reported to the listener.
 */
public class RadialPickerLayout extends FrameLayout {

    public interface OnTimeSelectedListener {
        void onTimeSelected(int hours);
    }

    private static final int COUNT = 12;

    private int selected = 0;
    private OnTimeSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadialPickerLayout(Context context) {
        this(context, null);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnValueSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks the given hour as selected, without telling the listener. */
    public void setSelected(int hours) {
        selected = hours;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 240 dp, converted to pixels by the screen density, and lets resolveSize cut
        // that to the parent's limit; the smaller side is used for both dimensions so the dial
        // stays square.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        int width = resolveSize(size, widthMeasureSpec);
        int height = resolveSize(size, heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    private float radius() {
        // 80% of half the side, leaving a margin for the number discs: a 240 px side gives r = 96,
        // a text size of 19.2 and a background disc of 115.2.
        return Math.min(getWidth(), getHeight()) / 2f * 0.8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        float textSize = r / 5f;
        paint.setTextSize(textSize);
        paint.setColor(Color.rgb(238, 238, 238));
        canvas.drawCircle(cx, cy, r + textSize, paint);
        for (int i = 0; i < COUNT; i++) {
            double angle = 2 * Math.PI * i / COUNT;
            float x = cx + (float) (r * Math.sin(angle));
            float y = cy - (float) (r * Math.cos(angle));
            if (i == selected) {
                paint.setColor(Color.rgb(0, 150, 136));
                canvas.drawLine(cx, cy, x, y, paint);
                canvas.drawCircle(x, y, textSize, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.DKGRAY);
            }
            // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
            // down until the glyphs are centred on the point.
            canvas.drawText(String.valueOf(i), x, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The x offset comes first and the upward offset second, so the angle is measured
                // clockwise from the top, matching onDraw; a touch straight to the right of centre
                // gives π/2, which maps to 3.
                double angle = Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY());
                if (angle < 0) {
                    angle += 2 * Math.PI;
                }
                // Rounding to the nearest step can give 12 for touches just left of the top; the
                // modulo folds that back to 0.
                int hours = (int) Math.round(angle / (2 * Math.PI) * COUNT) % COUNT;
                if (hours != selected) {
                    selected = hours;
                    invalidate();
                    if (listener != null) {
                        listener.onTimeSelected(hours);
                    }
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
