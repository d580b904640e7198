/*
 * First physical step of camera setup: it shows how to power the camera and offers Next, Back and
 * a troubleshooting link. Next moves to the QR info step, and Back is passed to the host activity.
 * Troubleshooting logs an event and opens help content, chosen by the device language. Image and
 * text are chosen from the activity's modelType, and the title is cleared when the view is built.
 */
package app.setup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.LoadException;
import app.auth.SetupActivity;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

import util.FlagUtils;

import zendesk.support.guide.ViewArticleActivity;

public class PowerSetupFragment extends SetupBaseFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked here, as in the other setup steps.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setup_power, container, false);
        RelativeLayout nextButton = rootView.findViewById(R.id.setup_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SetupActivity) getActivity()).showQrInfoFragment();
            }
        });

        Button backButton = rootView.findViewById(R.id.setup_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Going back is left to the host activity's own back handling.
                    getHostActivity().onBackPressed();
                } catch (LoadException ignored) {
                }
            }
        });

        View troubleshootButton = rootView.findViewById(R.id.troubleshoot_button);
        troubleshootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language check is case-insensitive. Only a Turkish default locale gets the
                // external web page; every other language opens the in-app help article.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("tr")) {
                    try {
                        // The same event name is logged on both branches, so analytics does not
                        // show which help source opened. Logging failures are ignored.
                        InvidyoApplication.logEvent("TroubleShootingFromPower", getInvidyoActivity());
                    } catch (LoadException ignored) {
                    }
                    final Uri target = Uri.parse("https://babycam.example/trtroubleshoot");
                    // ACTION_VIEW on an https Uri hands the page to whatever browser app resolves
                    // the intent.
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } else {
                    try {
                        InvidyoApplication.logEvent("TroubleShootingFromPower", getInvidyoActivity());
                    } catch (LoadException ignored) {
                    }
                    // The fixed numeric id selects the article shown by the help-center viewer,
                    // which is started from the current activity.
                    ViewArticleActivity.builder(4423238278289L).show(getActivity());
                }
                return;
            }
        });
        try {
            // When FlagUtils.matches(1, modelType) fails, both the picture and the
            // setup_power_info text are switched to the inv300 versions. The text only changes in
            // that branch.
            if (FlagUtils.matches(1, ((SetupActivity) getHostActivity()).modelType)) {
                Picasso.get().load(R.drawable.setup_cam_power).into((ImageView) rootView.findViewById(R.id.setup_cam_power), null);
            } else {
                Picasso.get().load(R.drawable.setup_cam_power_inv300).into((ImageView) rootView.findViewById(R.id.setup_cam_power), null);
                ((TextView) rootView.findViewById(R.id.setup_power_info)).setText(R.string.setup_power_info_inv300);
            }
        } catch (LoadException e) {
            e.printStackTrace();
        }

        resetTitle();
        return rootView;
    }
}
