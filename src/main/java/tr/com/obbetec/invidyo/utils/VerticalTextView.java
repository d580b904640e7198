/*
 * Draws text rotated a quarter turn. Measurement swaps the width and height specs and then the
 * result, setFrame gives the view its unrotated size, and draw rotates the canvas before normal
 * text drawing. Bottom vertical gravity selects counterclockwise text.
 */
package tr.com.obbetec.invidyo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends androidx.appcompat.widget.AppCompatTextView {
    /**
     * is text rotated clockwise
     */
    public final boolean rotateClockwise;

    public VerticalTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final int gravity = getGravity();
        // For example, BOTTOM|LEFT becomes TOP|LEFT with counterclockwise rotation. Any other
        // gravity keeps its value and rotates clockwise.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            rotateClockwise = false;
        } else {
            rotateClockwise = true;
        }
    }

    @Override
    public final boolean setFrame(int l, int t, int r, int b) {
        // Swaps the frame back to the text's own shape. A parent frame (0,0,40,100) becomes
        // (0,0,100,40): 100 wide and 40 tall.
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }

    @Override
    public final void draw(final Canvas canvas) {
        if (rotateClockwise) {
            // Shifting by the height and then turning 90 degrees keeps the rotated text inside the
            // parent's 40-by-100 area.
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            // Shifting down by the width and then turning -90 degrees puts the text's origin at
            // the bottom-left, so it reads upward.
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
        }

        // REPLACE is rejected on newer platforms, fall back to INTERSECT
        try {
            canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
        } catch (Exception e) {
            canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.INTERSECT);
        }

        // The base text drawing then happens in the rotated coordinate space.
        super.draw(canvas);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The text is measured with the specs swapped, then the result is swapped, so the parent
        // sees the rotated size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
