/*
 * Runs the camera setup flow as a chain of fragments in R.id.content. Each show method hides every
 * fragment present, adds a new one under a fixed tag and stores that tag in currentFragmentTag.
 * Nothing goes on the fragment back stack, so fragmentSwitchTask and onBackPressed read
 * currentFragmentTag to show the earlier fragment, which is still there but hidden. onCreate picks
 * the first screen from location availability and reset mode. qrData, qrData2, setupKey, isReset
 * and the current tag are saved and read back across recreation.
 */
package app.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;

import app.api.LoadException;
import app.setup.LocationSetupFragment;
import app.setup.NameSetupFragment;
import app.setup.PowerSetupFragment;
import app.setup.SetupQrFragment;
import app.setup.SetupQrInfoFragment;
import app.setup.SetupResetFragment;
import app.setup.SetupStatusFragment;
import app.setup.WifiSetupFragment;
import app.ui.BaseFragment;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

import zendesk.support.requestlist.RequestListActivity;

public final class SetupActivity extends SignInActivity implements BaseFragment.FragmentListener {

    /**
     * In this class the receiver is only unregistered, in onPause; while the field is null that
     * step is skipped.
     */
    public ConnectivityReceiver connectivityReceiver;

    /**
     * True when the launching intent has mode "reset" or the saved state says so. It moves the
     * first screen to Wi-Fi and changes where back steps lead.
     */
    public boolean isReset;
    /**
     * qrData, qrData2 and setupKey are carried across recreation under bundle keys of the same
     * names.
     */
    public String qrData = null;
    public String qrData2 = null;
    public String setupKey = null;
    /**
     * Holds the 1-based position of the setupModel extra in the list read in onCreate, or 2 when
     * the extra is absent or not in that list.
     */
    public int modelType = 0;

    /**
     * The show methods store each newly created fragment here, but back navigation looks fragments
     * up by tag, not through these fields.
     */
    public LocationSetupFragment locationFragment;
    public PowerSetupFragment powerFragment;
    public SetupQrFragment qrFragment;
    public SetupQrInfoFragment qrInfoFragment;
    public WifiSetupFragment wifiFragment;
    public NameSetupFragment nameFragment;
    public SetupStatusFragment statusFragment;
    public SetupResetFragment resetFragment;

    /**
     * Stays null until onCreate looks it up; setCamTitle ignores calls while it is null.
     */
    public TextView camTitleText;

    @Override
    public final Runnable createRefreshRunnable() {
        return new Runnable() {
            @Override
            public final void run() {
                // When this runnable runs, the inherited backPressRunnable is pointed at
                // fragmentSwitchTask, so whatever runs backPressRunnable afterwards steps back
                // through the setup screens.
                backPressRunnable = fragmentSwitchTask;
            }
        };
    }

    /**
     * Returns true if either the GPS or the network provider is on. Each query has its own try, so
     * an exception from one, or a null LocationManager, counts as off without skipping the other.
     */
    public final boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gpsEnabled = false;
        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        boolean network_enabled = false;
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        return gpsEnabled || network_enabled;
    }

    public final void setCamTitle(String text) {
        if (camTitleText == null) {
            return;
        }

        camTitleText.setText(text);
    }

    /** Removes the step under tag that stepping back left hidden, so the step added next replaces it. */
    public static void removeLeftBehind(FragmentManager fragmentManager, FragmentTransaction transaction, String tag) {
        Fragment leftBehind = fragmentManager.findFragmentByTag(tag);
        if (leftBehind != null) {
            transaction.remove(leftBehind);
        }
    }

    /**
     * Opens the first step of a new setup. It returns early when the first fragment in the
     * manager's list is already a NameSetupFragment. Unlike the later steps, it does not remove an
     * older "setup_name" fragment before adding.
     */
    public final void showNameFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments().size() != 0 &&
                fragmentManager.getFragments().get(0) instanceof NameSetupFragment) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        nameFragment = new NameSetupFragment();
        // Forward steps set pendingAnimation to 3, and the backward steps in fragmentSwitchTask
        // and onBackPressed set 4.
        BaseFragment.pendingAnimation = 3;
        // Hiding rather than removing keeps earlier steps alive, so a back step can show them
        // again with their state.
        for (Fragment fragment : fragmentManager.getFragments()) {
            fragmentTransaction.hide(fragment);
        }
        fragmentTransaction.add(R.id.content, nameFragment, "setup_name");
        currentFragmentTag = "setup_name";
        // commitAllowingStateLoss permits the switch after onSaveInstanceState. The
        // currentFragmentTag set just before is the value that the save writes out.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the power step, which back navigation links to "setup_wifi" before it and
     * "setup_qr_info" after it. The early-return check again looks only at the first fragment in
     * the list.
     */
    public final void showPowerFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments().size() != 0 &&
                fragmentManager.getFragments().get(0) instanceof PowerSetupFragment) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        powerFragment = new PowerSetupFragment();
        BaseFragment.pendingAnimation = 3;
        for (Fragment fragment : fragmentManager.getFragments()) {
            fragmentTransaction.hide(fragment);
        }
        // A hidden "setup_power" left from an earlier back step is removed in the same
        // transaction, so findFragmentByTag later finds only the new one.
        removeLeftBehind(fragmentManager, fragmentTransaction, "setup_power");
        fragmentTransaction.add(R.id.content, powerFragment, "setup_power");
        currentFragmentTag = "setup_power";
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the QR info step. Back from it leads to "setup_reset" in reset mode and to
     * "setup_power" otherwise.
     */
    public final void showQrInfoFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments().size() != 0 &&
                fragmentManager.getFragments().get(0) instanceof SetupQrInfoFragment) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        qrInfoFragment = new SetupQrInfoFragment();
        BaseFragment.pendingAnimation = 3;
        for (Fragment fragment : fragmentManager.getFragments()) {
            fragmentTransaction.hide(fragment);
        }
        removeLeftBehind(fragmentManager, fragmentTransaction, "setup_qr_info");
        fragmentTransaction.add(R.id.content, qrInfoFragment, "setup_qr_info");
        currentFragmentTag = "setup_qr_info";
        fragmentTransaction.commitAllowingStateLoss();
    }

    public final void showResetFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments().size() != 0 &&
                fragmentManager.getFragments().get(0) instanceof SetupResetFragment) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        resetFragment = new SetupResetFragment();
        BaseFragment.pendingAnimation = 3;
        for (Fragment fragment : fragmentManager.getFragments()) {
            fragmentTransaction.hide(fragment);
        }
        removeLeftBehind(fragmentManager, fragmentTransaction, "setup_reset");
        fragmentTransaction.add(R.id.content, resetFragment, "setup_reset");
        currentFragmentTag = "setup_reset";
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the Wi-Fi step, with cameraName set before the fragment is added; in reset mode
     * onCreate passes an empty name.
     */
    public final void showWifiFragment(String cameraName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments().size() != 0 &&
                fragmentManager.getFragments().get(0) instanceof WifiSetupFragment) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        WifiSetupFragment wifiFragment = new WifiSetupFragment();
        wifiFragment.cameraName = cameraName;
        // The field is updated before the add, so ConnectivityReceiver reloads the list of this
        // new fragment and not an older one.
        this.wifiFragment = wifiFragment;
        BaseFragment.pendingAnimation = 3;
        for (Fragment fragment : fragmentManager.getFragments()) {
            fragmentTransaction.hide(fragment);
        }
        // A Wi-Fi screen left behind by stepping back is replaced, not stacked.
        removeLeftBehind(fragmentManager, fragmentTransaction, "setup_wifi");
        fragmentTransaction.add(R.id.content, this.wifiFragment, "setup_wifi");
        currentFragmentTag = "setup_wifi";
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Back is handled specially only while "setup_wifi" is current. A fragment with that tag must
     * then exist, since its step is read without a null check.
     */
    @Override
    public final void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (currentFragmentTag != null && currentFragmentTag.equals("setup_wifi")) {
            WifiSetupFragment wifiFragment = (WifiSetupFragment) fragmentManager.findFragmentByTag("setup_wifi");

            // In reset mode the first Wi-Fi step is the first screen, so back goes to the
            // inherited handling.
            if (isReset &&
                    wifiFragment.step == 1) {
                super.onBackPressed();
            } else {
                int step = wifiFragment.step;
                // Outside reset mode, step 1 shows the hidden "setup_name" fragment with
                // pendingAnimation 4 and sets the current tag back to it.
                if (step == 1) {
                    FragmentManager activityFragmentManager = wifiFragment.getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = activityFragmentManager.beginTransaction();
                    if (((SetupActivity) wifiFragment.getActivity()).isReset) {
                        if (wifiFragment.getActivity() != null) {
                            wifiFragment.getActivity().onBackPressed();
                        }
                    } else {
                        BaseFragment previousFragment = (BaseFragment) activityFragmentManager.findFragmentByTag("setup_name");
                        BaseFragment.pendingAnimation = 4;
                        for (Fragment fragment : activityFragmentManager.getFragments()) {
                            fragmentTransaction.hide(fragment);
                        }
                        fragmentTransaction.show(previousFragment);
                        ((SetupActivity) wifiFragment.getActivity()).currentFragmentTag = "setup_name";
                    }
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (step == 2) {
                    // Slide back from the second Wi-Fi step to the first one
                    ((InputMethodManager) wifiFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(wifiFragment.passwordText.getWindowToken(), 0);
                    // Example: on a 1080-pixel-wide screen the password panel ends at translationX
                    // 1080, just past the right edge, while the name panel returns to 0.
                    wifiFragment.nameContainer.animate().translationX(0.0F).start();
                    wifiFragment.passwordContainer.animate().translationX(((BaseActivity) wifiFragment.getActivity()).getScreenWidth()).start();
                    // Only the step changes. No fragment transaction is made, so
                    // currentFragmentTag stays "setup_wifi".
                    wifiFragment.step = 1;
                } else if (wifiFragment.getActivity() != null) {
                    wifiFragment.getActivity().onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved fields are read here, before the first screen is chosen, because isReset and
        // currentFragmentTag decide that choice. onRestoreInstanceState reads the same keys again
        // later.
        if (null != savedInstanceState) {
            qrData = savedInstanceState.getString("qrData");
            qrData2 = savedInstanceState.getString("qrData2");
            setupKey = savedInstanceState.getString("setupKey");
            isReset = savedInstanceState.getBoolean("isReset");
            currentFragmentTag = savedInstanceState.getString("currentFragment");
        }
        setContentView(R.layout.activity_setup);
        // SYSTEM_UI_FLAG_VISIBLE clears any system UI hiding flags, so the status and navigation
        // bars show during setup.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        toolbar = findViewById(R.id.toolbar);
        // Any exception from this lookup is ignored, leaving loadingAnimation unchanged.
        try {
            loadingAnimation = (LottieAnimationView) toolbar.findViewById(R.id.menu_loading_anim);
        } catch (Exception ignored) {
        }
        setSupportActionBar(toolbar);
        Bundle extras = getIntent().getExtras();
        // The extras can only turn isReset on. A "mode" other than "reset" keeps the restored
        // value.
        if (extras != null &&
                extras.get("mode") != null &&
                extras.get("mode").equals("reset")) {
            isReset = true;
        }
        if (extras != null &&
                extras.get("setupModel") != null) {
            // Example: "InvidyoCam" is index 0 and gives 1, "INV300" gives 2, "INV310" gives 3,
            // and an unknown name gives -1 + 1 = 0. The extra must be a String, because the cast
            // throws otherwise.
            modelType = java.util.Arrays.asList("InvidyoCam", "INV300", "INV310").indexOf((String) extras.get("setupModel")) + 1;
        }

        // 0 means the model was missing or unknown, and it defaults to 2, the same value "INV300"
        // gives.
        if (modelType == 0) {
            modelType = 2;
        }

        // Both saved state and existing fragments are needed to skip the choice. A recreation with
        // no fragments must still pick a first screen.
        if (savedInstanceState != null && !getSupportFragmentManager().getFragments().isEmpty()) {
            // A recreated activity keeps its restored screens and currentFragmentTag.
        } else if (isLocationEnabled()) {
            if (isReset) {
                this.showWifiFragment("");
            } else {
                this.showNameFragment();
            }
        } else {
            // With location off the location screen is added, unless a LocationSetupFragment is
            // already first in the manager's list.
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getFragments().size() == 0 ||
                    !(fragmentManager.getFragments().get(0) instanceof LocationSetupFragment)) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                locationFragment = new LocationSetupFragment();
                BaseFragment.pendingAnimation = 3;
                for (Fragment fragment : fragmentManager.getFragments()) {
                    fragmentTransaction.hide(fragment);
                }
                fragmentTransaction.add(R.id.content, locationFragment, "setup_location");
                currentFragmentTag = "setup_location";
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        setupMenuListeners();

        this.camTitleText = findViewById(R.id.cam_title_text);

        // The support entry calls trackEvent with "SetupSupportClick" and then opens the Zendesk
        // request list on top of this activity.
        findViewById(R.id.support_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                trackEvent("SetupSupportClick", null);

                RequestListActivity.builder().show(SetupActivity.this);
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();

        // unregisterReceiver throws when the receiver is not registered, so a pause without a
        // matching registration is ignored here. The field itself is left set.
        if (connectivityReceiver != null) {
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same five keys as onCreate. It runs after onStart, so it writes over the
        // values onCreate set with the same saved ones.
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            qrData = savedInstanceState.getString("qrData");
            qrData2 = savedInstanceState.getString("qrData2");
            setupKey = savedInstanceState.getString("setupKey");
            isReset = savedInstanceState.getBoolean("isReset");
            currentFragmentTag = savedInstanceState.getString("currentFragment");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // modelType is not saved, because onCreate computes it again from the intent extras on
        // every creation.
        super.onSaveInstanceState(outState);
        if (null != outState) {
            outState.putString("qrData", qrData);
            outState.putString("qrData2", qrData2);
            outState.putString("setupKey", setupKey);
            outState.putBoolean("isReset", isReset);
            outState.putString("currentFragment", currentFragmentTag);
        }
    }

    /**
     * Any broadcast it receives reloads the Wi-Fi list of the current wifiFragment with false.
     * Before a Wi-Fi step exists it does nothing, and a LoadException is dropped so it never
     * escapes onReceive.
     */
    public final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                if (wifiFragment != null) {
                    wifiFragment.loadWifiList(false);
                }
            } catch (LoadException ignored) {
            }
        }
    }

    // Steps back to the previous setup screen
    public final Runnable fragmentSwitchTask = new Runnable() {
        @Override
        public final void run() {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Screens with no predecessor end the activity: no tag, location, choose_cam, name,
            // and Wi-Fi in reset mode. Every other tag steps back one screen.
            if (currentFragmentTag != null && !currentFragmentTag.equals("setup_location")
                    && !currentFragmentTag.equals("setup_choose_cam")
                    && !currentFragmentTag.equals("setup_name")
                    && (!currentFragmentTag.equals("setup_wifi") || !isReset)) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Walked backwards, the chain is name, wifi, power, qr_info, qr, status for a new
                // setup, and wifi, reset, qr_info, qr, status in reset mode. The target fragment
                // must still exist under its tag, because show gets the lookup result directly.
                if (currentFragmentTag.equals("setup_wifi") && !isReset) {
                    BaseFragment previousFragment = (BaseFragment) fragmentManager.findFragmentByTag("setup_name");
                    BaseFragment.pendingAnimation = 4;
                    for (Fragment fragment : fragmentManager.getFragments()) {
                        fragmentTransaction.hide(fragment);
                    }
                    fragmentTransaction.show(previousFragment);
                    currentFragmentTag = "setup_name";
                } else if (currentFragmentTag.equals("setup_reset")) {
                    BaseFragment previousFragment = (BaseFragment) fragmentManager.findFragmentByTag("setup_wifi");
                    BaseFragment.pendingAnimation = 4;
                    for (Fragment fragment : fragmentManager.getFragments()) {
                        fragmentTransaction.hide(fragment);
                    }
                    fragmentTransaction.show(previousFragment);
                    currentFragmentTag = "setup_wifi";
                } else if (currentFragmentTag.equals("setup_power")) {
                    BaseFragment previousFragment = (BaseFragment) fragmentManager.findFragmentByTag("setup_wifi");
                    BaseFragment.pendingAnimation = 4;
                    for (Fragment fragment : fragmentManager.getFragments()) {
                        fragmentTransaction.hide(fragment);
                    }
                    fragmentTransaction.show(previousFragment);
                    currentFragmentTag = "setup_wifi";
                } else if (currentFragmentTag.equals("setup_qr_info")) {
                    // qr_info has two predecessors, and isReset chooses between them.
                    if (isReset) {
                        BaseFragment previousFragment = (BaseFragment) fragmentManager.findFragmentByTag("setup_reset");
                        BaseFragment.pendingAnimation = 4;
                        for (Fragment fragment : fragmentManager.getFragments()) {
                            fragmentTransaction.hide(fragment);
                        }
                        fragmentTransaction.show(previousFragment);
                        currentFragmentTag = "setup_reset";
                    } else {
                        BaseFragment previousFragment = (BaseFragment) fragmentManager.findFragmentByTag("setup_power");
                        BaseFragment.pendingAnimation = 4;
                        for (Fragment fragment : fragmentManager.getFragments()) {
                            fragmentTransaction.hide(fragment);
                        }
                        fragmentTransaction.show(previousFragment);
                        currentFragmentTag = "setup_power";
                    }
                } else if (currentFragmentTag.equals("setup_qr")) {
                    BaseFragment previousFragment = (BaseFragment) fragmentManager.findFragmentByTag("setup_qr_info");
                    for (Fragment fragment : fragmentManager.getFragments()) {
                        fragmentTransaction.hide(fragment);
                    }
                    BaseFragment.pendingAnimation = 4;
                    fragmentTransaction.show(previousFragment);
                    currentFragmentTag = "setup_qr_info";
                } else if (currentFragmentTag.equals("setup_status")) {
                    SetupQrFragment previousQrFragment = (SetupQrFragment) fragmentManager.findFragmentByTag("setup_qr");
                    for (Fragment fragment : fragmentManager.getFragments()) {
                        fragmentTransaction.hide(fragment);
                    }
                    BaseFragment.pendingAnimation = 4;
                    fragmentTransaction.show(previousQrFragment);
                    // Leaving the status screen also calls showQrCode on the QR fragment that
                    // comes back into view.
                    previousQrFragment.showQrCode();
                    currentFragmentTag = "setup_qr";
                }
                // A tag that matches none of the branches commits an empty transaction and leaves
                // the screen as it is.
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                finish();
            }
        }
    };
}
