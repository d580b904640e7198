/*
 * Start-aligning scroller used by CenterLayoutManager.smoothScrollToPosition, with the same 50 /
 * densityDpi milliseconds per pixel and the same manager.super binding.
 */
package tr.com.obbetec.invidyo.views;

import android.content.Context;
import android.util.DisplayMetrics;

public final class StartSmoothScroller extends CenterLayoutManager.StartSnapScroller {
    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 50f / displayMetrics.densityDpi;
    }

    protected StartSmoothScroller(CenterLayoutManager manager, Context context) {
        manager.super(context);
    }
}
