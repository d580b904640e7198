/*
 * Bottom sheet with a date-and-time picker limited to the past and to the current resource's
 * history. Pressing OK moves the watch screen to the picked time. On OK it asks the watch fragment
 * to load a summary at that time, then either shows the existing watch fragment in place of the
 * sheet or asks the activity to build one. It then logs an analytics event.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Calendar;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import tr.com.obbetec.invidyo.utils.singledateandtimepicker.SingleDateAndTimePicker;

public final class SetTimeBottomSheet extends BottomSheetDialogFragment {

    public View contentView;
    public SingleDateAndTimePicker datePicker;
    public Button okButton;
    public final WatchCameraActivity activity;

    /**
     * Android recreates fragments through the no-argument constructor, which leaves activity null.
     * The methods below reach the host through getActivity().
     */
    public SetTimeBottomSheet() {
        this.activity = null;
    }

    public SetTimeBottomSheet(final WatchCameraActivity activity) {
        Handler handler = new Handler();
        Calendar calendar = Calendar.getInstance();
        this.activity = activity;
    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // setStyle takes effect only before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentBottomModalTheme);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.fragment_set_time3, container, false);

        datePicker = (SingleDateAndTimePicker) contentView.findViewById(R.id.date_and_time_picker);
        okButton = (Button) contentView.findViewById(R.id.set_time_ok_button);

        datePicker.setMustBeOnPast(true);

        // The count is the history in days plus one: 48 hours gives 48 / 24 + 1 = 3.
        datePicker.setPastDayCount(((WatchCameraActivity) getActivity()).currentResource.historyHours / 24 + 1);
        datePicker.dateWheel.refresh();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag "watch", when present, must resolve to a LiveViewFragment.
                LiveViewFragment watchFragment = (LiveViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("watch");
                if (watchFragment != null) {
                    // getTime() gives the picked moment in epoch milliseconds, and the false flag
                    // is passed unchanged.
                    watchFragment.loadSummary(datePicker.getDate().getTime(), false);
                }

                WatchCameraActivity currentActivity = (WatchCameraActivity) getActivity();
                FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();

                FragmentTransaction switchTransaction = fragmentManager.beginTransaction();
                switchTransaction.remove(fragmentManager.findFragmentByTag("set_time"));

                // The tag is the same as above, so this finds the same fragment, typed here as
                // BaseFragment.
                BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag("watch");
                // When the fragment exists, one commit removes the sheet and shows it, with
                // pendingAnimation set to 1 beforehand and currentFragmentTag updated afterwards.
                // Otherwise showWatchFragment builds it for the current resource.
                if (fragment != null) {
                    BaseFragment.pendingAnimation = 1;
                    switchTransaction.show(fragment);
                    switchTransaction.commit();

                    currentActivity.currentFragmentTag = "watch";
                } else {
                    currentActivity.showWatchFragment(currentActivity.currentResource, false);
                }

                if (watchFragment != null) {
                    // The event is logged only when a watch fragment was found, using that
                    // fragment's parameters.
                    InvidyoApplication.logEvent("LiveViewGoToDateClick", watchFragment.getAnalyticsParams());
                }
            }
        });

        return this.contentView;
    }
}
