/*
 * Fades out the startup activity's splash image, then puts a new SignupFragment into R.id.content
 * unless the first fragment already is one. It sets BaseFragment.pendingAnimation before the
 * replace, records the tag as the activity's currentFragmentTag and commits allowing state loss.
 */
package app.auth;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;

import app.ui.BaseFragment;
import app.ui.SignupFragment;

/**
 * Shows the sign-up screen under the tag "signup". The constructor fixes the animation value at -1
 * for every instance.
 */
public final class SignupFragmentTask implements Runnable {
    public final StartupV2Activity activity;
    public final int animationMode;

    public SignupFragmentTask(StartupV2Activity activity) {
        this.activity = activity;
        this.animationMode = -1;
    }

    @Override
    public final void run() {
        StartupV2Activity activity = this.activity;
        // The splash fades even when the sign-up screen is already up and nothing else changes.
        activity.fadeSplashImage();

        FragmentManager fm = activity.getSupportFragmentManager();
        // Only the first fragment is checked; with no fragments at all the sign-up screen is
        // added.
        if (fm.getFragments().size() != 0 &&
                fm.getFragments().get(0) instanceof SignupFragment) {
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        SignupFragment fragment = new SignupFragment();
        // pendingAnimation is static and shared by every screen change, so it is set just before
        // this transaction.
        BaseFragment.pendingAnimation = animationMode;
        transaction.replace(R.id.content, fragment, "signup");

        activity.currentFragmentTag = "signup";

        // Allowing state loss lets this run after the activity saved its state; the change may
        // then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
