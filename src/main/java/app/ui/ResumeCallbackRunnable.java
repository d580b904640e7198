/*
 * Posts a UiThreadTask for the live view fragment onto the UI thread; if the host activity can't
 * be reached, nothing is posted.
 */
package app.ui;

import app.api.LoadException;

public final class ResumeCallbackRunnable implements Runnable {
    public final LiveViewFragment fragment;

    public ResumeCallbackRunnable(LiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            this.fragment.getHostActivity().runOnUiThread(new UiThreadTask(this.fragment, 1));
        } catch (LoadException le) {
        }
    }
}
