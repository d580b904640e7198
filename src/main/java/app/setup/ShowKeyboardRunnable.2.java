package app.setup;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardRunnable implements Runnable {
    public final NextClickListener nextClickListener;

    public ShowKeyboardRunnable(NextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    @Override
    public final void run() {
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
    }
}
