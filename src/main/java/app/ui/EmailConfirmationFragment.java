/*
 * Shows the stored username on an email-confirmation screen, offers a button that opens a mail
 * app, and on continue decides on a worker thread how SetupV2Activity is opened. The continue path
 * first asks the API for devices shared with the user. When there are any, it also fetches the
 * stream list, and whether that list is empty picks between a plain setup launch and one carrying
 * the showSharingInvites extra. Every branch, load failures included, starts SetupV2Activity.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.api.InvidyoApi;
import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;

public class EmailConfirmationFragment extends BaseFragment {

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_email_confirmation_v2, container, false);

        TextView emailInfoText = this.rootView.findViewById(R.id.email_info_2);
        emailInfoText.setText(InvidyoApplication.getUsername());

        this.rootView.findViewById(R.id.inbox_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_MAIN with CATEGORY_APP_EMAIL opens an email app's main screen rather than
                // a compose form, and NEW_TASK starts it in its own task.
                Intent mailIntent = new Intent(Intent.ACTION_MAIN);
                mailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
                mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivity().startActivity(mailIntent);
            }
        });

        // The listener keeps this fragment so that its runnable can reach the activity and the API
        // from the worker thread.
        this.rootView.findViewById(R.id.continue_button).setOnClickListener(new ContinueClickListener(this));

        return this.rootView;
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public final class ContinueClickListener implements View.OnClickListener {
        public final EmailConfirmationFragment fragment;

        public ContinueClickListener(EmailConfirmationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            // Each tap starts its own thread, so the API calls in SetupCheckRunnable run off the
            // UI thread.
            Thread continueProcess = new Thread(new SetupCheckRunnable(this));
            continueProcess.start();
        }

        public final class SetupCheckRunnable implements Runnable {
            public final ContinueClickListener listener;

            public SetupCheckRunnable(ContinueClickListener listener) {
                this.listener = listener;
            }

            @Override
            public final void run() {
                ArrayList sharedDevices;

                try {
                    sharedDevices = InvidyoApi.getSharedWithMe(listener.fragment.getInvidyoActivity());
                } catch (LoadException ex) {
                    // If the shared-devices request fails, setup opens without finishing this
                    // activity, and the stream list is never fetched. CLEAR_TOP brings an existing
                    // SetupV2Activity forward and drops the activities above it, and NO_ANIMATION
                    // skips the transition.
                    listener.fragment.startActivity((new Intent(listener.fragment.getActivity(), SetupV2Activity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));

                    return;
                }

                try {
                    // A null or empty shared list counts as no shares. It goes straight to plain
                    // setup and finishes this activity.
                    if (sharedDevices != null && sharedDevices.size() > 0) {
                        // The five false flags go to getStreamList unchanged. Only whether the
                        // returned list is empty matters here.
                        ArrayList streams = InvidyoApi.getStreamList(false, false, false, false, false, listener.fragment.getInvidyoActivity());
                        if (streams.size() != 0) {
                            listener.fragment.startActivity((new Intent(listener.fragment.getActivity(), SetupV2Activity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            listener.fragment.getActivity().finish();
                        } else {
                            // Shares exist but there are no streams, so setup is started from the
                            // host activity with showSharingInvites set to true. This branch does
                            // not finish the current activity.
                            Intent intent = new Intent(listener.fragment.getInvidyoActivity(), SetupV2Activity.class);
                            intent.putExtra("showSharingInvites", true);
                            listener.fragment.getInvidyoActivity().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        }
                    } else {
                        listener.fragment.startActivity((new Intent(listener.fragment.getActivity(), SetupV2Activity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        listener.fragment.getActivity().finish();
                    }
                } catch (LoadException ex) {
                    // A failure from either call in this block opens plain setup without finishing
                    // the activity.
                    listener.fragment.startActivity((new Intent(listener.fragment.getActivity(), SetupV2Activity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                }
            }
        }
    }
}
