/*
 * Hosts the Wi-Fi step of camera setup: a network picker panel and a password panel side by side,
 * with step 1 or 2 telling which is on screen. loadWifiList fills scanResults and the picker in
 * the same order, so a picker position is an index into scanResults. The click listeners rely on
 * this and advance step, while handleBack returns it to 1. Lifecycle methods keep step and
 * cameraName across recreation, place the panels, reload the list on resume and match the keyboard
 * to the step. An ethernet button skips the Wi-Fi fields.
 */
package app.setup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import app.api.LoadException;
import app.model.WifiNetwork;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.utils.wheelpicker.InvidyoWheelPicker;
import app.auth.SetupActivity;

public class WifiSetupFragment extends SetupBaseFragment {
    public RelativeLayout nextButton;
    /**
     * 1 shows the network picker and 2 the password panel; onCreateView positions the panels only
     * for these two values.
     */
    public int step = 1;
    public InvidyoWheelPicker networkPicker;
    public TextInputEditText passwordText;
    public RelativeLayout nameContainer;
    public RelativeLayout passwordContainer;

    public WifiSetupFragment() {
    }

    /**
     * Here it is only assigned when restored from saved state; both the Next path and the ethernet
     * path URL-encode it into qrData.
     */
    public String cameraName;

    /**
     * Replaced by loadWifiList, and kept in the same order as the picker's entries.
     */
    public ArrayList<WifiNetwork> scanResults = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Reads the keys written by onSaveInstanceState; step falls back to 1 if missing.
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("step", 1);
            cameraName = savedInstanceState.getString("cameraNameText");
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_setup_wifi, container, false);

        networkPicker = rootView.findViewById(R.id.wireless_selection_spinner);

        nextButton = rootView.findViewById(R.id.setup_next_button);

        passwordText = rootView.findViewById(R.id.wireless_password_text);

        nameContainer = rootView.findViewById(R.id.wifi_name_container);
        passwordContainer = rootView.findViewById(R.id.wifi_password_container);

        Button refresh = rootView.findViewById(R.id.refresh_wifi_list);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing and hiding the picker before a forced rescan leaves it hidden; the
                // forced path returns before refilling it, so it stays hidden until a later
                // loadWifiList fills it.
                networkPicker.setVisibility(View.GONE);
                networkPicker.setData(new ArrayList<>());
                try {
                    loadWifiList(true);
                } catch (LoadException ignored) {
                }
            }
        });

        nextButton.setOnClickListener(new NextClickListener(this));

        Button backButton = rootView.findViewById(R.id.setup_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getHostActivity().onBackPressed();
                } catch (LoadException ignored) {
                }
            }
        });

        rootView.findViewById(R.id.ethernet_setup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds qrData the same way as the Wi-Fi path, but qrData2 is a fixed string with
                // no network or password; on an encoding exception the trace is printed and no
                // fragment is shown.
                String ids = InvidyoApplication.userId;
                try {
                    ((SetupActivity) getActivity()).qrData = "false:" + ids + ":" + URLEncoder.encode(cameraName, "UTF-8").replaceAll("\\+", "%20") + ":";
                    ((SetupActivity) getActivity()).qrData2 = "||x|x|0|x|x|x|x";                    if (((SetupActivity)getActivity()).isReset) {
                        ((SetupActivity) getActivity()).showResetFragment();
                    } else {
                        ((SetupActivity) getActivity()).showPowerFragment();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        // setTranslationX applies without animation, so a recreated view shows the restored step
        // at once; step 1 parks the password panel one screen width to the right.
        if (step == 1) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            nameContainer.setTranslationX(0);
            passwordContainer.setTranslationX(((BaseActivity) getActivity()).getScreenWidth());
        } else if (step == 2) {
            nameContainer.setTranslationX(-1 * ((BaseActivity) getActivity()).getScreenWidth());
            passwordContainer.setTranslationX(0);
        }

        // The keyboard's Done action behaves like tapping Next, which at step 2 builds the QR data
        // and moves on.
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextButton.performClick();
                    return true;
                }

                return false;
            }
        });

        resetTitle();

        ((SetupActivity) getActivity()).setCamTitle(getResources().getString(R.string.camera_wifi));

        return rootView;

    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment becomes visible again at step 2, focus returns to the password field
        // and the keyboard opens; a LoadException from the host lookup skips this.
        if (!hidden && step == 2)
            try {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        passwordText.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(passwordText, 0);
                    }
                });
            } catch (LoadException ignored) {
            }
    }

    @Override
    public final void onResume() {
        super.onResume();

        try {
            // Without force, this uses cached scan results, or starts a scan if Wi-Fi is off and
            // nothing is cached.
            loadWifiList(false);
        } catch (LoadException ignored) {
        }

        // Any failure, such as get(-1) when the picker has no selection, is swallowed and the
        // label keeps its old text.
        try {
            if (scanResults.size() > 0) {
                TextView text = rootView.findViewById(R.id.wifi_text_3);
                text.setText(getResources().getString(R.string.wifi_select_text, scanResults.get(networkPicker.getCurrentItemPosition()).scanResult.SSID));
            }
        } catch (Exception e) {
        }

        try {
            // The keyboard is adjusted only while this fragment is the host's current one: hidden
            // at step 1, shown over a resized window at step 2.
            if ("setup_wifi".equals(getInvidyoActivity().currentFragmentTag)) {
                if (step == 1) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                } else {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(passwordText, 0);
                }
            }
        } catch (LoadException ignored) {
        }

    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // These keys must match the ones read in onCreate.
            outState.putInt("step", step);
            outState.putString("cameraNameText", cameraName);
        }
    }

    /**
     * Back from step 2 slides back to step 1. Back from step 1 runs the host's back step
     * (backPressRunnable). Called by tr.com.obbetec.invidyo.activity.SetupActivity.onBackPressed.
     */
    public final void handleBack() {
        // Step 2 goes back to step 1 with the reverse slide after hiding the keyboard, and the
        // host's back step does not run.
        if (step == 2) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
            nameContainer.animate().translationX(0.0F).start();
            passwordContainer.animate().translationX(((BaseActivity) getActivity()).getScreenWidth()).start();
            step = 1;
        } else if (getActivity() != null) {
            // Runs only while attached; when detached, back from step 1 does nothing.
            getActivity().runOnUiThread(((BaseActivity) getActivity()).backPressRunnable);
        }
    }

    public final void loadWifiList(boolean force) throws LoadException {

        // Returns with the list untouched when location is off. A LoadException from the host
        // lookup propagates, and each caller shown ignores it.
        if (!((SetupActivity) getHostActivity()).isLocationEnabled())
            return;

        String permissionString = Manifest.permission.ACCESS_FINE_LOCATION;

        // API levels below 29 check coarse location and 29 and up fine location. If it is not
        // granted, the permission is requested with request code 2 and the list is left as it is.
        if (android.os.Build.VERSION.SDK_INT < 29) {
            permissionString = Manifest.permission.ACCESS_COARSE_LOCATION;
        }

        if (ContextCompat.checkSelfPermission(getActivity(), permissionString) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{permissionString}, 2);
            return;
        }

        WifiManager mainWifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = mainWifi.getScanResults();

        // A scan starts when Wi-Fi is off with nothing cached, or always when forced. This path
        // returns before reading results, so scanResults and the picker keep their old contents.
        if ((!mainWifi.isWifiEnabled() && (results == null || results.isEmpty())) || force) {

            SetupActivity setupActivity = (SetupActivity) getActivity();
            // The activity keeps the receiver so it can pick up the scan results
            setupActivity.connectivityReceiver = setupActivity.new ConnectivityReceiver();
            // The system broadcasts SCAN_RESULTS_AVAILABLE_ACTION when a scan finishes, which is
            // what the receiver waits for.
            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            setupActivity.registerReceiver(setupActivity.connectivityReceiver, filter);

            mainWifi = (WifiManager) setupActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!mainWifi.isWifiEnabled()) {
                mainWifi.setWifiEnabled(true);
            }
            mainWifi.startScan();
            return;

        }

        // A new list replaces the old one; the listeners read fragment.scanResults at click time,
        // so they see this new list.
        scanResults = new ArrayList<>();
        for (ScanResult scanResult : results) {
            scanResults.add(new WifiNetwork(scanResult));
        }

        // getSSID wraps a UTF-8 name in double quotes, so a connected network Office is reported
        // with quotes; they are stripped before comparing with scan SSIDs.
        String ssid = ((WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        if (ssid != null) {
            ssid = ssid.replace("\"", "");

            // selectedIndex stays 0 when nothing matches, so no swap happens; a match at index 3
            // swaps entries 0 and 3 and leaves the rest in place.
            int selectedIndex = 0;
            for (WifiNetwork network : scanResults) {
                if (network.scanResult.SSID.equals(ssid)) {
                    selectedIndex = scanResults.indexOf(network);
                    break;
                }
            }

            // Move the currently connected network to the top of the list
            if (selectedIndex > 0) {
                Collections.swap(scanResults, 0, selectedIndex);
            }
        }

        // One label per scan result in the same order, so picker position i names
        // scanResults.get(i); 5 GHz entries get a (5GHz) suffix and blank SSIDs use the no_ssid
        // text.
        ArrayList<String> data = new ArrayList<>();
        for (WifiNetwork r : scanResults) {
            if (r.scanResult.SSID != null && !r.scanResult.SSID.trim().equals("")) {
                data.add(r.scanResult.SSID + (r.is5GHz() ? "(5GHz)" : ""));
            } else {
                data.add(getResources().getString(R.string.no_ssid) + (r.is5GHz() ? "(5GHz)" : ""));
            }
        }

        networkPicker.setData(data);
        networkPicker.setVisibility(View.VISIBLE);

        // postInvalidate schedules a redraw of the name panel and may be called from any thread.
        nameContainer.postInvalidate();
    }

}
