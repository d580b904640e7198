/*
 * Setup step that asks the user to turn on location services before naming the camera. The button
 * opens the system location settings screen. When the user returns, onResume checks
 * SetupActivity.isLocationEnabled(); if it is on, the setup moves to the name step after a short
 * delay. An illustration is chosen from the activity's modelType. It is loaded with Picasso into
 * the setup_room image.
 */
package app.setup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.api.LoadException;
import app.auth.SetupActivity;

import com.squareup.picasso.Picasso;

import tr.com.obbetec.invidyo.R;

import util.FlagUtils;

public class LocationSetupFragment extends SetupBaseFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setup steps are laid out for portrait only, so each fragment locks the orientation
        // as it is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setup_location, container, false);
        resetTitle();

        Button gotoLocationButton = rootView.findViewById(R.id.goto_location_button);
        gotoLocationButton.setOnClickListener(new LocationButtonListener());

        try {
            // The standard room picture is used when FlagUtils.matches(1, modelType) holds; any
            // other model type gets the inv300 picture.
            if (FlagUtils.matches(1, ((SetupActivity) getHostActivity()).modelType)) {
                Picasso.get().load(R.drawable.setup_room).into((ImageView) rootView.findViewById(R.id.setup_room), null);
            } else {
                Picasso.get().load(R.drawable.setup_room_inv300).into((ImageView) rootView.findViewById(R.id.setup_room), null);
            }
        } catch (LoadException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private class LocationButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Tracking is best effort: a LoadException is swallowed so the settings screen
                // still opens.
                getInvidyoActivity().trackEvent("LocationSettingsClickForSetup", null);
            } catch (LoadException ignored) {
            }
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This runs on first display and again each time the user comes back from the settings
        // screen. If location is still off, nothing happens and the user stays on this step.
        if (((SetupActivity) getActivity()).isLocationEnabled()) {
            // The 500 ms delay uses the shared handler and comes before the switch to the name
            // fragment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((SetupActivity) getHostActivity()).showNameFragment();
                    } catch (LoadException ignored) {
                    }
                }
            }, 500);
        }
    }
}
