/*
 * Finishes a forward swipe started by SwipeGestureListener. It loads the next event's large image
 * into frontImage, centres the event list on currentIndex + 1, returns frontImage to x 0 and hides
 * backImage, then clears isAnimating so another fling can start.
 */
package app.ui;

import android.view.View;

import app.api.CenterScroller;
import app.model.Playlist;

public final class NextSwipeEndRunnable implements Runnable {
    public final SwipeGestureListener listener;

    public NextSwipeEndRunnable(SwipeGestureListener swipeListener) {

        this.listener = swipeListener;
    }

    @Override
    public final void run() {
        if (listener.fragment.events.size() > 0) {
            listener.fragment.getBaseActivity().sessionHelper.loadImage("https://video-service.example/vms/"
                    + ((Playlist) listener.fragment.events.get(listener.fragment.currentIndex + 1)).getLargeUrl(), listener.fragment.frontImage, null, true);
        }
        CenterScroller.scrollToCenter(listener.fragment.eventList, listener.fragment.currentIndex + 1);
        listener.fragment.frontImage.setTranslationX(0.0f);
        listener.fragment.backImage.setVisibility(View.GONE);
        // In view mode 2, frontImage is hidden again after the swap.
        if (listener.fragment.viewMode == 2) {
            listener.fragment.frontImage.setVisibility(View.GONE);
        }
        listener.isAnimating = false;
    }
}
