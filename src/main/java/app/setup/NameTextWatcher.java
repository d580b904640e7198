package app.setup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher for the baby name input; it ignores all changes.
 */
public final class NameTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence chars, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence chars, int start, int before, int count) {
    }

    /**
     * Nothing is checked or reformatted while typing; the name is only checked when next is
     * tapped.
     */
    @Override
    public void afterTextChanged(Editable editable) {
    }
}
