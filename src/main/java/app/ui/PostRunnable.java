/*
 * Wraps one call to the fragment's updateEventView so it can be passed wherever a Runnable is
 * taken.
 */
package app.ui;

public final class PostRunnable implements Runnable {
    public final LiveViewFragment holder;

    public PostRunnable(LiveViewFragment fragment) {
        this.holder = fragment;
    }

    @Override
    public final void run() {
        this.holder.updateEventView();
    }
}
