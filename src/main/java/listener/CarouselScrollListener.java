/*
 * Snaps a carousel so its nearest item sits in the centre once a drag or fling comes to rest.
 */
package listener;

import androidx.recyclerview.widget.RecyclerView;

import tr.com.obbetec.invidyo.carousel.CarouselLayoutManager;

/**
 * When a carousel stops scrolling, smoothly scrolls the item nearest the middle to the exact centre.
 */
public class CarouselScrollListener extends RecyclerView.OnScrollListener
{

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        super.onScrollStateChanged(recyclerView, newState);
        // Skips the dragging and settling states and any non-carousel layout manager, so the cast
        // below cannot fail.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(recyclerView.getLayoutManager() instanceof CarouselLayoutManager))
            return;
        CarouselLayoutManager layoutManager = (CarouselLayoutManager) recyclerView.getLayoutManager();
        int delta = layoutManager.getOffsetToCenter();
        // Zero means an item is already centred; this also ends the cycle when the snap's own
        // scroll goes idle.
        if (delta == 0)
            return;
        if (layoutManager.getOrientation() == RecyclerView.HORIZONTAL)
            recyclerView.smoothScrollBy(delta, 0);
        else
            recyclerView.smoothScrollBy(0, delta);
    }
}
