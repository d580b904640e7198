/*
 * Reopens the current camera's stream in the background, then updates the fragment on the UI
 * thread. doInBackground reloads the camera list if it is empty, posts the camera id to the
 * openstream endpoint, logs the click and returns the first parsed response string. onPostExecute
 * acts only on "success": it clears fullscreen, then either attaches the players and dismisses the
 * event-mode views or shows the offline texts. In every case it removes the task from the
 * activity's task list.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import app.api.BaseAsyncTask;
import app.api.LoadException;

import app.api.ApiConstants;
import app.http.CameraRepository;
import app.http.HttpHelper;
import app.http.XmlResponseParser;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Asks the server to open the stream for currentResource. On "success" it clears the turned-off flag (fullscreen) and
 * shows the live view or the offline text.
 */
public final class ReconnectTask extends BaseAsyncTask {
    /**
     * The tap handler that started this task; its fragment is the source of the activity and of
     * every view touched here.
     */
    public final ReconnectClickListener clickListener;

    public ReconnectTask(ReconnectClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Has three outcomes: null when sendPost returns null, "" when the parse is empty or
        // anything throws, otherwise the first parsed element.
        String parsedPack;
        try {
            if (((WatchCameraActivity) clickListener.fragment.getActivity()).resources == null
                    || ((WatchCameraActivity) clickListener.fragment.getActivity()).resources.isEmpty()) {
                // The camera list is reloaded only when it is null or empty. The assignment is
                // made while holding WatchCameraActivity.LOCK.
                synchronized (WatchCameraActivity.LOCK) {
                    ((WatchCameraActivity) clickListener.fragment.getActivity()).resources = CameraRepository.loadCameras(true,
                            (WatchCameraActivity) clickListener.fragment.getActivity());
                }
            }
            // POST parameters come as name/value pairs: "id" followed by the decimal currentResource.id, for
            // example {"id", "42"}.
            String[] resValArg = {"id", Long.toString(((WatchCameraActivity) clickListener.fragment.getActivity())
                    .currentResource.id.longValue())};
            WatchCameraActivity activity = (WatchCameraActivity) clickListener.fragment.getActivity();
            // Stays null if the POST returns null, and onPostExecute then skips the update just as
            // it does for failure.
            parsedPack = null;
            String inText = HttpHelper.sendPost(activity, "https://video-service.example/vms/mobile/openstream"
                    , null, null, resValArg);
            // The click is logged once sendPost returns, even when the body is null; if sendPost
            // throws, nothing is logged.
            InvidyoApplication.logEvent("LiveViewTurnOnCameraClick", clickListener.fragment.getInvidyoActivity());
            if (inText != null) {
                // Only the first parsed element is used, cast to String; an empty or null list
                // becomes "".
                ArrayList parsed = XmlResponseParser.parseResponse(0, inText, (WatchCameraActivity) clickListener.fragment.getActivity());
                if (parsed != null && parsed.size() != 0)
                    parsedPack = (String) parsed.get(0);
                else
                    parsedPack = "";
            }
        } catch (Exception exception) {
            // Any exception, such as a failed cast or a missing currentResource, yields "", so
            // onPostExecute only removes the task.
            parsedPack = "";
        }
        return parsedPack;
    }

    @Override
    public final void onPostExecute(Object object) {
        String incomingS = (String) object;
        super.onPostExecute(incomingS);
        // Compared with the literal, so both null and "" skip the whole update block.
        if (incomingS != null && incomingS.equals("success")) {
            try {
                LiveViewFragment fragment = clickListener.fragment;
                ((WatchCameraActivity) fragment.getActivity()).currentResource.fullscreen = false;
                fragment.getInvidyoActivity().trackEvent("CameraTurnOnClick", null);
                // enabled decides between starting live playback and showing the camera-offline
                // and tap-to-retry texts.
                if (((WatchCameraActivity) fragment.getActivity()).currentResource.enabled) {
                    fragment.attachSurfaces(null, fragment.secondaryPlayer, fragment.primaryPlayer,
                            null, true, true);
                    InvidyoApplication.logEvent("LiveViewPlayLiveVideo", fragment.getInvidyoActivity());
                    // In event mode the event UI is dismissed: lastIndex goes back to -1, and the
                    // bottom bar, top layout, cursor and date text are hidden. The back icon
                    // appears only for card 0 with an event selected.
                    if (fragment.eventMode) {
                        fragment.lastIndex = -1;
                        fragment.bottomBar.setVisibility(View.GONE);
                        if (fragment.cardIndex == 0 && fragment.currentIndex > -1) {
                            fragment.backIcon.setVisibility(View.VISIBLE);
                        }
                        fragment.topLayout.setVisibility(View.GONE);
                        fragment.cursorView.setVisibility(View.GONE);
                        ((TextView) fragment.rootView.findViewById(R.id.current_date_text)).setVisibility(View.INVISIBLE);
                    }
                    fragment.rootView.findViewById(R.id.ptt_button).setVisibility(View.VISIBLE);
                    // The pan controls are shown only for streams that isInv3OrInv400 accepts.
                    if (ApiConstants.isInv3OrInv400(((WatchCameraActivity) fragment.getActivity()).currentResource)) {
                        fragment.showControls2();
                    }
                    fragment.controlsLayout2.setVisibility(View.GONE);
                    fragment.offlineOverlay.setVisibility(View.GONE);
                } else {
                    fragment.camOfflineText.setText(fragment.getResources().getString(R.string.camera_offline));
                    fragment.airText.setText(fragment.getResources().getString(R.string.tap_to_retry));
                }
            } catch (Exception ignored) { }
        }
        // Runs for every result, so the task leaves the activity's list even when the reconnect
        // failed; a LoadException from getHostActivity is ignored.
        try {
            WatchCameraActivity activity = (WatchCameraActivity) clickListener.fragment.getHostActivity();
            activity.removeTask(this);
        } catch (LoadException ignored) {
        }
    }
}
