package app.auth;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a_2;

import tr.com.obbetec.invidyo.activity.StartupV2Activity;

import app.ui.BaseFragment;
import app.ui.EmailConfirmationFragment;

import zendesk.commonui.R;

/**
 * Shows the email confirmation screen under the tag "email_confirmation". The constructor fixes
 * the animation value at -1 for every instance.
 */
public final class EmailConfirmationTask implements Runnable {
    public final StartupV2Activity activity;
    public final int animationMode;

    public EmailConfirmationTask(StartupV2Activity activity) {
        this.activity = activity;
        this.animationMode = -1;
    }

    @Override
    public final void run() {
        int initialState = StartupV2Activity.INITIAL_STATE;

        StartupV2Activity activity = this.activity;
        activity.fadeSplashImage();

        FragmentManager fm = activity.getSupportFragmentManager();
        // This guard comes after fadeSplashImage, so the splash fades even when the screen is
        // already showing.
        if (fm.G().size() != 0 &&
                fm.G().get(0) instanceof EmailConfirmationFragment) {
            return;
        }

        a_2 transaction = new a_2(fm);

        EmailConfirmationFragment fragment = new EmailConfirmationFragment();
        BaseFragment.pendingAnimation = animationMode;
        transaction.d(R.id.content, fragment, "email_confirmation");

        activity.currentFragmentTag = "email_confirmation";

        transaction.i();
    }
}
