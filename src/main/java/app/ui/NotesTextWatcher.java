/*
 * Enables the fragment's save-name button only while the name field differs from the settings'
 * stored title. It reads editNameText, not the changed text passed in, and compares exactly, so
 * typing back the original title disables the button again.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.model.Settings;

public final class NotesTextWatcher implements TextWatcher {
	public final CameraSettingsFragment fragment;
	public final Settings settings;

	public NotesTextWatcher(CameraSettingsFragment f, Settings s) {
		fragment = f;
		settings = s;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (fragment.editNameText.getText().toString().equals(settings.title)) {
			fragment.saveNameButton.setEnabled(false);
		} else {
			fragment.saveNameButton.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
