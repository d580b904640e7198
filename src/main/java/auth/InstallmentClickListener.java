/*
 * Turns a list of camera names into an explanatory message and shows it in a bottom info sheet
 * when clicked.
 */
package auth;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import app.ui.InstallmentInfoSheet;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;

/**
 * Opens the installment info sheet (type 3) that lists the cameras on installments
 * named on the subscription screen.
 */
public final class InstallmentClickListener implements View.OnClickListener {
    public final InAppSubscriptionActivity activity;
    public final ArrayList names;

    public InstallmentClickListener(InAppSubscriptionActivity activity, ArrayList names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public final void onClick(View view) {
        // Names are joined with bare commas, so [A, B] becomes "A,B"; an empty list fills the
        // format argument with an empty string.
        String message = activity.getResources().getString(R.string.installment_info_text, TextUtils.join(",", names));
        new InstallmentInfoSheet(3, message, activity).show(activity.getSupportFragmentManager(), "installment_info");
    }
}
