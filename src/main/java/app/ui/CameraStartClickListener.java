/*
 * Turns a camera's stream off for a chosen number of hours from a dialog's confirm button. The
 * click builds a BaseAsyncTask, registers it with the host activity and runs it on the thread
 * pool. In the background the task makes sure the camera list is loaded, posts the camera id and
 * duration, and reduces the XML reply to a status string. Back on the UI thread, a "success"
 * status stops the players and switches the turn-off button to its turn-on look. The dialog is
 * then dismissed, the task is unregistered and the button is shown again, whatever the status was.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

import app.api.BaseAsyncTask;
import app.api.LoadException;
import app.http.CameraRepository;
import app.http.HttpHelper;
import app.http.XmlResponseParser;
import app.player.VideoPlayer;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class CameraStartClickListener implements View.OnClickListener {
    public final CameraSettingsFragment.TurnOffDialog owner;

    public CameraStartClickListener(CameraSettingsFragment.TurnOffDialog owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        // The host must be a WatchCameraActivity, or this cast throws a ClassCastException before
        // any task is created.
        final WatchCameraActivity activity = (WatchCameraActivity) this.owner.fragment.getActivity();
        LottieAnimationView loadingAnimation = ((BaseActivity) this.owner.fragment.getActivity()).loadingAnimation;
        BaseAsyncTask startCameraTask = new BaseAsyncTask() {
            // Returns null when the camera list could not be loaded or the POST gave no body.
            // Returns "" on an empty or unparsable reply or any exception. Otherwise it returns
            // the first parsed element.
            public Object doInBackground(Object... str) {
                String status = null;
                try {
                    try {
                        // The camera list is fetched only when it is null or empty, so later
                        // clicks reuse the loaded list.
                        if (((WatchCameraActivity) CameraStartClickListener.this.owner.fragment.getHostActivity()).resources == null || ((WatchCameraActivity) CameraStartClickListener.this.owner.fragment.getHostActivity()).resources.isEmpty()) {
                            WatchCameraActivity watchCameraActivity = (WatchCameraActivity) CameraStartClickListener.this.owner.fragment.getHostActivity();
                            // Holding WatchCameraActivity.LOCK serialises this assignment with any
                            // other block that synchronises on the same lock.
                            synchronized (WatchCameraActivity.LOCK) {
                                ((WatchCameraActivity) CameraStartClickListener.this.owner.fragment.getActivity()).resources = CameraRepository.loadCameras(false, (WatchCameraActivity) CameraStartClickListener.this.owner.fragment.getActivity());
                            }
                        }
                    } catch (LoadException e) {
                        // A failed camera load returns null. onPostExecute then skips the success
                        // branch but still dismisses the dialog and restores the button.
                        return status;
                    }
                    // Form fields are flat name/value pairs. For example, camera id 42 and
                    // selectedHours 3 give {"id","42","duration","3"}. A null currentResource.id
                    // throws here, and the outer catch turns that into "".
                    String[] s = new String[]{"id", Long.toString(((WatchCameraActivity) CameraStartClickListener.this.owner.fragment.getActivity()).currentResource.id.longValue()), "duration", String.valueOf(CameraStartClickListener.this.owner.selectedHours)};
                    WatchCameraActivity watchCameraActivity2 = (WatchCameraActivity) CameraStartClickListener.this.owner.fragment.getActivity();
                    String result = HttpHelper.sendPost(watchCameraActivity2, "https://camera-service.example/vms/mobile/closestream", null, null, s);
                    // A null reply leaves status as null.
                    if (result != null) {
                        ArrayList<String> response = XmlResponseParser.parseResponse(0, result, (WatchCameraActivity) CameraStartClickListener.this.owner.fragment.getActivity());
                        // Only element 0 of the parsed list is used; an empty or null list becomes
                        // "".
                        status = response != null && response.size() != 0 ? response.get(0) : "";
                    }
                } catch (Exception e) {
                    // Any other failure yields "" rather than null, and both fail the success
                    // test.
                    status = "";
                }
                return status;
            }

            public void onPostExecute(Object result) {
                String status = (String) result;
                super.onPostExecute(status);
                // The trim lets whitespace around the word still match, but the comparison is
                // case-sensitive.
                if (status != null && status.trim().equals("success")) {
                    try {
                        // A LoadException from getHostActivity or pause is swallowed here, so the
                        // static player below is still stopped.
                        if (((WatchCameraActivity) CameraStartClickListener.this.owner.fragment.getHostActivity()).primaryPlayer != null) {
                            try {
                                ((WatchCameraActivity) CameraStartClickListener.this.owner.fragment.getHostActivity()).primaryPlayer.pause(true, false);
                            } catch (LoadException e) {
                            }
                        }
                        // The media player is a static field on VideoPlayer, shared across
                        // screens.
                        if (VideoPlayer.mediaPlayer != null) {
                            try {
                                // The released flag is set before stop is called, so it is true
                                // even if stop throws.
                                VideoPlayer.released = true;
                                VideoPlayer.mediaPlayer.stop();
                            } catch (Exception e4) {
                            }
                            // Release is attempted separately so a failing stop does not prevent
                            // it.
                            try {
                                VideoPlayer.mediaPlayer.release();
                            } catch (Exception e5) {
                            }
                            // The field is nulled so the next check sees no player.
                            VideoPlayer.mediaPlayer = null;
                            VideoPlayer.reset();
                        }
                        ((WatchCameraActivity) CameraStartClickListener.this.owner.fragment.getHostActivity()).currentResource.fullscreen = true;
                    } catch (LoadException e6) {
                    }
                    // The button updates have their own try block, so a failure here cannot skip
                    // the dismiss and cleanup below.
                    try {
                        CameraStartClickListener.this.owner.fragment.turnOffButton.setText(CameraStartClickListener.this.owner.fragment.getResources().getText(R.string.turnOn));
                        CameraStartClickListener.this.owner.fragment.turnOnOffText.setText(CameraStartClickListener.this.owner.fragment.getResources().getString(R.string.cam_turnned_off_text));
                        CameraStartClickListener.this.owner.fragment.turnOffButton.setBackground(CameraStartClickListener.this.owner.fragment.getResources().getDrawable(R.drawable.green_button_v2_bg));
                        InvidyoApplication.logEvent("CameraTurnOffClick", CameraStartClickListener.this.owner.fragment.getActivity());
                    } catch (Exception e7) {
                    }
                }
                // This runs for every outcome: success, failure, null or "".
                CameraStartClickListener.this.owner.dialog.dismiss();
                // This undoes the addTask made before execution, so the activity stops tracking
                // the finished task.
                try {
                    ((WatchCameraActivity) CameraStartClickListener.this.owner.fragment.getHostActivity()).removeTask(this);
                } catch (LoadException e8) {
                }
                // onPreExecute hid the button (INVISIBLE), so it cannot
                // be tapped while the request runs.
                CameraStartClickListener.this.owner.fragment.turnOffButton.setVisibility(View.VISIBLE);
            }

            public void onPreExecute() {
                super.onPreExecute();
                CameraStartClickListener.this.owner.fragment.turnOffButton.setVisibility(View.INVISIBLE);
            }
        };
        // The task is registered before it starts, so the activity knows about it for its whole
        // run.
        activity.addTask(startCameraTask);
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        startCameraTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
