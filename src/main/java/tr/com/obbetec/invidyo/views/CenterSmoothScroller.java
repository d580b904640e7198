/*
 * Centre-aligning scroller that spends 50 / densityDpi milliseconds per pixel, twice the library
 * default of 25; manager.super ties it to the enclosing manager.
 */
package tr.com.obbetec.invidyo.views;

import android.content.Context;
import android.util.DisplayMetrics;

public final class CenterSmoothScroller extends CenterLayoutManager.CenterSnapScroller {
    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 50f / displayMetrics.densityDpi;
    }

    public CenterSmoothScroller(CenterLayoutManager manager, Context context) {
        manager.super(context);
    }
}
