/*
 * Shows the setup QR code at screen width on a dimmed, fixed-brightness window and moves the flow
 * on to the status screen. Creating the view generates a new setup key and stores it on
 * SetupActivity, where the poller reads it for every request. The key is rendered between the
 * activity's qrData and qrData2. applyMaxBrightness saves the window brightness and dims
 * everything behind; onHiddenChanged(true) restores it, and showing the fragment again reapplies
 * it. The next button adds a fresh SetupStatusFragment over every other fragment, back defers to
 * the activity, and troubleshoot opens help chosen by device language.
 */
package app.setup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.ApiConstants;
import app.api.LoadException;
import app.auth.SetupActivity;

import barcode.QrGenerationException;

import qr.QrCodeRenderer;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.ui.BaseFragment;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

import zendesk.support.guide.ViewArticleActivity;

public class SetupQrFragment extends SetupBaseFragment {
    public ImageView qrImage;
    /**
     * Window brightness as it was before applyMaxBrightness last ran; a saved
     * BRIGHTNESS_OVERRIDE_NONE (-1) hands brightness back to the system setting when restored.
     */
    public float savedBrightness;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setup_qr, container, false);

        qrImage = (ImageView) rootView.findViewById(R.id.qr_image);

        // qrImage must be assigned first because showQrCode draws into it; every new view makes a
        // new key, so recreating this view changes the code the camera must scan.
        showQrCode();

        RelativeLayout nextButton = (RelativeLayout) rootView.findViewById(R.id.setup_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetupActivity baseActivity = (SetupActivity) getActivity();

                FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();

                String existingFragmentTag = "null";
                // currentFragmentTag is set at once by the first tap, before its commit runs, so a
                // second tap while the status screen is current does nothing.
                if ("setup_status".equals(baseActivity.currentFragmentTag)) {
                    existingFragmentTag = "setup_status";
                }

                if (!existingFragmentTag.equals("setup_status")) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // A status screen left hidden by going back still polls; it is removed so only
                    // the new one remains.
                    SetupActivity.removeLeftBehind(fragmentManager, fragmentTransaction, "setup_status");

                    baseActivity.statusFragment = new SetupStatusFragment();

                    // A new status fragment per successful tap, so its polling task starts fresh
                    // with zero attempts.
                    BaseFragment.pendingAnimation = 3;

                    // Every fragment the manager holds is hidden before the status fragment is
                    // added.
                    List<Fragment> fragmentList = fragmentManager.getFragments();
                    for (int i = 0; i < fragmentList.size(); i++) {
                        Fragment f = fragmentList.get(i);
                        fragmentTransaction.hide(f);
                    }

                    fragmentTransaction.add(R.id.content, baseActivity.statusFragment, "setup_status");
                    // Kept equal to the tag passed to add above.
                    baseActivity.currentFragmentTag = "setup_status";
                    // commitAllowingStateLoss does not throw if the activity has already saved its
                    // state, at the cost of this transaction being lost on restore.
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

        resetTitle();

        // Runs on every view creation, saving whatever brightness the window has at that moment
        // before overriding it.
        applyMaxBrightness();

        View troubleShootButton = rootView.findViewById(R.id.troubleshoot_button);
        troubleShootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceLanguage = Locale.getDefault().getLanguage();

                // Devices whose language is Turkish get a web page opened through ACTION_VIEW; all
                // others get an in-app help article. Both paths log the same event first.
                if (deviceLanguage.equalsIgnoreCase("tr")) {
                    try {
                        InvidyoApplication.logEvent("TroubleShootingFromQR", getInvidyoActivity());
                    } catch (LoadException ignored) {
                    }

                    Integer guideId = ApiConstants.requestTimeout;
                    String Url = "https://portal.example/trtroubleshoot";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                    startActivity(intent);

                } else {

                    try {
                        InvidyoApplication.logEvent("TroubleShootingFromQR", getInvidyoActivity());
                    } catch (LoadException ignored) {
                    }

                    ViewArticleActivity.builder(4423235626129L).show(getActivity());
                }
            }
        });

        return rootView;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Shown again: brightness is saved and overridden anew. Hidden, for example when the
        // status screen is added on top: the saved brightness is written back and the dimming
        // removed.
        if (!hidden) {
            applyMaxBrightness();
        } else {
            WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            layoutParams.screenBrightness = savedBrightness;
            layoutParams.dimAmount = 0f;

            getActivity().getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    public final void applyMaxBrightness() {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // restored in onHiddenChanged once the fragment is hidden
        this.savedBrightness = layoutParams.screenBrightness;

        // A fixed 0.5 replaces the user's level, and dimAmount 1 together with FLAG_DIM_BEHIND
        // fully darkens whatever lies behind this window.
        layoutParams.screenBrightness = 0.5f;
        layoutParams.dimAmount = 1f;

        getActivity().getWindow().setAttributes(layoutParams);
    }

    public final void showQrCode()
    {
        // userId, a dash and the first 4 characters of a random UUID, which are always hex digits:
        // with userId 42 this might give 42-3f9a; 4 hex digits allow 65,536 suffixes per user.
        String setupKey = InvidyoApplication.userId + "-" + UUID.randomUUID().toString().substring(0, 4);

        ((SetupActivity) getActivity()).setupKey = setupKey;

        String qrCodeData = ((SetupActivity) getActivity()).qrData + setupKey + ((SetupActivity) getActivity()).qrData2;

        QrCodeRenderer qrCodeRenderer = new QrCodeRenderer(qrCodeData);

        try {
            // Rendered at the screen width reported by BaseActivity, so the bitmap spans the
            // display.
            Bitmap qrBitmap = qrCodeRenderer.render(((BaseActivity) getActivity()).getScreenWidth());

            qrImage.setImageBitmap(qrBitmap);

        } catch (QrGenerationException e) {
        }
    }
}
