/*
 * Shows the power step of setup, with the reset image and texts swapped in when the host's isReset
 * flag is set. Next adds the QR info step on top of the earlier steps, which stay in the manager
 * but hidden. The troubleshoot button opens help content chosen by device language. onResume and
 * onHiddenChanged set the title and progress each time the step becomes visible.
 */
package setup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.LoadException;

import java.util.Locale;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;

import app.ui.BaseFragment;

import zendesk.support.guide.ViewArticleActivity;

public class SetupPowerFragment extends SetupBaseFragment {

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_setup_power_v2, container, false);
        if (getSetupActivity().isReset) {
            ((ImageView) this.rootView.findViewById(R.id.top_image)).setImageDrawable(getResources().getDrawable(R.drawable.setup_reset));
            ((TextView) this.rootView.findViewById(R.id.power_text_1)).setText(getResources().getString(R.string.setup_reset_1));
            ((TextView) this.rootView.findViewById(R.id.power_text_2)).setText(getResources().getString(R.string.setup_reset_2));
        }
        ((Button) this.rootView.findViewById(R.id.next_button)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                SetupV2Activity activity = (SetupV2Activity) SetupPowerFragment.this.getActivity();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // Adds a new SetupQrInfoFragment unless the manager's first fragment is already
                // one; with an empty list it always adds. Earlier steps are hidden rather than
                // removed, so they keep their state and receive onHiddenChanged when they are
                // shown again.
                if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof SetupQrInfoFragment)) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    activity.qrInfoFragment = new SetupQrInfoFragment();
                    // pendingAnimation is a static on BaseFragment, so this value is shared by
                    // every fragment. It is set here before the commit.
                    BaseFragment.pendingAnimation = 3;
                    for (Fragment fragment : fragmentManager.getFragments()) {
                        transaction.hide(fragment);
                    }
                    transaction.add(R.id.content, activity.qrInfoFragment, "setup_qr_info");
                    // currentFragmentTag is kept equal to the tag passed to add, because the other
                    // steps compare against it before adding a fragment.
                    activity.currentFragmentTag = "setup_qr_info";
                    // commitAllowingStateLoss lets the switch go ahead even after the activity has
                    // saved its state. The cost is that the change may be missing if that saved
                    // state is later restored.
                    transaction.commitAllowingStateLoss();
                }
            }
        });
        this.rootView.findViewById(R.id.troubleshoot_button).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // On Turkish-language devices, an external help page opens through a VIEW intent.
                // Any other language gets the in-app help article with the id below. Both paths
                // log the same event first, and a LoadException there is ignored.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("tr")) {
                    try {
                        InvidyoApplication.logEvent("TroubleShootingFromPower", SetupPowerFragment.this.getInvidyoActivity());
                    } catch (LoadException e) {
                    }
                    SetupPowerFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://help.example/trtroubleshoot")));
                    return;
                }
                try {
                    InvidyoApplication.logEvent("TroubleShootingFromPower", SetupPowerFragment.this.getInvidyoActivity());
                } catch (LoadException e2) {
                }
                ViewArticleActivity.builder(4423238278289L).show(SetupPowerFragment.this.getActivity());
            }
        });
        clearSubtitle();
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getSetupActivity().setTitle(getResources().getString(R.string.connect_to_power));
            getSetupActivity().setProgressForFragment(1, "setup_power");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Checked because a hidden fragment still resumes with its activity, and only the visible
        // step should set the shared title and progress.
        if (!isHidden()) {
            getSetupActivity().setTitle(getResources().getString(R.string.connect_to_power));
            getSetupActivity().setProgressForFragment(1, "setup_power");
        }
    }
}
