package app.auth;

import tr.com.obbetec.invidyo.activity.BabyInformationActivity;

/**
 * Enables the baby-information save button only when the form can be sent: a name, a birthday and
 * a gender are given, and a week is chosen whenever the preterm box is checked (spinner position 0
 * is the "make a selection" prompt). Runs on the UI thread.
 */
public final class UpdateSaveStateRunnable implements Runnable {
    public final BabyInformationActivity activity;

    public UpdateSaveStateRunnable(BabyInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean complete = activity.nameInput.getText().toString().trim().length() > 0
                && activity.birthdayInput.getText().toString().length() > 0
                && activity.genderSelection != 0
                && (!activity.pretermCheck.isChecked() || activity.weekSpinner.getSelectedItemPosition() > 0);
        activity.saveButton.setEnabled(complete);
    }
}
