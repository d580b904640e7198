/*
 * Shows the email confirmation screen in the startup activity. It calls fadeSplashImage, then
 * replaces whatever is in R.id.content with a new EmailConfirmationFragment tagged
 * "email_confirmation", and records that tag as the activity's currentFragmentTag.
 */
package app.auth;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;

import app.ui.BaseFragment;
import app.ui.EmailConfirmationFragment;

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
        // Only the first fragment in the manager's list is checked. A repeated post while that
        // fragment is first returns here without replacing it, but the splash fade above has still
        // run.
        if (fm.getFragments().size() != 0 &&
                fm.getFragments().get(0) instanceof EmailConfirmationFragment) {
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        EmailConfirmationFragment fragment = new EmailConfirmationFragment();
        // The constructor fixes animationMode at -1, and that value goes into the static
        // BaseFragment.pendingAnimation, which SetupActivity also sets to 3 and 4.
        BaseFragment.pendingAnimation = animationMode;
        transaction.replace(R.id.content, fragment, "email_confirmation");

        activity.currentFragmentTag = "email_confirmation";

        // commitAllowingStateLoss lets the switch run even after the activity has saved its state,
        // though the change may then be absent from that saved state.
        transaction.commitAllowingStateLoss();
    }
}
