package app.ui;

import android.view.View;

/**
 * Down pan button. It starts PanDownClickRunnable on a new thread, shows the toast and calls
 * scheduleHide on every press.
 */
public final class PanDownClickListener implements View.OnClickListener {
    public final OnboardingFragment fragment;

    public PanDownClickListener(OnboardingFragment onboardingFragment) {
        this.fragment = onboardingFragment;
    }

    @Override
    public final void onClick(View view) {
        new Thread(new PanDownClickRunnable(this)).start();
        OnboardingFragment.showPanningToast(this.fragment, "down");
        this.fragment.scheduleHide();
    }
}
