package app.setup;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.api.LoadException;

/**
 * Focuses the camera name input of the task's fragment and shows the soft keyboard for it; made
 * with a NextClickListener, the Wi-Fi page's password input instead.
 */
public final class ShowKeyboardRunnable implements Runnable {

    /**
     * The task whose fragment gets the focus.
     */
    public final NameSetupFragment.LoadBabyTask task;

    /**
     * The Wi-Fi page's listener whose fragment's password input gets the focus.
     */
    public final NextClickListener nextClickListener;

    /**
     * @param task the task whose fragment gets the focus
     */
    public ShowKeyboardRunnable(NameSetupFragment.LoadBabyTask task) {
        // The runnable uses the task only to reach the fragment that owns it.
        this.task = task;
        this.nextClickListener = null;
    }

    public ShowKeyboardRunnable(NextClickListener nextClickListener) {
        this.task = null;
        this.nextClickListener = nextClickListener;
    }

    @Override
    public final void run() {
        if (nextClickListener != null) {
            // ADJUST_RESIZE keeps the password pane visible above the keyboard.
            nextClickListener.fragment.getActivity()
                    .getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Focus must come first, because showSoftInput only opens for the view that has input
            // focus.
            nextClickListener.fragment.passwordText.requestFocusFromTouch();
            ((InputMethodManager) nextClickListener.fragment.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(nextClickListener.fragment.passwordText, 0);
            return;
        }
        // Touches views and the input method, so it has to run on the UI thread; LoadBabyTask
        // posts it through runOnUiThread.
        this.task.getFragment().cameraNameInput.requestFocusFromTouch();

        InputMethodManager imm = null;
        try {
            imm = (InputMethodManager) this.task.getFragment().getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (final LoadException ignored) {
            return;
        }
        imm.showSoftInput(this.task.getFragment().cameraNameInput, 0);
    }
}
