package app.setup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher for the birthday input; it ignores all changes.
 */
public final class BirthdayTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence chars, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence chars, int start, int before, int count) {
    }

    /**
     * The birthday text is set only by the date picker, and no checks run here.
     */
    @Override
    public void afterTextChanged(Editable editable) {
    }
}
