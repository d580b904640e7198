package app.ui;

import android.view.View;

import app.api.CenterScroller;
import app.model.Playlist;

/**
 * End action of the previous-event swipe. It loads the thumbnail at currentIndex - 1, centres the
 * list on it and resets both image views.
 */
public final class PreviousSwipeEndRunnable implements Runnable {
    public final SwipeGestureListener listener;

    public PreviousSwipeEndRunnable(SwipeGestureListener swipeListener) {

        this.listener = swipeListener;
    }

    @Override
    public final void run() {
        SwipeGestureListener _swip = this.listener;
        try {
            // An out-of-range index skips only the thumbnail load. The reset below still runs.
            _swip.fragment.getBaseActivity().sessionHelper.loadImage("https://video-service.example/vms/"
                    + ((Playlist) _swip.fragment.events.get(_swip.fragment.currentIndex - 1)).getLargeUrl(), _swip.fragment.frontImage, null, true);
        } catch (IndexOutOfBoundsException fShe) {

        }
        CenterScroller.scrollToCenter(_swip.fragment.eventList, _swip.fragment.currentIndex - 1);
        // frontImage ended one screen width to the left, and this puts it back in place.
        _swip.fragment.frontImage.setTranslationX(0.0f);
        _swip.fragment.backImage.setVisibility(View.GONE);
        if (_swip.fragment.viewMode == 2) {
            _swip.fragment.frontImage.setVisibility(View.GONE);
        }
        // Clears the flag onFling checks, allowing the next swipe.
        _swip.isAnimating = false;
    }
}
