/*
 * Raises the soft keyboard on the password field once a 5 GHz network is confirmed.
 * FiveGConfirmListener posts it to the UI thread, and it reaches the fragment through that
 * listener's nextClickListener.
 */
package app.setup;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardAfterConfirmRunnable implements Runnable {
    public final FiveGConfirmListener confirmListener;

    public KeyboardAfterConfirmRunnable(FiveGConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public final void run() {
        // Resize mode shrinks the layout above the keyboard instead of letting the keyboard cover
        // the password field.
        confirmListener.nextClickListener.fragment.getActivity()
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                );
        confirmListener.nextClickListener.fragment.passwordText.requestFocusFromTouch();
        InputMethodManager lManager = (InputMethodManager)
                confirmListener.nextClickListener.fragment.getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE
                        );

        lManager.showSoftInput(confirmListener.nextClickListener.fragment.passwordText, 0);
    }
}
