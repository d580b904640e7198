package app.setup;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import app.api.LoadException;

/**
 * Focuses the camera name input of the task's fragment and shows the soft keyboard for it.
 */
public final class ShowKeyboardRunnable implements Runnable {

    /**
     * The task whose fragment gets the focus.
     */
    public final NameSetupFragment.LoadBabyTask task;

    /**
     * @param task the task whose fragment gets the focus
     */
    public ShowKeyboardRunnable(NameSetupFragment.LoadBabyTask task) {
        // The runnable uses the task only to reach the fragment that owns it.
        this.task = task;
    }

    @Override
    public final void run() {
        // Touches views and the input method, so it has to run on the UI thread; LoadBabyTask
        // posts it through runOnUiThread.
        this.task.getFragment().cameraNameInput.requestFocusFromTouch();

        InputMethodManager imm = null;
        try {
            imm = (InputMethodManager) this.task.getFragment().getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (final LoadException ignored) {
        }
        imm.showSoftInput(this.task.getFragment().cameraNameInput, 0);
    }
}
