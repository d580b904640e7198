/*
 * Smoothly scrolls an EventRecyclerView toward an adapter position with a CenterSmoothScroller
 * built from its CenterLayoutManager and that manager's context.
 */
package app.api;

import androidx.recyclerview.widget.RecyclerView;

import tr.com.obbetec.invidyo.views.CenterLayoutManager;
import tr.com.obbetec.invidyo.views.CenterSmoothScroller;
import tr.com.obbetec.invidyo.views.EventRecyclerView;

public final class CenterScroller {

    public static void scrollToCenter(EventRecyclerView recyclerView, int position) {

        // The cast and the context read sit outside the try, so another manager type throws
        // ClassCastException and a missing one NullPointerException.
        final CenterLayoutManager layoutManager = (CenterLayoutManager)recyclerView.getLayoutManager();

        final RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(layoutManager, layoutManager.context);
        scroller.setTargetPosition(position);

        try { layoutManager.startSmoothScroll(scroller); }
        catch (Exception ex) {}

    }

}
