/*
 * Hides the onboarding panel of the live view fragment reached through the holder's host task,
 * passing true to hideOnboarding.
 */
package app.ui;

public final class OnboardingStateRunnable implements Runnable {
    public final SubscriptionFallbackListener holder;

    public OnboardingStateRunnable(SubscriptionFallbackListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.host.fragment.hideOnboarding(true);
    }
}
