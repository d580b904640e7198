/*
 * Drives the two-step camera wifi setup screen: step 1 lists nearby networks as radio buttons
 * built from wifi scan results, and step 2 slides in a password field for the chosen network. The
 * step field is shared state, read by the lifecycle methods and advanced by WifiNextClickListener;
 * it survives recreation through the instance state bundle under "step". refreshWifiList rebuilds
 * the radio group from current scan results, or starts a new scan or returns early.
 * getSelectedNetworkIndex maps the checked radio back to a position in wifiNetworks, because both
 * are filled in the same loop in the same order.
 */
package setup;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.api.LoadException;
import app.model.WifiNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;

public class WifiSetupFragment extends SetupBaseFragment {

    public TextView passwordInfo1;
    public TextView passwordInfo2;
    public TextInputEditText passwordInput;
    public ConstraintLayout wifiNameContainer;
    public ConstraintLayout wifiPasswordContainer;

    public Button nextButton;
    public RadioGroup wifiListGroup;
    public LottieAnimationView refreshLoader;
    public Button refreshButton;

    /**
     * Replaced by a new list on every full refresh; positions match the children of wifiListGroup.
     */
    public ArrayList<WifiNetwork> wifiNetworks = new ArrayList<>();
    // 1 shows the network list, 2 shows the password entry
    public int step = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the activity to portrait, so rotation does not recreate the screen while setup
        // runs.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (null != savedInstanceState) {
            // Restores the step so onCreateView can place the containers for the page the user was
            // on; it defaults to 1.
            step = savedInstanceState.getInt("step", 1);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setup_wifi_v2, container, false);
        wifiListGroup = rootView.findViewById(R.id.wifi_list_radio_group);
        refreshLoader = rootView.findViewById(R.id.refresh_wifi_loader);
        nextButton = rootView.findViewById(R.id.next_button);
        passwordInput = rootView.findViewById(R.id.wireless_password_text);
        wifiNameContainer = rootView.findViewById(R.id.wifi_name_container);
        wifiPasswordContainer = rootView.findViewById(R.id.wifi_password_container);
        refreshButton = rootView.findViewById(R.id.refresh_wifi_list);
        passwordInfo1 = rootView.findViewById(R.id.password_info_1);
        passwordInfo2 = rootView.findViewById(R.id.password_info_2);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiListGroup.setVisibility(View.INVISIBLE);
                try {
                    // The LoadException is swallowed, so a failed refresh leaves the screen as it
                    // is.
                    refreshWifiList(true);
                } catch (LoadException ignored) {
                }
            }
        });
        nextButton.setOnClickListener(new WifiNextClickListener(this));

        // Places the two containers side by side without animation: step 1 keeps the password
        // container one screen width to the right, and step 2 keeps the list one screen width to
        // the left.
        if (step == 1) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            wifiNameContainer.setTranslationX(0);
            wifiPasswordContainer.setTranslationX(((BaseActivity) getActivity()).getScreenWidth());
        } else if (step == 2) {
            wifiNameContainer.setTranslationX(((BaseActivity) getActivity()).getScreenWidth() * -1);
            wifiPasswordContainer.setTranslationX(0);
        }

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key acts like pressing next, but only when the button is enabled;
                // returning false otherwise leaves the key to default handling.
                if(EditorInfo.IME_ACTION_DONE == actionId) {
                    if(nextButton.isEnabled()) {
                        nextButton.performClick();
                        return true;
                    }
                }

                return false;
            }
        });
        clearSubtitle();
        // This sets the camera_wifi title, while onResume and onHiddenChanged later set
        // wifi_information when the fragment is visible.
        if (!isHidden()) {
            ((SetupV2Activity) getActivity()).setTitle(getResources().getString(R.string.camera_wifi));
        }
        return rootView;
    }

    @Override
    public final boolean isSetupPage() {
        return true;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on becoming visible are the title and progress restored for the current step.
        if (!hidden) {
            getSetupActivity().setTitle(getResources().getString(R.string.wifi_information));
            getSetupActivity().setProgressForFragment(step, "setup_wifi");
            getSetupActivity().updateKeyboardLayout();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!isHidden()) {
            getSetupActivity().setTitle(getResources().getString(R.string.wifi_information));
            getSetupActivity().setProgressForFragment(step, "setup_wifi");
            // The scan list is only refreshed on the list page, so coming back to the password
            // page keeps the current list and selection.
            if (step == 1) {
                try {
                    refreshWifiList(false);
                } catch (LoadException ignored) {
                }
            }

            try {
                // With no radio checked, the index is -1 and the get call throws; the catch leaves
                // the hints as they were.
                if (wifiNetworks.size() > 0) {
                    TextInputLayout wifiPasswordWrapper = rootView.findViewById(R.id.wirelessPasswordWrapper);
                    wifiPasswordWrapper.setHint(getResources().getString(R.string.wifi_select_text, wifiNetworks.get(getSelectedNetworkIndex()).scanResult.SSID));
                    passwordInfo1.setText(getResources().getString(R.string.password_info_1, getSetupActivity().cameraName));
                    passwordInfo2.setText(wifiNetworks.get(getSelectedNetworkIndex()).scanResult.SSID);
                }
            } catch (Exception ex) {
            }

            try {
                // The keyboard mode is only changed when the activity's current fragment tag is
                // this page: hidden for the list, resized and shown for the password field.
                if ("setup_wifi".equals(getInvidyoActivity().currentFragmentTag)) {
                    if (step == 1) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    } else {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(passwordInput, 0);
                    }
                }
            } catch (LoadException ignored) {
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            // Pairs with onCreate, which reads "step" back with a default of 1.
            outState.putInt("step", step);
        }
    }

    /**
     * Returns the position of the first checked child, or -1 when none is checked or the group is
     * empty. Each child is cast to RadioButton, so the group must only hold radio buttons.
     */
    public final int getSelectedNetworkIndex() {
        for (int i = 0; i < wifiListGroup.getChildCount(); i++) {
            if (((RadioButton) wifiListGroup.getChildAt(i)).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    public final void refreshWifiList(boolean force) throws LoadException {
        // Without location services or the location permission, scan results are unavailable. It
        // returns early with the list shown, and the loader stays as it is.
        if (!((SetupV2Activity) getHostActivity()).isLocationEnabled()) {
            wifiListGroup.setVisibility(View.VISIBLE);
            return;
        }

        // From Android 10 (Q) the fine location permission is checked, and before that the coarse
        // one.
        if (ContextCompat.checkSelfPermission(getActivity(), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? Manifest.permission.ACCESS_FINE_LOCATION
                : Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            wifiListGroup.setVisibility(View.VISIBLE);
            return;
        }

        refreshLoader.setVisibility(View.VISIBLE);
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Takes the results of the last scan; no new scan is run on this path.
        List<ScanResult> wifiScanResultList = wifiManager.getScanResults();

        // A new scan is started when forced, or when wifi is off and there are no cached results.
        // For example, wifi on with an empty result list and force false goes on and builds an
        // empty radio group.
        if ((!wifiManager.isWifiEnabled() && (wifiScanResultList == null || wifiScanResultList.isEmpty())) || force) {
            SetupV2Activity activity = ((SetupV2Activity) getActivity());
            // The receiver is registered for scan-results broadcasts before the scan starts, and
            // its reference is kept on the activity.
            activity.wifiStateReceiver = ((SetupV2Activity) getActivity()).new WifiStateReceiver();
            activity.registerReceiver(activity.wifiStateReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            WifiManager wManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // Wifi is switched on if needed before the scan is requested.
            if (!wManager.isWifiEnabled()) {
                wManager.setWifiEnabled(true);
            }
            wManager.startScan();
            // Returns with the loader visible and the current list and radio group unchanged.
            return;
        }
        wifiNetworks = new ArrayList<>();
        for (ScanResult scanResult : wifiScanResultList) {
            wifiNetworks.add(new WifiNetwork(scanResult));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // List.sort exists only from API 24 (N); on older releases the scan order is kept.
            wifiNetworks.sort(new ScanLevelComparator());
        }

        String ssid = ((WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
        if (null != ssid) {
            // getSSID wraps the connected network's name in double quotes, which are stripped here
            // so it can be compared with scan SSIDs.
            ssid = ssid.replace("\"", "");
        }

        // Move the currently connected network to the top of the list
        if (null != ssid) {
            int index = 0;
            Iterator<WifiNetwork> iterator = wifiNetworks.iterator();
            while (iterator.hasNext()) {
                WifiNetwork wifiNetwork = iterator.next();
                if (wifiNetwork.scanResult.SSID.equals(ssid)) {
                    // Only the first network with a matching SSID is used. index stays 0 when none
                    // matches, so the swap is skipped.
                    index = wifiNetworks.indexOf(wifiNetwork);
                    break;
                }
            }

            if (index > 0) {
                // This is a swap, not a move: with [A, B, C] and C connected, the list becomes [C,
                // B, A].
                Collections.swap(wifiNetworks, 0, index);
            }
        }

        ArrayList<WifiNetwork> networkList = new ArrayList<>();
        wifiListGroup.clearCheck();
        // The old radio buttons are removed so the children line up again with the new
        // wifiNetworks.
        wifiListGroup.removeAllViews();
        for (WifiNetwork network : wifiNetworks) {
            String label;
            // A null or blank SSID shows the no_ssid text instead, and 5 GHz networks get a
            // "(5GHz)" suffix either way.
            if (network.scanResult.SSID == null || network.scanResult.SSID.trim().equals("")) {
                label = getResources().getString(R.string.no_ssid) + (network.is5GHz() ? "(5GHz)" : "");
            } else {
                label = network.scanResult.SSID + (network.is5GHz() ? "(5GHz)" : "");
            }
            AppCompatRadioButton newRadio = new AppCompatRadioButton(getActivity(), null);
            newRadio.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_small), getResources().getDimensionPixelSize(R.dimen.margin_small), 0, getResources().getDimensionPixelSize(R.dimen.margin_small));
            newRadio.setText(label);
            newRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, InvidyoApplication.instance.getResources().getDimension(R.dimen.large_text_3));
            newRadio.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button));
            newRadio.setId(networkList.indexOf(network));
            // 5 GHz networks stay selectable but use the disabled text color.
            if (network.is5GHz()) {
                newRadio.setTextColor(getResources().getColor(R.color.v2_disabled_text));
            } else {
                newRadio.setTextColor(getResources().getColor(R.color.text_color_1));
            }
            wifiListGroup.addView(newRadio);
        }

        if (wifiListGroup.getChildCount() > 0) {
            // The first entry (the connected network if found, otherwise the strongest on API 24+)
            // is preselected, so next works without a tap; an empty list leaves nothing checked.
            wifiListGroup.check(wifiListGroup.getChildAt(0).getId());
        }
        refreshLoader.setVisibility(View.GONE);
        wifiListGroup.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.radio_group_scroll).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The difference is the scroll view height minus its content height. For example,
                // 400 px minus 600 px is -200, so the scrollbar is enabled and made non-fading to
                // show that more entries exist.
                int difference = rootView.findViewById(R.id.radio_group_scroll).getMeasuredHeight() - ((ScrollView) rootView.findViewById(R.id.radio_group_scroll)).getChildAt(0).getHeight();
                if (difference < 0) {
                    rootView.findViewById(R.id.radio_group_scroll).setVerticalScrollBarEnabled(true);
                    rootView.findViewById(R.id.radio_group_scroll).setScrollbarFadingEnabled(false);
                } else {
                    rootView.findViewById(R.id.radio_group_scroll).setVerticalScrollBarEnabled(false);
                    rootView.findViewById(R.id.radio_group_scroll).setScrollbarFadingEnabled(true);
                }
            }
        });
        wifiNameContainer.postInvalidate();
    }
}
