/*
 * Shows the instruction screen that comes before the QR code. It loads an illustration chosen by
 * the camera's model type, gives the back button to the host activity, and wires a next button
 * that puts a new SetupQrFragment over every other fragment under the tag setup_qr. That tag is
 * also written to SetupActivity.currentFragmentTag. It stops repeated taps here, and
 * SetupQrFragment compares its own tag the same way.
 */
package app.setup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import app.api.LoadException;
import app.auth.SetupActivity;


import java.util.List;

import util.FlagUtils;

import app.ui.BaseFragment;

import tr.com.obbetec.invidyo.R;

public class SetupQrInfoFragment extends SetupBaseFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests portrait on the host activity, as every setup screen here does in onCreate.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setup_qr_info, container, false);

        RelativeLayout nextButton = (RelativeLayout) rootView.findViewById(R.id.setup_next_button);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetupActivity baseActivity = (SetupActivity) getActivity();

                FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();

                String existingFragmentTag = "null";
                // currentFragmentTag is set at once by the first tap, before its commit runs. While
                // the QR screen is current the tap does nothing, so repeated taps neither add a
                // second one nor generate a new setup key.
                if ("setup_qr".equals(baseActivity.currentFragmentTag)) {
                    existingFragmentTag = "setup_qr";
                }

                if (!existingFragmentTag.equals("setup_qr")) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // Always a new instance, so each accepted tap leads to a fresh setup key once
                    // that fragment creates its view.
                    baseActivity.qrFragment = new SetupQrFragment();

                    BaseFragment.pendingAnimation = 3;

                    // Every fragment in the manager is hidden before the QR fragment is added with
                    // tag "setup_qr".
                    List<Fragment> fragmentList = fragmentManager.getFragments();
                    for (int i = 0; i < fragmentList.size(); i++) {
                        Fragment f = fragmentList.get(i);
                        fragmentTransaction.hide(f);
                    }

                    // A QR screen left behind by stepping back is replaced, not stacked.
                    SetupActivity.removeLeftBehind(fragmentManager, fragmentTransaction, "setup_qr");
                    fragmentTransaction.add(R.id.content, baseActivity.qrFragment, "setup_qr");
                    // Must equal the tag passed to add.
                    baseActivity.currentFragmentTag = "setup_qr";
                    // Hiding, removing and adding happen in one transaction, so the switch is
                    // applied as a single step.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });

        Button backButton = (Button) rootView.findViewById(R.id.setup_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getHostActivity().onBackPressed();
                } catch (LoadException ignored) {
                }
            }
        });

        try {
            // hasFlag(1, modelType) picks between the two camera illustrations; if getHostActivity
            // throws LoadException, no image is loaded and the trace is printed.
            if (FlagUtils.hasFlag(1, ((SetupActivity) getHostActivity()).modelType)) {
                // Picasso loads the drawable asynchronously into the view; the null argument means
                // no completion callback.
                Picasso.get().load(R.drawable.setup_cam_show_qr).into((ImageView) rootView.findViewById(R.id.setup_cam_show_qr), null);
            } else {
                Picasso.get().load(R.drawable.setup_cam_show_qr_inv300).into((ImageView) rootView.findViewById(R.id.setup_cam_show_qr), null);
            }
        } catch (LoadException le) {
            le.printStackTrace();
        }

        resetTitle();

        return rootView;
    }
}
