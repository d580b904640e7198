/*
 * Shows a setup QR code. generateQrCode makes a fresh setup key, stores it on the host activity,
 * and renders the host's qrData, the key and qrData2 as one code. While the step is visible, the
 * window is dimmed behind and set to half brightness; hiding the step restores the saved
 * brightness. Next adds the status step, a second button acts as back, and each resume reveals a
 * troubleshoot button after eight seconds.
 */
package setup;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.LoadException;

import java.util.Locale;
import java.util.UUID;

import barcode.QrGenerationException;
import qr.QrCodeRenderer;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;

import app.ui.BaseFragment;

import zendesk.support.guide.ViewArticleActivity;

public class SetupQrFragment extends SetupBaseFragment {
    /**
     * qrImage is bound in onCreateView. savedBrightness holds the window brightness that dimScreen
     * read, and it is written back when the fragment is hidden.
     */
    public ImageView qrImage;
    public float savedBrightness;

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_setup_qr_v2, container, false);
        this.qrImage = (ImageView) this.rootView.findViewById(R.id.qr_image);
        // Each view creation while the step is visible makes a new key. Showing the step again
        // later only re-dims the screen, so the key stays the same.
        if (!isHidden()) {
            generateQrCode();
            dimScreen();
        }
        ((Button) this.rootView.findViewById(R.id.next_button)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                SetupV2Activity activity = (SetupV2Activity) SetupQrFragment.this.getActivity();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // No new step is built while the status step is current. currentFragmentTag is set
                // at once by the first tap, so repeated taps do not stack copies.
                if (!"setup_status".equals(activity.currentFragmentTag)) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    activity.statusFragment = new SetupStatusFragment();
                    // This uses the same hide-then-add switch as the other steps, so earlier
                    // fragments stay in the manager, hidden.
                    BaseFragment.pendingAnimation = 3;
                    for (Fragment fragment : fragmentManager.getFragments()) {
                        transaction.hide(fragment);
                    }
                    transaction.add(R.id.content, activity.statusFragment, "setup_status");
                    activity.currentFragmentTag = "setup_status";
                    transaction.commitAllowingStateLoss();
                }
            }
        });
        ((Button) this.rootView.findViewById(R.id.show_qr_exp)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Hands the tap to the host's onBackPressed, the same as the system back action.
                SetupQrFragment.this.getSetupActivity().onBackPressed();
            }
        });
        clearSubtitle();
        this.rootView.findViewById(R.id.troubleshoot_button).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Uses the same language split as the power step, with its own event name and
                // article id.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("tr")) {
                    try {
                        InvidyoApplication.logEvent("TroubleShootingFromQR", SetupQrFragment.this.getInvidyoActivity());
                    } catch (LoadException e) {
                    }
                    SetupQrFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://help.example/trtroubleshoot")));
                    return;
                }
                try {
                    InvidyoApplication.logEvent("TroubleShootingFromQR", SetupQrFragment.this.getInvidyoActivity());
                } catch (LoadException e2) {
                }
                ViewArticleActivity.builder(4423235626129L).show(SetupQrFragment.this.getActivity());
            }
        });
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Title and progress are set only for the visible step. Each resume posts another 8000 ms
        // task on the inherited handler, which reveals the troubleshoot button.
        if (!isHidden()) {
            getSetupActivity().setTitle(getResources().getString(R.string.show_qr_title));
            getSetupActivity().setProgressForFragment(1, "setup_qr");
            handler.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // Any exception from the delayed lookup is ignored.
                    try {
                        SetupQrFragment.this.rootView.findViewById(R.id.troubleshoot_button).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            }, 8000L);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getSetupActivity().setTitle(getResources().getString(R.string.show_qr_title));
            getSetupActivity().setProgressForFragment(1, "setup_qr");
            // When shown again, the step re-dims without making a new key, so the code on screen
            // stays the one stored on the host.
            dimScreen();
            return;
        }
        // Hiding undoes dimScreen: it clears dim-behind, sets dimAmount back to 0, and
        // restores the saved brightness.
        WindowManager.LayoutParams layoutParams1 = getActivity().getWindow().getAttributes();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams1.screenBrightness = this.savedBrightness;
        layoutParams1.dimAmount = 0.0f;
        getActivity().getWindow().setAttributes(layoutParams1);
    }

    public void dimScreen() {
        // Saves the current screenBrightness before overwriting it. The window default is -1,
        // meaning follow the system setting, so writing it back returns control to the system. The
        // new brightness is 0.5 on the 0 to 1 scale, and dimAmount 1.0 with FLAG_DIM_BEHIND fully
        // darkens what lies behind the window. None of this takes effect until setAttributes is
        // called.
        WindowManager.LayoutParams layoutParams1 = getActivity().getWindow().getAttributes();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.savedBrightness = layoutParams1.screenBrightness;
        layoutParams1.screenBrightness = 0.5f;
        layoutParams1.dimAmount = 1.0f;
        getActivity().getWindow().setAttributes(layoutParams1);
    }

    public void generateQrCode() {
        // Example: a userId of 42 and a UUID starting "3f2a9c1e-" give the key "42-3f2a". The four
        // characters are hex digits from the UUID's first group. The key is stored in the host's
        // setupKey before rendering.
        String invidyoGenerated = InvidyoApplication.userId + "-" + UUID.randomUUID().toString().substring(0, 4);
        ((SetupV2Activity) getActivity()).setupKey = invidyoGenerated;
        // The QR content is qrData + setupKey + qrData2 joined together, rendered at the host's
        // screen width.
        QrCodeRenderer renderer = new QrCodeRenderer(((SetupV2Activity) getActivity()).qrData + ((SetupV2Activity) getActivity()).setupKey + ((SetupV2Activity) getActivity()).qrData2);
        try {
            Bitmap rendered = renderer.render(((BaseActivity) getActivity()).getScreenWidth());
            // If rendering throws QrGenerationException, the image view is left as it was and no
            // error is shown.
            this.qrImage.setImageBitmap(rendered);
        } catch (QrGenerationException e) {
        }
    }
}
