/*
 * Drives the Next button of the Wi-Fi setup fragment through its two steps, reading and writing
 * the fragment's public fields directly. At step 1 it checks that the picker position points into
 * scanResults. It then either asks for confirmation on a 5 GHz network or slides to the password
 * panel and sets step to 2. At step 2 it builds the two QR strings on the host SetupActivity from
 * the user id, camera name, selected network and password. Then it opens the reset or power
 * fragment and hides the keyboard.
 */
package app.setup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.api.LoadException;
import app.model.WifiNetwork;

import java.net.URLEncoder;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import app.auth.SetupActivity;

public final class NextClickListener implements View.OnClickListener {
    public final WifiSetupFragment fragment;

    public NextClickListener(WifiSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.step == 1) {

            // The picker position indexes scanResults directly because loadWifiList builds both in
            // the same order; -1 and a position past the end stop with the same message.
            if (fragment.networkPicker.getCurrentItemPosition() == -1) {
                Toast.makeText(InvidyoApplication.instance, fragment.getResources().getString(R.string.select_wifi_to_continue), Toast.LENGTH_LONG).show();
                return;
            }

            if (fragment.networkPicker.getCurrentItemPosition() >= fragment.scanResults.size()) {
                Toast.makeText(InvidyoApplication.instance, fragment.getResources().getString(R.string.select_wifi_to_continue), Toast.LENGTH_LONG).show();
                return;
            }

            // A 5 GHz choice stops here, and the move to step 2 happens only if the user presses
            // the positive button (-1 is BUTTON_POSITIVE, -2 BUTTON_NEGATIVE).
            if (fragment.scanResults.get(fragment.networkPicker.getCurrentItemPosition()).is5GHz()) {
                AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                        .create();
                dialog.setMessage(view.getResources().getString(R.string.five_g_sure_string));
                dialog.setButton(
                        -1,
                        view.getResources().getString(R.string.select_network),
                        new FiveGConfirmListener(this)
                );
                dialog.setButton(
                        -2,
                        view.getResources().getString(R.string.cancel),
                        new CancelClickListener());

                dialog.show();
                return;
            }

            fragment.nameContainer.animate().translationX(-1 * ((BaseActivity) fragment.getActivity()).getScreenWidth()).start();
            fragment.passwordContainer.animate().translationX(0).start();

            if (fragment.scanResults.size() > 0) {
                final TextView text = fragment.rootView.findViewById(R.id.wifi_text_3);
                text.setText(fragment.getResources().getString(R.string.wifi_select_text, fragment.scanResults.get(fragment.networkPicker.getCurrentItemPosition()).scanResult.SSID));
            }

            // A LoadException from the host lookup is ignored, so step still advances.
            try {
                fragment.getHostActivity().runOnUiThread(new ShowKeyboardRunnable(this));
            } catch (LoadException ignored) {
            }

            fragment.step = 2;
        } else if (fragment.step == 2) {
            // Only -1 is checked here; an out-of-range position throws inside the try and ends in
            // the same message.
            if (fragment.networkPicker.getCurrentItemPosition() == -1) {
                Toast.makeText(InvidyoApplication.instance, fragment.getResources().getString(R.string.select_wifi_to_continue), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // For SSID Home with capabilities [WPA2-PSK-CCMP][ESS] and password "a b", qrData2
                // becomes |Home|-1|0|3|1|-1|Home|a%20b. That is the raw SSID, the security index,
                // the cipher index (1 whenever CCMP appears), then the encoded SSID and the
                // encoded password.
                WifiNetwork network = fragment.scanResults.get(fragment.networkPicker.getCurrentItemPosition());
                // URLEncoder turns spaces into + and a literal + into %2B, so the replaceAll
                // rewrites only spaces; a camera name of Living Room gives
                // false:<userId>:Living%20Room: in qrData.
                String ids = InvidyoApplication.userId;
                ((SetupActivity) fragment.getActivity()).qrData = "false:" + ids + ":" + URLEncoder.encode(fragment.cameraName, "UTF-8").replaceAll("\\+", "%20") + ":";
                ((SetupActivity) fragment.getActivity()).qrData2 = "|" + network.scanResult.SSID + "|" + "-1|0|" +
                        getSecurityInt(network.scanResult.capabilities) +
                        "|" +
                        (network.scanResult.capabilities.contains("CCMP") ? 1 : getCipherInt(network.scanResult.capabilities)) +
                        "|" +
                        "-1|" +
                        URLEncoder.encode(((WifiNetwork) fragment.scanResults.get(fragment.networkPicker.getCurrentItemPosition())).scanResult.SSID, "UTF-8").replaceAll("\\+", "%20") +
                        "|" +
                        URLEncoder.encode(fragment.passwordText.getText().toString(), "UTF-8").replaceAll("\\+", "%20");
                // Both qrData fields are set before either fragment is shown. Any exception here
                // skips navigation and shows a message.
                if (((SetupActivity) fragment.getActivity()).isReset) {
                    ((SetupActivity) fragment.getActivity()).showResetFragment();
                } else {
                    ((SetupActivity) fragment.getActivity()).showPowerFragment();
                }
                InputMethodManager keyboard = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                Toast.makeText(InvidyoApplication.instance, fragment.getResources().getString(R.string.select_wifi_to_continue), Toast.LENGTH_LONG).show();
            }
        }
    }

    // Index of the last listed security mode found in the capabilities, 0 if none is found
    private static int getSecurityInt(String capabilities) {
        String[] modes = {"None", "WEP", "WPA-PSK", "WPA2-PSK", "EAP"};
        // Searching from the end lets later modes win: [WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS] contains
        // both and returns 3 rather than 2.
        for (int i = modes.length - 1; i >= 0; i--) {
            if (capabilities.contains(modes[i])) {
                return i;
            }
        }
        // An open network such as [ESS] lands here and gets the same 0 as None.
        return 0;
    }

    // Index of the last listed cipher found in the capabilities, -1 if none is found
    private static int getCipherInt(String capabilities) {
        String[] ciphers = {"TKIP", "AES"};
        // For [WPA-PSK-TKIP][ESS] this returns 0; the caller only uses it when CCMP is absent.
        for (int i = ciphers.length - 1; i >= 0; i--) {
            if (capabilities.contains(ciphers[i])) {
                return i;
            }
        }
        return -1;
    }
}
