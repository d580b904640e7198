package app.anim;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Slide transitions for fragments, chosen by BaseFragment.pendingAnimation. Types 1 and 2 slide
 * vertically (AlternateAnimation: 1 brings the new screen up from the bottom, 2 down from the
 * top). Type 3 is a forward step and slides in from the right; any other type is a backward step
 * and slides in from the left (StandardAnimation). The leaving screen moves the opposite way.
 */
public final class SlidingAnimation {

    /**
     * The type of the most recently created slide.
     */
    public static int type = -1;

    public static final long DURATION = 300L;

    private SlidingAnimation() {
    }

    /**
     * Vertical slide for types 1 and 2.
     */
    public static final class AlternateAnimation extends TranslateAnimation {
        public AlternateAnimation(int animationType, boolean enter) {
            super(RELATIVE_TO_PARENT, 0.0f, RELATIVE_TO_PARENT, 0.0f,
                    RELATIVE_TO_PARENT, startOffset(animationType == 1, enter),
                    RELATIVE_TO_PARENT, endOffset(animationType == 1, enter));
            type = animationType;
            setDuration(DURATION);
            setInterpolator(new DecelerateInterpolator());
        }
    }

    /**
     * Horizontal slide: type 3 forward, other types backward.
     */
    public static final class StandardAnimation extends TranslateAnimation {
        public StandardAnimation(int animationType, boolean enter) {
            super(RELATIVE_TO_PARENT, startOffset(animationType == 3, enter),
                    RELATIVE_TO_PARENT, endOffset(animationType == 3, enter),
                    RELATIVE_TO_PARENT, 0.0f, RELATIVE_TO_PARENT, 0.0f);
            type = animationType;
            setDuration(DURATION);
            setInterpolator(new DecelerateInterpolator());
        }
    }

    // A forward slide brings the entering screen in from +1 (right or bottom) and moves the
    // leaving one out to -1; a backward slide mirrors it.
    static float startOffset(boolean forward, boolean enter) {
        if (!enter) {
            return 0.0f;
        }
        return forward ? 1.0f : -1.0f;
    }

    static float endOffset(boolean forward, boolean enter) {
        if (enter) {
            return 0.0f;
        }
        return forward ? -1.0f : 1.0f;
    }
}
