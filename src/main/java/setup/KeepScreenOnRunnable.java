/*
 * Sets the keep-screen-on window flag from the UI thread as a poll task starts; a LoadException
 * from getHostActivity means nothing is set.
 */
package setup;

import android.view.WindowManager;

import app.api.LoadException;

public final class KeepScreenOnRunnable implements Runnable {

    public final StatusPollTask task;

    public KeepScreenOnRunnable(StatusPollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.fragment.getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (LoadException ignored) {
        }
    }
}
