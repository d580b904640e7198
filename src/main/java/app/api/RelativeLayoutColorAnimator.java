/*
 * Frame listener used by ColorAnimators.relativeLayoutColorAnimator. Each update sets the HSV
 * channels and the alpha from m_2.j, given the animator, the end-minus-start difference and the
 * start value. It tints the layout's current background drawable with SRC_ATOP instead of
 * replacing it, so the drawable's shape and transparency are kept.
 */
package app.api;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.RelativeLayout;

import androidx.activity.m_2;

public final class RelativeLayoutColorAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final float[] hsv, startHsv, endHsv;
    public final float startAlpha, endAlpha;
    public final RelativeLayout view;

    public RelativeLayoutColorAnimator(float[] hsv, float[] startHsv, float[] endHsv, float startAlpha, float endAlpha, RelativeLayout view) {

        this.view = view;

        this.hsv = hsv;
        this.startHsv = startHsv;
        this.endHsv = endHsv;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;

    }

    @Override public final void onAnimationUpdate(ValueAnimator animation) {

        this.hsv[0] = m_2.j(animation, this.endHsv[0] - this.startHsv[0], this.startHsv[0]);
        this.hsv[1] = m_2.j(animation, this.endHsv[1] - this.startHsv[1], this.startHsv[1]);
        this.hsv[2] = m_2.j(animation, this.endHsv[2] - this.startHsv[2], this.startHsv[2]);

        float f = m_2.j(animation, this.endAlpha - this.startAlpha, this.startAlpha);

        int color = Color.HSVToColor((int)f, this.hsv);
        // getBackground() is null for a layout without a background, which makes this throw
        // NullPointerException on the first frame.
        this.view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

    }

}
