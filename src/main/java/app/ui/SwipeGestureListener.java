/*
 * Swaps event thumbnails on horizontal flings over primaryPlayer. onFling drops zoomed views,
 * flings made while an animation runs and mostly vertical flings. A leftward drag then loads the
 * previous event (currentIndex - 1) and a rightward drag the next one into backImage, which slides
 * in from off-screen while frontImage slides out. The end runnables finish the swap. isAnimating
 * is shared with PreviousSwipeEndRunnable and NextSwipeEndRunnable: it is set here when an
 * animation starts and cleared by them when it ends, or here if setup throws.
 */
package app.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import animation.AnimatorBuilder;
import app.model.Playlist;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Gesture listener for primaryPlayer. A double tap resets zoom, and a horizontal fling animates to
 * the neighbouring event's thumbnail.
 */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Prevents overlapping animations: while it is true every fling returns false at once.
     */
    public boolean isAnimating = false;
    public final LiveViewFragment fragment;

    public SwipeGestureListener(LiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        this.fragment.primaryPlayer.resetZoom();
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        // Flings while zoomed in (scale above 1) are ignored and report unhandled.
        if (fragment.primaryPlayer.scale > 1.0f) return false;
        if (this.isAnimating) return false;
        float startX;
        float endX;
        try {
            // Vertical travel over 250 px rejects the fling as not horizontal; for example, from
            // y=100 to y=400 (300 px) returns false.
            if (Math.abs(motionEvent.getY() - motionEvent2.getY()) > 250.0f) return false;
            startX = motionEvent.getX();
            endX = motionEvent2.getX();
        } catch (Exception exception) {
            // If reading the coordinates throws, the default result is returned with no animation.
            return super.onFling(motionEvent, motionEvent2, velocityX, velocityY);
        }
        ArrayList<Playlist> events = fragment.events;
        try {
            // A leftward drag moves to the previous event: start x minus end x must exceed 150 px
            // and |velocityX| must exceed 200 px/s. For example, 600 to 300 at -800 px/s
            // qualifies.
            if (startX - endX > 150.0f && Math.abs(velocityX) > 200.0f) {
                try {
                    // At index 0 there is no previous event, and an empty list has nothing to
                    // show.
                    if (events.size() == 0 || fragment.currentIndex == 0) {
                        return false;
                    }
                    this.isAnimating = true;
                    fragment.frontImage.setVisibility(View.VISIBLE);
                    fragment.getInvidyoActivity().sessionHelper
                            .loadImage("https://video-service.example/vms/" + ((Playlist) events.get(fragment.currentIndex - 1)).getLargeUrl(), fragment.backImage, null, true);
                    // backImage starts one screen width to the right and animates to 0, while
                    // frontImage moves to minus one screen width. Both run for 300 ms with
                    // deceleration, so the new image pushes the old one out to the left.
                    fragment.backImage.setTranslationX(((WatchCameraActivity) fragment.getActivity()).getScreenWidth());
                    fragment.backImage.setVisibility(View.VISIBLE);
                    AnimatorBuilder builder = new AnimatorBuilder(fragment.backImage);
                    builder.animate(View.TRANSLATION_X, 0.0f);
                    builder.setDuration(300L);
                    builder.interpolator = new DecelerateInterpolator();
                    ObjectAnimator pack = builder.build();
                    AnimatorBuilder pojo = new AnimatorBuilder(fragment.frontImage);
                    float offset = ((WatchCameraActivity) fragment.getActivity()).getScreenWidth() * -1;
                    pojo.animate(View.TRANSLATION_X, offset);
                    pojo.setDuration(300L);
                    pojo.interpolator = new DecelerateInterpolator();
                    // The end runnable puts the new image into frontImage, recentres the list,
                    // resets translation and clears isAnimating.
                    pojo.setOnEnd(new PreviousSwipeEndRunnable(this));
                    ObjectAnimator iso = pojo.build();
                    AnimatorSet keep = new AnimatorSet();
                    keep.playTogether(pack, iso);
                    keep.start();
                } catch (Exception loader) {
                   // A setup failure clears the flag so that later flings are not blocked.
                   this.isAnimating = false;
                }
            } else if (motionEvent2.getX() - motionEvent.getX() > 150.0f && Math.abs(velocityX) > 200.0f) {
                try {
                    // At the last index there is no next event.
                    if (events.size() == 0 || fragment.currentIndex == events.size() - 1) {
                        return false;
                    }
                    this.isAnimating = true;
                    fragment.frontImage.setVisibility(View.VISIBLE);
                    fragment.getInvidyoActivity().sessionHelper
                            .loadImage("https://video-service.example/vms/" + ((Playlist) events.get(fragment.currentIndex + 1)).getLargeUrl(), fragment.backImage, null, true);
                    // Mirrors the previous case: backImage enters from the left and frontImage
                    // leaves to the right.
                    fragment.backImage.setTranslationX(((WatchCameraActivity) fragment.getActivity()).getScreenWidth() * -1);
                    fragment.backImage.setVisibility(View.VISIBLE);
                    AnimatorBuilder builder = new AnimatorBuilder(fragment.backImage);
                    builder.animate(View.TRANSLATION_X, 0.0f);
                    builder.setDuration(300L);
                    builder.interpolator = new DecelerateInterpolator();
                    ObjectAnimator pack = builder.build();
                    AnimatorBuilder pojo = new AnimatorBuilder(fragment.frontImage);
                    float offset = ((WatchCameraActivity) fragment.getActivity()).getScreenWidth();
                    pojo.animate(View.TRANSLATION_X, offset);
                    pojo.setDuration(300L);
                    pojo.interpolator = new DecelerateInterpolator();
                    pojo.setOnEnd(new NextSwipeEndRunnable(this));
                    ObjectAnimator iso = pojo.build();
                    AnimatorSet keep = new AnimatorSet();
                    keep.playTogether(pack, iso);
                    keep.start();
                } catch (Exception e) {
                    isAnimating = false;
                }
            }

        } catch (Exception exception) {
        }
        // Reached for flings that match neither direction and after an animation has started; the
        // superclass result is returned in both cases.
        return super.onFling(motionEvent, motionEvent2, velocityX, velocityY);
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        // Defers to the default single-tap handling; unlike PanGestureListener, it shows no
        // controls.
        return super.onSingleTapConfirmed(motionEvent);
    }
}
