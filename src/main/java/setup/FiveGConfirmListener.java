/*
 * Positive-button handler for the 5 GHz warning dialog. It performs the same step 1 to step 2
 * transition as the non-5 GHz branch of WifiNextClickListener, and it reaches the fragment through
 * the listener that opened the dialog.
 */
package setup;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputLayout;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class FiveGConfirmListener implements android.content.DialogInterface.OnClickListener {
    /**
     The next button listener that showed the dialog
     */
    public final WifiNextClickListener listener;

    /**
     Default constructor
     @param listener the next button listener that showed the dialog
     */
    public FiveGConfirmListener(WifiNextClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Slides the network list off to the left by one screen width and brings the password
        // container to its resting position.
        listener.fragment.wifiNameContainer.animate().translationX(((BaseActivity) listener.fragment.getActivity()).getScreenWidth() * -1).start();
        listener.fragment.wifiPasswordContainer.animate().translationX(0).start();
        // The hint texts read the selected network, so they are only set when the list has
        // entries.
        if (listener.fragment.wifiNetworks.size() > 0) {
            TextInputLayout wifiPasswordWrapper = listener.fragment.rootView.findViewById(R.id.wirelessPasswordWrapper);
            wifiPasswordWrapper.setHint(listener.fragment.getResources().getString(R.string.wifi_select_text, listener.fragment.wifiNetworks.get(listener.fragment.getSelectedNetworkIndex()).scanResult.SSID));
            listener.fragment.passwordInfo1.setText(listener.fragment.getResources().getString(R.string.password_info_1, listener.fragment.getSetupActivity().cameraName));
            listener.fragment.passwordInfo2.setText(listener.fragment.wifiNetworks.get(listener.fragment.getSelectedNetworkIndex()).scanResult.SSID);
        }
        // The progress call is passed the new step value 2, so the assignment has to come first.
        listener.fragment.step = 2;
        listener.fragment.getSetupActivity().setProgressForFragment(listener.fragment.step, "setup_wifi");
        listener.fragment.updateButtons();
    }
}
