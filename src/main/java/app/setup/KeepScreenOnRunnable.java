/*
 * Sets FLAG_KEEP_SCREEN_ON on the host window from the UI thread. PollSetupStateTask posts it as
 * polling starts, and the task's onPostExecute or the fragment's onPause and onDestroy clear the
 * flag.
 */
package app.setup;

import android.view.WindowManager;

import app.api.LoadException;

public final class KeepScreenOnRunnable implements Runnable {
    public final PollSetupStateTask fragment;

    public KeepScreenOnRunnable(PollSetupStateTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            this.fragment.fragment.getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (LoadException ignored) {
        }
    }
}
