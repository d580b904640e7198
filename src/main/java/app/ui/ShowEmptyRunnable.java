/*
 * Shows a loading indicator for the event list: the full loading animation while no events are
 * loaded, otherwise the left loader.
 */
package app.ui;

import android.view.View;

public final class ShowEmptyRunnable implements Runnable {
    public final LiveViewFragment.EventsLoadTask holder;

    public ShowEmptyRunnable(LiveViewFragment.EventsLoadTask task) {
        this.holder = task;
    }

    @Override
    public final void run() {
        if (this.holder.fragment.events.size() == 0) {
            this.holder.fragment.loadingAnimation.setVisibility(View.VISIBLE);
        } else {
            this.holder.fragment.leftLoader.setVisibility(View.VISIBLE);
        }

    }
}
