/*
 * Shows the welcome screen in the startup activity. It calls showLogo, then replaces R.id.content
 * with a new WelcomeFragment tagged "welcome" and records "welcome" in the activity's
 * currentFragmentTag. It follows the same steps as EmailConfirmationTask, with pendingAnimation -1
 * and an allowed state loss.
 */
package app.auth;

import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;

import app.ui.BaseFragment;
import app.ui.WelcomeFragment;

public final class WelcomeFragmentTask implements Runnable {

    public final StartupV2Activity activity;
    public final int animationMode;

    public WelcomeFragmentTask(StartupV2Activity activity) {
        this.activity = activity;
        this.animationMode = -1;
    }

    @Override
    public final void run() {
        int initialState = StartupV2Activity.INITIAL_STATE;

        StartupV2Activity activity = this.activity;
        activity.showLogo();

        android.content.SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);

        FragmentManager fm = activity.getSupportFragmentManager();
        // When a WelcomeFragment is already first in the manager's list, it returns here after
        // showLogo, so repeated posts do not recreate the screen.
        if (fm.getFragments().size() != 0 &&
                fm.getFragments().get(0) instanceof WelcomeFragment) {
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        WelcomeFragment fragment = new WelcomeFragment();
        // The constructor fixes animationMode at -1. Because pendingAnimation is static, this
        // overwrites any 3 or 4 that SetupActivity's steps stored there.
        BaseFragment.pendingAnimation = animationMode;
        transaction.replace(R.id.content, fragment, "welcome");

        activity.currentFragmentTag = "welcome";

        // Allowing state loss lets the switch happen after onSaveInstanceState, though the change
        // may then be missing from the saved state.
        transaction.commitAllowingStateLoss();
    }
}
