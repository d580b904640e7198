/*
 * Runnable that starts the AnimatorSet given at construction each time run is called, on the
 * calling thread.
 */
package app.ui;

import android.animation.AnimatorSet;

public final class AnimationStarter
implements Runnable {
    public final AnimatorSet animatorSet;

    public AnimationStarter(AnimatorSet animatorSet2) {
        this.animatorSet = animatorSet2;
    }

    @Override
    public final void run() {
        this.animatorSet.start();
    }
}
