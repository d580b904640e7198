/*
 * Frame listener used by ColorAnimators.imageMultiplyColorAnimator. Each update sets the three HSV
 * channels and the alpha from m_2.j, given the animator, the end-minus-start difference and the
 * start value. It converts them with Color.HSVToColor and applies the result to the ImageView as a
 * MULTIPLY filter, so opaque white leaves the image unchanged and black turns it black.
 */
package app.api;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import androidx.activity.m_2;

public final class ImageMultiplyColorAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final float[] hsv, startHsv, endHsv;
    public final float startAlpha, endAlpha;
    public final ImageView view;

    public ImageMultiplyColorAnimator(float[] hsv, float[] startHsv, float[] endHsv, float startAlpha, float endAlpha, ImageView view) {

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

        // The cast truncates, so 254.6 becomes 254.
        int alpha = (int) m_2.j(animation, this.endAlpha - this.startAlpha, this.startAlpha);

        int color = Color.HSVToColor(alpha, this.hsv);
        this.view.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

    }

}
