/*
 * Shows an explanation screen ahead of the QR step and sets the title and progress whenever it
 * becomes visible. Next hides every fragment in the manager, adds a new SetupQrFragment under the
 * tag "setup_qr", and records that tag as the host's currentFragmentTag.
 */
package setup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tr.com.obbetec.invidyo.activity.SetupV2Activity;

import app.ui.BaseFragment;

public class SetupQrInfoFragment extends SetupBaseFragment {

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(tr.com.obbetec.invidyo.R.layout.fragment_setup_qr_info_v2, container, false);
        ((Button) this.rootView.findViewById(tr.com.obbetec.invidyo.R.id.next_button)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                SetupV2Activity activity = (SetupV2Activity) SetupQrInfoFragment.this.getActivity();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // No new step is built while the QR step is already the current one, so repeated
                // taps before the commit runs do not stack copies. Back resets the tag.
                if (!"setup_qr".equals(activity.currentFragmentTag)) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    activity.qrFragment = new SetupQrFragment();
                    // pendingAnimation is a static on BaseFragment and is set before the commit,
                    // as in the other steps' switches.
                    BaseFragment.pendingAnimation = 3;
                    // Earlier steps are hidden, not removed, so they stay in the manager and get
                    // onHiddenChanged(false) when they are shown again.
                    for (Fragment fragment : fragmentManager.getFragments()) {
                        transaction.hide(fragment);
                    }
                    transaction.add(tr.com.obbetec.invidyo.R.id.content, activity.qrFragment, "setup_qr");
                    activity.currentFragmentTag = "setup_qr";
                    // commitAllowingStateLoss schedules the transaction to run later on the main
                    // thread. It also works after the activity has saved its state, though the
                    // change may then be lost on restore.
                    transaction.commitAllowingStateLoss();
                }
            }
        });
        clearSubtitle();
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // A hidden fragment still resumes with its activity, so only the visible step sets the
        // title and progress.
        if (!isHidden()) {
            getSetupActivity().setTitle(getResources().getString(tr.com.obbetec.invidyo.R.string.generate_qr_title));
            getSetupActivity().setProgressForFragment(1, "setup_qr_info");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getSetupActivity().setTitle(getResources().getString(tr.com.obbetec.invidyo.R.string.generate_qr_title));
            getSetupActivity().setProgressForFragment(1, "setup_qr_info");
        }
    }
}
