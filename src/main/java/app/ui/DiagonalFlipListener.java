/*
 * When the diagonal-flip radio button becomes checked, this applies the flip on a new thread and
 * unchecks the other three flip buttons so only one stays selected; unchecking this button does
 * nothing.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import tr.com.obbetec.invidyo.R;

public final class DiagonalFlipListener implements CompoundButton.OnCheckedChangeListener {
    public final CameraSettingsFragment fragment;

    public DiagonalFlipListener(CameraSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // The flip runs on a plain thread, so the unchecking below does not wait for it and
            // happens even if the flip fails.
            new Thread(new ApplyDiagonalFlipRunnable(this)).start();
            ((RadioButton) this.fragment.rootView.findViewById(R.id.vid_normal)).setChecked(false);
            ((RadioButton) this.fragment.rootView.findViewById(R.id.vid_vertical_flip)).setChecked(false);
            ((RadioButton) this.fragment.rootView.findViewById(R.id.vid_horizontal_flip)).setChecked(false);
        }
    }
}
