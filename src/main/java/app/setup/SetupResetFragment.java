/*
 * Shows the camera reset step of setup. Its illustration and info text are picked by model type.
 * The back button is handled by the host activity, and the next button asks SetupActivity to show
 * the QR instruction screen.
 */
package app.setup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.api.LoadException;
import app.auth.SetupActivity;

import util.FlagUtils;

import tr.com.obbetec.invidyo.R;

public class SetupResetFragment extends SetupBaseFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setup_reset, container, false);

        RelativeLayout nextButton = (RelativeLayout) rootView.findViewById(R.id.setup_next_button);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SetupActivity) getActivity()).showQrInfoFragment();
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

        try {
            // When hasFlag(1, modelType) is false, both the image and the reset info text switch
            // to their inv300 variants; when true, the layout's own info text is kept.
            if (FlagUtils.hasFlag(1, ((SetupActivity) getHostActivity()).modelType)) {
                Picasso.get().load(R.drawable.setup_cam_reset).into((ImageView) rootView.findViewById(R.id.setup_cam_reset), null);
            } else {
                Picasso.get().load(R.drawable.setup_cam_reset_inv300).into((ImageView) rootView.findViewById(R.id.setup_cam_reset), null);
                TextView setupResetInfo = (TextView) rootView.findViewById(R.id.setup_reset_info);
                setupResetInfo.setText(R.string.setup_reset_info_inv300);
            }
        } catch (LoadException le) {
            // On LoadException from getHostActivity neither the image nor the text is changed; the
            // trace is printed and the view is still returned.
            le.printStackTrace();
        }

        resetTitle();

        return rootView;
    }
}
