/*
 * Builds 300 ms color-transition animators for several view kinds. Each factory splits the start
 * and end colors into HSV arrays and 0–255 alpha values, creates a ValueAnimator running from 0 to
 * 1, and attaches a listener that gets those values plus a fresh scratch HSV array. The animator
 * is returned unstarted, so the caller must start it. The six factories differ only in the
 * listener, which decides how the color is applied.
 */
package app.api;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public final class ColorAnimators {

    /**
     * Animates a ViewGroup's background color.
     */
    public static ValueAnimator groupColorAnimator(ViewGroup view, int startColor, int endColor) {

        // Example: opaque red 0xFFFF0000 gives HSV 0, 1, 1 and alpha 255.
        float[] startHsv = new float[3], endHsv = new float[3];

        Color.colorToHSV(startColor, startHsv);
        Color.colorToHSV(endColor, endHsv);

        float startAlpha = Color.alpha(startColor);
        float endAlpha = Color.alpha(endColor);

        // Only the fraction 0 to 1 is animated; the colors live in the listener's arrays, not in
        // the animator's values.
        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
        colorAnimation.setDuration(300);

        // Scratch array given to the listener, which overwrites it on each frame before converting
        // it to a color.
        float[] hsv = new float[3];
        colorAnimation.addUpdateListener(new ViewBackgroundColorAnimator(hsv, startHsv, endHsv, startAlpha, endAlpha, view));

        return colorAnimation;
    }

    /**
     * Applies the color with ImageView.setColorFilter(int), which uses SRC_ATOP and so tints the
     * image's opaque pixels.
     */
    public static ValueAnimator imageColorAnimator(ImageView imageView, int startColor, int endColor) {

        float[] startHsv = new float[3], endHsv = new float[3];

        Color.colorToHSV(startColor, startHsv);
        Color.colorToHSV(endColor, endHsv);

        float startAlpha = Color.alpha(startColor);
        float endAlpha = Color.alpha(endColor);

        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
        colorAnimation.setDuration(300);

        float[] hsv = new float[3];
        colorAnimation.addUpdateListener(new ImageFilterColorAnimator(hsv, startHsv, endHsv, startAlpha, endAlpha, imageView));

        return colorAnimation;
    }

    /**
     * Tints the layout's existing background drawable, so the layout needs a background before the
     * animator runs.
     */
    public static ValueAnimator relativeLayoutColorAnimator(RelativeLayout view, int startColor, int endColor) {

        float[] startHsv = new float[3], endHsv = new float[3];

        Color.colorToHSV(startColor, startHsv);
        Color.colorToHSV(endColor, endHsv);

        float startAlpha = Color.alpha(startColor);
        float endAlpha = Color.alpha(endColor);

        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
        colorAnimation.setDuration(300);

        float[] hsv = new float[3];
        colorAnimation.addUpdateListener(new RelativeLayoutColorAnimator(hsv, startHsv, endHsv, startAlpha, endAlpha, view));

        return colorAnimation;
    }

    /**
     * Animates a TextView's text color.
     */
    public static ValueAnimator textColorAnimator(TextView textView, int startColor, int endColor) {

        float[] startHsv = new float[3], endHsv = new float[3];

        Color.colorToHSV(startColor, startHsv);
        Color.colorToHSV(endColor, endHsv);

        float startAlpha = Color.alpha(startColor);
        float endAlpha = Color.alpha(endColor);

        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
        colorAnimation.setDuration(300);

        float[] hsv = new float[3];
        colorAnimation.addUpdateListener(new TextColorAnimator(hsv, startHsv, endHsv, startAlpha, endAlpha, textView));

        return colorAnimation;
    }

    /**
     * Like imageColorAnimator but blends with MULTIPLY, darkening the image by the color instead
     * of replacing its hue.
     */
    public static ValueAnimator imageMultiplyColorAnimator(ImageView imageView, int startColor, int endColor) {

        float[] startHsv = new float[3], endHsv = new float[3];

        Color.colorToHSV(startColor, startHsv);
        Color.colorToHSV(endColor, endHsv);

        float startAlpha = Color.alpha(startColor);
        float endAlpha = Color.alpha(endColor);

        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
        colorAnimation.setDuration(300);

        float[] hsv = new float[3];
        colorAnimation.addUpdateListener(new ImageMultiplyColorAnimator(hsv, startHsv, endHsv, startAlpha, endAlpha, imageView));

        return colorAnimation;
    }

    /**
     * Animates the toolbar's background color.
     */
    public static ValueAnimator toolbarColorAnimator(Toolbar toolbar, int startColor, int endColor) {

        float[] startHsv = new float[3], endHsv = new float[3];

        Color.colorToHSV(startColor, startHsv);
        Color.colorToHSV(endColor, endHsv);

        float startAlpha = Color.alpha(startColor);
        float endAlpha = Color.alpha(endColor);

        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
        colorAnimation.setDuration(300);

        float[] hsv = new float[3];
        colorAnimation.addUpdateListener(new ToolbarColorAnimator(hsv, startHsv, endHsv, startAlpha, endAlpha, toolbar));

        return colorAnimation;
    }

}
