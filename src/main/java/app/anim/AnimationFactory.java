package app.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

/**
 * Fragment transitions that are not slides.
 */
public final class AnimationFactory {

    private AnimationFactory() {
    }

    /**
     * Fades the entering screen in and the leaving one out, over the same time as a slide.
     */
    public static final class FadeAnimation extends AlphaAnimation {
        public FadeAnimation(boolean enter) {
            super(enter ? 0.0f : 1.0f, enter ? 1.0f : 0.0f);
            setDuration(SlidingAnimation.DURATION);
            setInterpolator(new DecelerateInterpolator());
        }
    }
}
