/*
 * Redraws SetupStatusFragment on the UI thread from the status string that PollSetupStateTask last
 * stored, reaching the fragment through the task. Each final status hides the loading animation
 * and sets its own title, subtitle and troubleshoot button. FINISHED and ALREADY_EXIST also reveal
 * the complete image and a next button that opens WatchCameraActivity for the camera's stream.
 * FAILED, NO_SUBSCRIPTION or NO_CAM_ENTITY, and OTHER_ACCOUNT report the raw status through
 * InvidyoApi.executeAsyncTask. Null, digits-only and WAITING statuses, and any status naming none
 * of these results, leave the screen unchanged.
 */
package app.setup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.api.ApiConstants;
import app.api.InvidyoApi;
import app.api.LoadException;

import java.util.Locale;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import zendesk.support.guide.ViewArticleActivity;

public final class UpdateSetupStatusRunnable implements Runnable {
    /**
     * The polling task; the status fragment is reached through the task's own fragment field.
     */
    public final PollSetupStateTask fragment;

    public UpdateSetupStatusRunnable(PollSetupStateTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A status made only of digits, such as 500, is ignored, as are null and any status
        // containing WAITING.
        if (this.fragment.fragment.status != null && !this.fragment.fragment.status.matches("\\d+")) {
            if (!this.fragment.fragment.status.contains("WAITING")) {
                // Branches test contains in this order, so a status naming more than one result
                // takes the first match; FINISHED is checked before FAILED.
                if (this.fragment.fragment.status.contains("FINISHED")) {
                    InvidyoApplication.logEvent("SetupFinished", this.fragment.fragment.getHostContext());

                    this.fragment.fragment.rootView.findViewById(R.id.troubleshoot_button).setVisibility(View.GONE);
                    this.fragment.fragment.loadingAnimation.setVisibility(View.GONE);
                    // Fades the complete image to full opacity over 1000 ms.
                    this.fragment.fragment.completeImage.animate().alpha(1.0F).setDuration(1000L).start();
                    this.fragment.fragment.nextButton.setVisibility(View.VISIBLE);
                    this.fragment.fragment.titleText.setText(R.string.setupCompleted);
                    this.fragment.fragment.subtitleText.setText(R.string.setupCompleted_2);
                    // Only this branch clears InvidyoApplication.pendingSetup; ALREADY_EXIST
                    // leaves it as it is.
                    InvidyoApplication.pendingSetup = null;
                    this.fragment.fragment.nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(UpdateSetupStatusRunnable.this.fragment.fragment.getActivity(), WatchCameraActivity.class);
                            Bundle bundle = new Bundle();
                            // The stream id is the part after the first dash, trimmed: FINISHED -
                            // 12AB gives 12AB. status is read at tap time, and on a final status
                            // the task has stopped writing it.
                            bundle.putString("notificationStreamId", UpdateSetupStatusRunnable.this.fragment.fragment.status.split("-")[1].trim());
                            bundle.putString("notificationType", "SETUP");
                            intent.putExtras(bundle);
                            // NEW_TASK with CLEAR_TOP starts the viewer, or brings an existing one
                            // forward and removes activities above it, with no transition
                            // animation.
                            UpdateSetupStatusRunnable.this.fragment.fragment.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    });
                } else if (this.fragment.fragment.status.contains("FAILED")) {
                    InvidyoApplication.logEvent("SetupFailed", this.fragment.fragment.getHostContext());

                    this.fragment.fragment.loadingAnimation.setVisibility(View.GONE);
                    this.fragment.fragment.titleText.setText(R.string.setupFailed);
                    // The troubleshoot button is shown only in this FAILED branch; every other
                    // final branch hides it.
                    this.fragment.fragment.rootView.findViewById(R.id.troubleshoot_button).setVisibility(View.VISIBLE);
                    this.fragment.fragment.rootView.findViewById(R.id.troubleshoot_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String deviceLanguage = Locale.getDefault().getLanguage();
                            Intent intent;
                            // Turkish-language devices open a web page through ACTION_VIEW; all
                            // others open an in-app help article, with the same event logged
                            // either way.
                            if (deviceLanguage.equalsIgnoreCase("tr")) {
                                try {
                                    InvidyoApplication.logEvent("TroubleShootingFromSetupFail", UpdateSetupStatusRunnable.this.fragment.fragment.getInvidyoActivity());
                                } catch (LoadException ignored) {
                                }

                                Integer guideId = ApiConstants.requestTimeout;
                                Uri guideUri = Uri.parse("https://portal.example/trtroubleshoot");
                                intent = new Intent("android.intent.action.VIEW", guideUri);
                                UpdateSetupStatusRunnable.this.fragment.fragment.startActivity(intent);
                            } else {
                                try {
                                    InvidyoApplication.logEvent("TroubleShootingFromSetupFail", UpdateSetupStatusRunnable.this.fragment.fragment.getInvidyoActivity());
                                } catch (LoadException ignored) {
                                }

                                ViewArticleActivity.builder(360013273714L).show(UpdateSetupStatusRunnable.this.fragment.fragment.getActivity());
                            }
                        }
                    });
                    // FAILED clears the subtitle and, unlike FINISHED, does not make the next
                    // button visible.
                    this.fragment.fragment.subtitleText.setText("");

                    try {
                        // FAILED, OTHER_ACCOUNT, and NO_SUBSCRIPTION or NO_CAM_ENTITY pass the
                        // username and raw status to InvidyoApi.executeAsyncTask; FINISHED and
                        // ALREADY_EXIST do not.
                        InvidyoApi.executeAsyncTask(InvidyoApplication.getUsername(), this.fragment.fragment.status, this.fragment.fragment.getInvidyoActivity());
                    } catch (LoadException e) {
                        e.printStackTrace();
                    }
                } else if (!this.fragment.fragment.status.contains("NO_SUBSCRIPTION") && !this.fragment.fragment.status.contains("NO_CAM_ENTITY")) {
                    // ALREADY_EXIST looks the same as FINISHED on screen but sends
                    // notificationType RE_SETUP and neither logs SetupFinished nor clears
                    // pendingSetup. A status matching neither this nor OTHER_ACCOUNT changes
                    // nothing, and the poller keeps polling.
                    if (this.fragment.fragment.status.contains("ALREADY_EXIST")) {
                        this.fragment.fragment.rootView.findViewById(R.id.troubleshoot_button).setVisibility(View.GONE);
                        this.fragment.fragment.titleText.setText(R.string.setupCompleted);
                        this.fragment.fragment.subtitleText.setText(R.string.setupCompleted_2);
                        this.fragment.fragment.loadingAnimation.setVisibility(View.GONE);
                        this.fragment.fragment.nextButton.setVisibility(View.VISIBLE);
                        this.fragment.fragment.completeImage.animate().alpha(1.0F).setDuration(1000L).start();
                        this.fragment.fragment.nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(UpdateSetupStatusRunnable.this.fragment.fragment.getActivity(), WatchCameraActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("notificationStreamId", UpdateSetupStatusRunnable.this.fragment.fragment.status.split("-")[1].trim());
                                bundle.putString("notificationType", "RE_SETUP");
                                intent.putExtras(bundle);
                                UpdateSetupStatusRunnable.this.fragment.fragment.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        });
                    } else if (this.fragment.fragment.status.contains("OTHER_ACCOUNT")) {
                        try {
                            // Tracked through the activity's trackEvent rather than
                            // InvidyoApplication.logEvent; no next button or complete image is
                            // shown for this result.
                            this.fragment.fragment.getInvidyoActivity().trackEvent("SetupFailedDueToOtherAccount", null);
                        } catch (LoadException ignored) {
                        }

                        this.fragment.fragment.rootView.findViewById(R.id.troubleshoot_button).setVisibility(View.GONE);
                        this.fragment.fragment.titleText.setText(R.string.setup_other_account);
                        this.fragment.fragment.subtitleText.setText(R.string.setup_other_account_2);
                        this.fragment.fragment.loadingAnimation.setVisibility(View.GONE);

                        try {
                            InvidyoApi.executeAsyncTask(InvidyoApplication.getUsername(), this.fragment.fragment.status, this.fragment.fragment.getInvidyoActivity());
                        } catch (LoadException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // NO_SUBSCRIPTION and NO_CAM_ENTITY share the no-subscription title and an
                    // empty subtitle.
                    this.fragment.fragment.rootView.findViewById(R.id.troubleshoot_button).setVisibility(View.GONE);
                    this.fragment.fragment.titleText.setText(R.string.setup_no_subscription);
                    this.fragment.fragment.subtitleText.setText("");
                    this.fragment.fragment.loadingAnimation.setVisibility(View.GONE);

                    try {
                        InvidyoApi.executeAsyncTask(InvidyoApplication.getUsername(), this.fragment.fragment.status, this.fragment.fragment.getInvidyoActivity());
                    } catch (LoadException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
}
