/*
 * Frame listener used by ColorAnimators.toolbarColorAnimator. Each update sets the three HSV
 * channels and the alpha from m_2.j, given the animator, the end-minus-start difference and the
 * start value. It builds the color with Color.HSVToColor and sets it as the toolbar's background
 * color.
 */
package app.api;

import android.animation.ValueAnimator;
import android.graphics.Color;

import androidx.activity.m_2;
import androidx.appcompat.widget.Toolbar;

public final class ToolbarColorAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final float[] hsv, startHsv, endHsv;
    public final float startAlpha, endAlpha;
    public final Toolbar view;

    public ToolbarColorAnimator(float[] hsv, float[] startHsv, float[] endHsv, float startAlpha, float endAlpha, Toolbar view) {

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

        int alpha = (int) m_2.j(animation, this.endAlpha - this.startAlpha, this.startAlpha);

        int color = Color.HSVToColor(alpha, this.hsv);
        // setBackgroundColor replaces a background that is not a plain color drawable.
        this.view.setBackgroundColor(color);

    }

}
