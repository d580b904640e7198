/*
 * Bottom sheet that shows an installment message in one of two styled panels chosen by a flag
 * type; tapping the panel logs an event and opens the support request list from the stored
 * activity. Type 0 means there is nothing to show, and the sheet dismisses itself right away.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;

import util.FlagUtils;

import zendesk.support.requestlist.RequestListActivity;

public class InstallmentInfoSheet extends BottomSheetDialogFragment {

    public String message = "";
    public BaseActivity activity;
    public int type;

    public View rootView;

    /**
     * Carries everything in fields rather than arguments, so the values exist only for this
     * instance.
     */
    public InstallmentInfoSheet(int flagType, String msg, InAppSubscriptionActivity subscriptionActivity) {
        message = msg;
        activity = subscriptionActivity;
        type = flagType;
    }

    /**
     * Leaves type 0, message "" and activity null, so a sheet created through this constructor
     * dismisses itself in onCreateView.
     */
    public InstallmentInfoSheet() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.TransparentBottomModalTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.installment_info_bottom_sheet, container, false);

        // Still returns the inflated view, because onCreateView must return one even when the
        // sheet is being dismissed.
        if (type == 0) {
            dismiss();
            return rootView;
        }

        LinearLayout wrapper = null;
        TextView textV = null;

        // FlagUtils.ordinal(type) 0 falls through to case 1, so both use the suspend text and
        // panel; ordinal 2 uses the ok text and panel.
        switch (FlagUtils.ordinal(type)) {
            case 0:

            case 1:

                textV = rootView.findViewById(R.id.bottom_sheet_suspend_info_text);
                wrapper = rootView.findViewById(R.id.bottom_sheet_suspend_wrapper);
                break;
            case 2:

                textV = rootView.findViewById(R.id.bottom_sheet_ok_info_text);
                wrapper = rootView.findViewById(R.id.bottom_sheet_ok_wrapper);
                break;
        }

        wrapper.setVisibility(View.VISIBLE);

        textV.setText(message);

        // The click handler uses the activity passed to the constructor as the context for the
        // support request list.
        wrapper.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InvidyoApplication.logEvent("InstallmentSupportClick", null);
                        RequestListActivity.builder().show(activity);
                    }
                }
        );
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Adds the sheet through a transaction built here, with no container, so it is not placed
        // inside any layout.
        fm.beginTransaction().add(this, tag).commit();
    }
}
