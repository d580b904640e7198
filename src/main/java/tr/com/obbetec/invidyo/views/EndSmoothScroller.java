/*
 * End-aligning scroller with the same 50 / densityDpi milliseconds per pixel; the protected
 * constructor limits creation to this package, and manager.super binds the manager.
 */
package tr.com.obbetec.invidyo.views;

import android.content.Context;
import android.util.DisplayMetrics;

public final class EndSmoothScroller extends CenterLayoutManager.EndSnapScroller {
    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 50f / displayMetrics.densityDpi;
    }

    protected EndSmoothScroller(CenterLayoutManager manager, Context context) {
        manager.super(context);
    }
}
