/*
 * Finishes a backward swipe started by SwipeGestureListener. It loads the previous event's large
 * image into frontImage, centres the event list on currentIndex - 1, resets translation and
 * backImage, and clears isAnimating.
 */
package app.ui;

import android.view.View;

import app.api.CenterScroller;
import app.model.Playlist;

public final class PreviousSwipeEndRunnable implements Runnable {
    public final SwipeGestureListener listener;

    public PreviousSwipeEndRunnable(SwipeGestureListener swipeListener) {

        this.listener = swipeListener;
    }

    @Override
    public final void run() {
        // If currentIndex - 1 is out of range, only the image load is skipped; the scroll and
        // reset below still run.
        try {
            listener.fragment.getBaseActivity().sessionHelper.loadImage("https://video-service.example/vms/"
                    + ((Playlist) listener.fragment.events.get(listener.fragment.currentIndex - 1)).getLargeUrl(), listener.fragment.frontImage, null, true);
        } catch (IndexOutOfBoundsException ignored) {

        }
        CenterScroller.scrollToCenter(listener.fragment.eventList, listener.fragment.currentIndex - 1);
        listener.fragment.frontImage.setTranslationX(0.0f);
        listener.fragment.backImage.setVisibility(View.GONE);
        // In view mode 2, frontImage is hidden again after the swap.
        if (listener.fragment.viewMode == 2) {
            listener.fragment.frontImage.setVisibility(View.GONE);
        }
        listener.isAnimating = false;
    }
}
