package app.ui;

import android.view.View;

import app.api.CenterScroller;
import app.model.Playlist;

/**
 * End action of the next-event swipe. It mirrors PreviousSwipeEndRunnable using currentIndex + 1.
 */
public final class NextSwipeEndRunnable implements Runnable {
    public final SwipeGestureListener listener;

    public NextSwipeEndRunnable(SwipeGestureListener swipeListener) {

        this.listener = swipeListener;
    }

    @Override
    public final void run() {
        SwipeGestureListener _liko = this.listener;
        // Only an empty list skips the thumbnail load. The reset below always runs.
        if (_liko.fragment.events.size() > 0) {
            _liko.fragment.getBaseActivity().sessionHelper.loadImage("https://video-service.example/vms/"
                    + ((Playlist) _liko.fragment.events.get(_liko.fragment.currentIndex + 1)).getLargeUrl(), _liko.fragment.frontImage, null, true);
        }
        // Centring uses currentIndex + 1, so currentIndex itself is not changed here.
        CenterScroller.scrollToCenter(_liko.fragment.eventList, _liko.fragment.currentIndex + 1);
        _liko.fragment.frontImage.setTranslationX(0.0f);
        _liko.fragment.backImage.setVisibility(View.GONE);
        if (_liko.fragment.viewMode == 2) {
            _liko.fragment.frontImage.setVisibility(View.GONE);
        }
        // Clears the flag onFling checks, allowing the next swipe.
        _liko.isAnimating = false;
    }
}
