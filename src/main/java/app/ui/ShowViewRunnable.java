/*
 * Makes the fragment's second face animation view visible when run, on whichever thread runs it.
 */
package app.ui;

import android.view.View;

public final class ShowViewRunnable implements Runnable {
    public final LiveViewFragment.EventsLoadTask task;

    public ShowViewRunnable(LiveViewFragment.EventsLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.fragment.faceAnimation2.setVisibility(View.VISIBLE);
    }
}
