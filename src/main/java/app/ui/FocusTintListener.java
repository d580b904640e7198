/*
 * Tints the name field's background with the window background colour while it has focus, and with
 * the transparent colour when focus leaves. SRC_ATOP paints the colour only over the drawable's
 * opaque pixels.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.view.View;

import tr.com.obbetec.invidyo.R;

final class FocusTintListener implements View.OnFocusChangeListener {

	private final CameraSettingsFragment fragment;

	FocusTintListener(final CameraSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			fragment.editNameText.getBackground().setColorFilter(fragment.getResources().getColor(R.color.window_background), PorterDuff.Mode.SRC_ATOP);
		} else {
			fragment.editNameText.getBackground().setColorFilter(fragment.getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_ATOP);
		}
	}
}
