/*
 * Runs when the user confirms a 5 GHz network in the dialog opened at step 1. It then makes the
 * same move to the password step that NextClickListener makes for other networks. It reaches the
 * fragment through nextClickListener to slide the panels, fill the network label, post the
 * keyboard runnable and set step to 2.
 */
package app.setup;

import android.content.DialogInterface;
import android.widget.TextView;

import app.api.LoadException;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class FiveGConfirmListener implements DialogInterface.OnClickListener {
    public final NextClickListener nextClickListener;

    public FiveGConfirmListener(NextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Shifting the name panel left by one screen width (e.g. -1080 on a 1080-pixel screen)
        // while the password panel returns to 0 swaps which panel is on screen.
        nextClickListener.fragment.nameContainer.animate().translationX(-1 * ((
                        BaseActivity)
                        nextClickListener.fragment.getActivity()
                ).getScreenWidth()
        )
                .start();
        nextClickListener.fragment.passwordContainer.animate()
                .translationX(0)
                .start();

        // The picker position was checked against this list before the dialog opened.
        if (nextClickListener.fragment.scanResults.size() > 0) {
            TextView text = nextClickListener.fragment.rootView.findViewById(
                    R.id.wifi_text_3);
            text.setText(nextClickListener.fragment
                    .getResources()
                    .getString(
                            R.string.wifi_select_text,
                            nextClickListener
                                    .fragment
                                    .scanResults
                                    .get(nextClickListener.fragment.networkPicker.getCurrentItemPosition())
                                    .scanResult.SSID
                    )
            );
        }

        // A LoadException from the host lookup is swallowed, so step still becomes 2 without the
        // keyboard being requested.
        try {
            nextClickListener.fragment.getHostActivity()
                    .runOnUiThread(new KeyboardAfterConfirmRunnable(this)
                    );
        } catch (LoadException ignored) {
        }

        nextClickListener.fragment.step = 2;
    }
}
