package auth;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import app.ui.InstallmentInfoSheet;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;

/**
 * Opens the installment info sheet (type 2) that lists the cameras with a past-due payment
 * named on the subscription screen.
 */
public final class PastDueClickListener implements View.OnClickListener {
    public final InAppSubscriptionActivity activity;
    public final ArrayList names;

    public PastDueClickListener(InAppSubscriptionActivity activity, ArrayList names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public final void onClick(View view) {
        String message = activity.getResources().getString(R.string.camera_past_due_detailed, TextUtils.join(",", names));
        new InstallmentInfoSheet(2, message, activity).show(activity.getSupportFragmentManager(), "installment_info");
    }
}
