/*
 * Hides the soft keyboard when the sleep notes text field loses focus.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;

public final class FocusKeyboardHider implements View.OnFocusChangeListener {
    public final SleepAnalysisFragment fragment;

    public FocusKeyboardHider(SleepAnalysisFragment sleepAnalysisFragment) {
        this.fragment = sleepAnalysisFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Only the notes field reacts, and only on losing focus. The view's own window token names
        // the window to hide the keyboard from; a LoadException from the host activity skips it.
        if (view.getId() == R.id.edit_sleep_notes_text && !hasFocus) {
            try {
                ((InputMethodManager) this.fragment.getHostActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (LoadException ignored) {
            }
        }
    }
}
