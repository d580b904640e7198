/*
 * Handles the next button of the wifi setup screen in two stages, keyed on the fragment's step. In
 * step 1 it checks the radio selection and, when the chosen network is 5 GHz, asks for
 * confirmation through FiveGConfirmListener; otherwise it slides to the password view and sets
 * step to 2. In step 2 it builds two separated strings from the user id, camera name, network
 * security and password. It stores them on the hosting SetupV2Activity as qrData and qrData2 and
 * then shows the power fragment.
 */
package setup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import app.api.ApiConstants;
import app.model.WifiNetwork;

import java.net.URLEncoder;
import java.util.UUID;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;

/**
 * Click listener of the next button of the wifi setup page
 */
public final class WifiNextClickListener implements android.view.View.OnClickListener {

    /**
     *  The setup fragment
     */
    public final WifiSetupFragment fragment;

    /**
     Default constructor
     @param setupFragment the related setup fragment
     */
    public WifiNextClickListener(WifiSetupFragment setupFragment) {
        this.fragment = setupFragment;
    }

    @Override
    public final void onClick(View v) {
            if (fragment.step == 1) {
                // -1 means no radio button is checked.
                if (fragment.getSelectedNetworkIndex() == -1) {
                    Toast.makeText(InvidyoApplication.instance, fragment.getResources().getString(R.string.select_wifi_to_continue), Toast.LENGTH_LONG).show();
                 } else if (fragment.getSelectedNetworkIndex() >= fragment.wifiNetworks.size()) {
                    // An index past the end can occur when the radio group and wifiNetworks are
                    // out of step; it gets the same message as no selection.
                    Toast.makeText(InvidyoApplication.instance, fragment.getResources().getString(R.string.select_wifi_to_continue), Toast.LENGTH_LONG).show();
                } else if (fragment.wifiNetworks.get(fragment.getSelectedNetworkIndex()).is5GHz()) {
                    // A 5 GHz choice is not rejected. The positive button hands off to
                    // FiveGConfirmListener, which repeats the transition in the else branch, and
                    // the negative button just closes the dialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
                    alertDialog.setMessage(v.getResources().getString(R.string.five_g_sure_string));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, v.getResources().getString(R.string.select_network),
                            new FiveGConfirmListener(this));
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, v.getResources().getString(R.string.cancel),
                            new CancelClickListener());
                    alertDialog.show();
                } else {
                    // Same transition as FiveGConfirmListener: list out to the left, password
                    // container in, hints filled from the selected network, then step 2.
                    fragment.wifiNameContainer.animate().translationX(((BaseActivity) fragment.getActivity()).getScreenWidth() * -1).start();
                    fragment.wifiPasswordContainer.animate().translationX(0).start();
                    if (fragment.wifiNetworks.size() > 0) {
                        TextInputLayout wifiPasswordWrapper = fragment.rootView.findViewById(R.id.wirelessPasswordWrapper);
                        wifiPasswordWrapper.setHint(fragment.getResources().getString(R.string.wifi_select_text, fragment.wifiNetworks.get(fragment.getSelectedNetworkIndex()).scanResult.SSID));
                        fragment.passwordInfo1.setText(fragment.getResources().getString(R.string.password_info_1, fragment.getSetupActivity().cameraName));
                        fragment.passwordInfo2.setText(fragment.wifiNetworks.get(fragment.getSelectedNetworkIndex()).scanResult.SSID);
                    }
                    fragment.step = 2;
                    fragment.getSetupActivity().setProgressForFragment(fragment.step, "setup_wifi");
                    fragment.updateButtons();
                }
            } else if (fragment.step == 2) {
                // Step 2 only rejects -1 here; any other bad index throws inside the try and ends
                // in the catch below.
                if (fragment.getSelectedNetworkIndex() == -1) {
                    Toast.makeText(InvidyoApplication.instance, fragment.getResources().getString(R.string.select_wifi_to_continue), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        WifiNetwork selectedNetwork = fragment.wifiNetworks.get(fragment.getSelectedNetworkIndex());
                        ((SetupV2Activity) fragment.getActivity()).qrData = "false" + ":" + InvidyoApplication.userId + ":" + URLEncoder.encode(fragment.getSetupActivity().cameraName, "UTF-8").replaceAll("\\+", "%20") + ":";
                        // The header is "|SSID|-1|0|". It carries the raw SSID, while the SSID
                        // later in qrData2 is URL-encoded.
                        String header = "|" + selectedNetwork.scanResult.SSID + "|" + -1 + "|0|";

                        // Security type: index of the last matching entry, 0 when none matches
                        String capabilities = selectedNetwork.scanResult.capabilities;
                        String[] securityTypes = {"None", "WEP", "WPA-PSK", "WPA2-PSK", "EAP"};
                        int security = 0;
                        // Scanning from the end picks the later entry when several match. For
                        // "[WPA2-PSK-CCMP][ESS]", EAP fails, WPA2-PSK matches, and security is 3.
                        // For "[WPA-PSK-TKIP][ESS]", WPA2-PSK does not match as a substring, so
                        // security is 2.
                        for (int i = securityTypes.length - 1; i >= 0; i--) {
                            if (capabilities.contains(securityTypes[i])) {
                                security = i;
                                break;
                            }
                        }

                        // Encryption type: CCMP counts as AES, -1 when none matches
                        String[] encryptionTypes = {"TKIP", "AES"};
                        int encryption;
                        // For "[WPA-PSK-TKIP]" there is no CCMP; AES is not found and TKIP is, so
                        // encryption is 0. With "[WPA2-PSK-CCMP]" this branch is skipped and
                        // encryption is 1.
                        if (!capabilities.contains("CCMP")) {
                            encryption = -1;
                            for (int i = encryptionTypes.length - 1; i >= 0; i--) {
                                if (capabilities.contains(encryptionTypes[i])) {
                                    encryption = i;
                                    break;
                                }
                            }
                        } else {
                            encryption = 1;
                        }

                        ((SetupV2Activity) fragment.getActivity()).qrData2 = header + security + "|" + encryption + "|" + -1
                                + "|" + URLEncoder.encode(selectedNetwork.scanResult.SSID, "UTF-8").replaceAll("\\+", "%20")
                                + "|" + URLEncoder.encode(fragment.passwordInput.getText().toString(), "UTF-8").replaceAll("\\+", "%20");

                        // The measured string is qrData, then the user id again, a dash, the first
                        // 4 characters of a random UUID, and qrData2. Its size is taken as bytes
                        // in the platform default charset, so multi-byte characters in the SSID or
                        // name count for more than one.
                        int length = (((SetupV2Activity) fragment.getActivity()).qrData + InvidyoApplication.userId + "-" + UUID.randomUUID().toString().substring(0, 4) + ((SetupV2Activity) fragment.getActivity()).qrData2).getBytes().length;
                        Integer requestTimeout = ApiConstants.requestTimeout;

                        // Fall back to a short camera name when the payload exceeds 106 bytes
                        if (length <= 106) {
                            // A null temporary name means the full camera name from qrData is
                            // kept.
                            fragment.getSetupActivity().temporaryCameraName = null;
                        } else {
                            // Only qrData is rebuilt with the short name; qrData2, which carries
                            // the SSID and password, stays unchanged, so a long SSID or password
                            // can keep the payload above the limit.
                            fragment.getSetupActivity().temporaryCameraName = "Cam";
                            ((SetupV2Activity) fragment.getActivity()).qrData = "false" + ":" + InvidyoApplication.userId + ":" + URLEncoder.encode(fragment.getSetupActivity().temporaryCameraName, "UTF-8").replaceAll("\\+", "%20") + ":";
                        }
                        ((SetupV2Activity) fragment.getActivity()).showPowerFragment();
                        // The keyboard opened for the password entry is closed once the next
                        // fragment is shown.
                        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (Exception ex) {
                        // Any exception here, such as a failed cast, an encoding error or an
                        // out-of-range index, ends in the select-wifi message, and no fragment
                        // change happens.
                        Toast.makeText(InvidyoApplication.instance, fragment.getResources().getString(R.string.select_wifi_to_continue), Toast.LENGTH_LONG).show();
                    }
                }
            }
    }
}
