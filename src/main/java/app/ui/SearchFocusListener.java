/*
 * Hides the soft keyboard when the search text field loses focus, using the fragment's root view
 * window token; gaining focus does nothing, and a failed host lookup is ignored.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.api.LoadException;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final SearchToggleListener toggle;

    public SearchFocusListener(SearchToggleListener toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            try {
                InputMethodManager imm = (InputMethodManager) toggle.owner.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(toggle.owner.rootView.getWindowToken(), 0);
            } catch (LoadException ex) { }
        }
    }
}
