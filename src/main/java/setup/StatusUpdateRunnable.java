/*
 * Applies the latest polled setup status to the status screen on the UI thread. The status is
 * matched by substring in a fixed order, and the first matching branch wins. Waiting does nothing,
 * the success cases show the success animation and route the next button onward, and the failure
 * cases show the failure animation, offer a retry and report the status. A FINISHED status also
 * starts a background thread that renames the new camera. Statuses that are null, all digits or
 * match no branch leave the screen as it is.
 */
package setup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.api.LoadException;
import app.api.ApiConstants;
import app.api.InvidyoApi;

import app.model.Settings;

import java.util.List;
import java.util.Locale;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

import zendesk.support.guide.ViewArticleActivity;

public final class StatusUpdateRunnable implements Runnable {

    public final StatusPollTask task;

    public StatusUpdateRunnable(StatusPollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Null and all-digit statuses such as "204" are skipped; for the rest, branch order
        // decides, so a status holding both FINISHED and FAILED takes the FINISHED branch.
        if (task.fragment.status != null && !task.fragment.status.matches("\\d+")) {
            if (task.fragment.status.contains("WAITING")) {
                // Setup still in progress, nothing to update yet

            } else if (task.fragment.status.contains("FINISHED")) {
                // The condition is always true inside this branch, so the progress step is 2.
                task.fragment.getSetupActivity().setProgressForFragment(task.fragment.status != null && (task.fragment.status.contains("FINISHED") || task.fragment.status.contains("ALREADY_EXISTS")) ? 2 : 1, "setup_status");

                InvidyoApplication.logEvent("SetupFinished", task.fragment.getHostContext());
                task.fragment.rootView.findViewById(R.id.troubleshoot_button).setVisibility(View.GONE);
                task.fragment.topImage.setVisibility(View.INVISIBLE);
                task.fragment.successAnimation.setVisibility(View.VISIBLE);
                task.fragment.nextButton.setVisibility(View.VISIBLE);
                task.fragment.nextButton.setVisibility(View.VISIBLE);
                task.fragment.nextButton.setText(R.string.str_continue);
                task.fragment.setupText.setText(R.string.setupCompleted);
                task.fragment.setupSubtext.setText(R.string.setupCompleted_2);
                task.fragment.getSetupActivity().setTitle(task.fragment.getResources().getString(R.string.setup_successful));
                // Clears the app-wide pendingSetup once the status reads FINISHED.
                InvidyoApplication.pendingSetup = null;

                // Captured now so the click uses this FINISHED value even if fragment.status
                // changes later.
                final String statusValue = task.fragment.status;

                task.fragment.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expects "FINISHED-<id>" with at least one hyphen: "FINISHED-1234" splits
                        // to "1234", which is trimmed and stored as the notification stream id.
                        String streamString = statusValue.split("-")[1];
                        task.fragment.getSetupActivity().notificationStreamId2 = streamString.trim();
                        task.fragment.getSetupActivity().notificationType2 = "SETUP";
                        // A first-time setup whose domain has at most one user, or no user list,
                        // goes to the sharing screen; resets and domains with more users go to the
                        // other screen.
                        if (!task.fragment.getSetupActivity().isReset && (task.fragment.getSetupActivity().usersInMyDomain == null || task.fragment.getSetupActivity().usersInMyDomain.size() <= 1)) {
                            task.fragment.getSetupActivity().showSharingFragment();
                        } else
                            task.fragment.getSetupActivity().showInvidyoPlusFragment();
                    }
                });

                // If a camera name was chosen during setup, apply it to the new camera
                if (task.fragment.getSetupActivity().temporaryCameraName != null) {
                    // The rename runs on a new thread so the stream-list and rename calls stay off
                    // the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Long streamId;
                            try {
                                // A missing or non-numeric id part, as in "FINISHED-abc", ends the
                                // thread with no rename.
                                streamId = Long.valueOf(statusValue.split("-")[1].trim());
                            } catch (Exception e) {
                                return;
                            }
                            try {
                                // Finds the new stream by id and renames it using the stream's
                                // category and the activity's cameraName; any failure is dropped,
                                // so setup still shows as finished.
                                List<Settings> streamList = InvidyoApi.getStreamList(false, false, false, false, false, task.fragment.getInvidyoActivity());

                                for (Settings stream : streamList) {
                                    if (stream.id.equals(streamId)) {
                                        InvidyoApi.updateCameraName(stream.category, task.fragment.getSetupActivity().cameraName, task.fragment.getInvidyoActivity());
                                        String cameraName = task.fragment.getSetupActivity().cameraName;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                }
            } else if (task.fragment.status.contains("FAILED")) {
                // On failure the screen shows the failure animation and text, the troubleshoot
                // button and a retry button, and hides the tips.
                InvidyoApplication.logEvent("SetupFailed", task.fragment.getHostContext());

                task.fragment.topImage.setVisibility(View.INVISIBLE);
                task.fragment.failureAnimation.setVisibility(View.VISIBLE);

                task.fragment.setupText.setText(R.string.setupFailed);

                task.fragment.rootView.findViewById(R.id.troubleshoot_button).setVisibility(View.VISIBLE);
                SetupStatusFragment.hideTips(task.fragment);

                // The same language-based help as ShowTroubleshootRunnable, set here so the button
                // works even if that runnable was never posted.
                task.fragment.rootView.findViewById(R.id.troubleshoot_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("tr")) {
                            try {
                                InvidyoApplication.logEvent("TroubleShootingFromSetupFail", task.fragment.getInvidyoActivity());
                            } catch (LoadException ignored) {
                            }
                            Integer requestTimeout = ApiConstants.requestTimeout;
                            String url = "https://camera-service.example/trtroubleshoot";
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            task.fragment.startActivity(i);
                        } else {
                            try {
                                InvidyoApplication.logEvent("TroubleShootingFromSetupFail", task.fragment.getInvidyoActivity());
                            } catch (LoadException ignored) {
                            }
                            ViewArticleActivity.builder(360013273714L).show(task.fragment.getActivity());
                        }
                    }
                });

                task.fragment.nextButton.setVisibility(View.VISIBLE);
                task.fragment.nextButton.setText(R.string.retry);
                // Retry hands control back to the activity's retrySetup.
                task.fragment.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        task.fragment.getSetupActivity().retrySetup();
                    }
                });

                task.fragment.setupSubtext.setText("");
                try {
                    // Reports the username and the failing status through executeAsyncTask; a
                    // LoadException is only printed, so the screen update stands.
                    InvidyoApi.executeAsyncTask(InvidyoApplication.getUsername(), task.fragment.status, task.fragment.getInvidyoActivity());
                } catch (LoadException e) {
                    e.printStackTrace();
                }

            } else if (task.fragment.status.contains("NO_SUBSCRIPTION") || task.fragment.status.contains("NO_CAM_ENTITY")) {
                // Missing-subscription and missing-camera statuses share this screen: the
                // troubleshoot button is hidden and the next button is relabelled to retry.
                task.fragment.rootView.findViewById(R.id.troubleshoot_button).setVisibility(View.GONE);
                task.fragment.setupText.setText(R.string.setup_no_subscription);
                task.fragment.setupSubtext.setText("");
                task.fragment.topImage.setVisibility(View.INVISIBLE);
                task.fragment.failureAnimation.setVisibility(View.VISIBLE);
                task.fragment.nextButton.setText(R.string.retry);

                SetupStatusFragment.hideTips(task.fragment);

                task.fragment.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        task.fragment.getSetupActivity().retrySetup();
                    }
                });
                try {
                    InvidyoApi.executeAsyncTask(InvidyoApplication.getUsername(), task.fragment.status, task.fragment.getInvidyoActivity());
                } catch (LoadException e) {
                    e.printStackTrace();
                }

            } else if (task.fragment.status.contains("ALREADY_EXIST")) {
                // The step is 2 only when the status holds the full ALREADY_EXISTS:
                // "ALREADY_EXISTS-7" gives 2, while "ALREADY_EXIST-7" enters this branch but gives
                // 1.
                task.fragment.getSetupActivity().setProgressForFragment(task.fragment.status != null && (task.fragment.status.contains("FINISHED") || task.fragment.status.contains("ALREADY_EXISTS")) ? 2 : 1, "setup_status");
                task.fragment.rootView.findViewById(R.id.troubleshoot_button).setVisibility(View.GONE);
                task.fragment.nextButton.setText(R.string.str_continue);
                task.fragment.setupText.setText(R.string.setupCompleted);
                task.fragment.setupSubtext.setText(R.string.setupCompleted_2);
                task.fragment.getSetupActivity().setTitle(task.fragment.getResources().getString(R.string.setup_successful));
                task.fragment.topImage.setVisibility(View.INVISIBLE);
                task.fragment.successAnimation.setVisibility(View.VISIBLE);
                task.fragment.nextButton.setVisibility(View.VISIBLE);
                task.fragment.nextButton.setVisibility(View.VISIBLE);

                final String statusValue1 = task.fragment.status;

                // Routes like FINISHED, but with notification type RE_SETUP; the id comes from the
                // captured status, so "ALREADY_EXISTS-7" gives "7".
                task.fragment.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String streamString = statusValue1.split("-")[1];
                        task.fragment.getSetupActivity().notificationStreamId2 = streamString.trim();
                        task.fragment.getSetupActivity().notificationType2 = "RE_SETUP";
                        if (!task.fragment.getSetupActivity().isReset && (task.fragment.getSetupActivity().usersInMyDomain == null || task.fragment.getSetupActivity().usersInMyDomain.size() <= 1)) {
                            task.fragment.getSetupActivity().showSharingFragment();
                        } else
                            task.fragment.getSetupActivity().showInvidyoPlusFragment();
                    }
                });


            } else if (task.fragment.status.contains("OTHER_ACCOUNT")) {
                // OTHER_ACCOUNT tracks an event, shows a retry button, hides the tips and the
                // troubleshoot button, and shows the failure animation.
                SetupStatusFragment.hideTips(task.fragment);
                try {
                    task.fragment.getInvidyoActivity().trackEvent("SetupFailedDueToOtherAccount", null);
                } catch (LoadException ignored) {
                }
                task.fragment.nextButton.setVisibility(View.VISIBLE);
                task.fragment.nextButton.setText(R.string.retry);
                task.fragment.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        task.fragment.getSetupActivity().retrySetup();
                    }
                });
                task.fragment.rootView.findViewById(R.id.troubleshoot_button).setVisibility(View.GONE);
                task.fragment.setupText.setText(R.string.setup_other_account);
                task.fragment.setupSubtext.setText(R.string.setup_other_account_2);
                task.fragment.topImage.setVisibility(View.INVISIBLE);
                SetupStatusFragment.hideTips(task.fragment);

                task.fragment.failureAnimation.setVisibility(View.VISIBLE);

                try {
                    // As in the other failures, the status is reported and a LoadException is only
                    // printed.
                    InvidyoApi.executeAsyncTask(InvidyoApplication.getUsername(), task.fragment.status, task.fragment.getInvidyoActivity());
                } catch (LoadException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
