package tr.com.obbetec.invidyo.carousel;

import android.view.View;

/**
 * Shrinks and fades each carousel item by its distance from the middle: the centre item shows at full size and
 * opacity, and each item step away loses a fifth of its size and a third of its opacity, down to half size and 0.3
 * opacity.
 */
public class CarouselPostLayoutListener
{

    /**
     * @param child                     an item just laid out
     * @param itemPositionToCenterDiff  how many item sizes the child's centre lies from the middle (negative before it)
     */
    public void transformChild(View child, float itemPositionToCenterDiff)
    {
        float distance = Math.abs(itemPositionToCenterDiff);
        float scale = Math.max(0.5f, 1f - 0.2f * distance);
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setAlpha(Math.max(0.3f, 1f - 0.35f * distance));
    }
}
