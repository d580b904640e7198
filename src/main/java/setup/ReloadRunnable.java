/*
 * Runnable that, when run, calls openWatchCamera on the fragment reached through the owning
 * listener's host task.
 */
package setup;

public final class ReloadRunnable implements Runnable {

    public final SubscriptionListListener owner;

    public ReloadRunnable(final SubscriptionListListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.host.fragment.openWatchCamera();
    }

}
