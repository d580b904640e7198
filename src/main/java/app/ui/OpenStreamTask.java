/*
 * Runs through the executor started by StreamToggleListener. It hides the toggle button, loads the
 * host activity's camera list if needed, posts the current camera id to the openstream endpoint
 * and keeps the first parsed reply element, then shows the button again. Every background failure
 * becomes an empty string, which onPostExecute treats like any reply other than success. At the
 * end the task removes itself from the activity's task list.
 */
package app.ui;

import android.view.View;

import java.util.ArrayList;

import app.api.BaseAsyncTask;
import app.api.LoadException;
import app.http.CameraRepository;
import app.http.HttpHelper;
import app.http.XmlResponseParser;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Asks the server to reopen the current camera's stream. Only a "success" reply updates the button
 * and text and clears fullscreen (turned off).
 */
public final class OpenStreamTask extends BaseAsyncTask<String, Void, String> {
	public final StreamToggleListener listener;

	public OpenStreamTask(StreamToggleListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
		// INVISIBLE keeps the button's space in the layout while the request runs; onPostExecute
		// makes it visible again at the end.
		listener.fragment.turnOffButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public final String doInBackground(final String... arg0) {
		String response;
		try {
			// load the camera list if it is missing
			if (((WatchCameraActivity) listener.fragment.getHostActivity()).resources == null
					|| ((WatchCameraActivity) listener.fragment.getHostActivity()).resources.isEmpty()) {
				// The load runs under WatchCameraActivity.LOCK, but the null-or-empty check above
				// it is made outside the lock.
				synchronized (WatchCameraActivity.LOCK) {
					((WatchCameraActivity) listener.fragment.getHostActivity()).resources = CameraRepository
							.loadCameras(false,
									(WatchCameraActivity) listener.fragment.getHostActivity());
				}
			}

			// The only form field is id, which is the current resource's numeric id as a decimal
			// string.
			response = HttpHelper.sendPost((WatchCameraActivity) listener.fragment.getActivity(),

					"https://camera-service.example/vms/mobile/openstream", null, null, "id",
										   Long.toString(((WatchCameraActivity) listener.fragment.getActivity())
											.currentResource.id));
			if (response != null) {
				final ArrayList<String> parsedResponse = XmlResponseParser.parseResponse(0, response,
																						 (WatchCameraActivity) listener.fragment
																						 .getActivity());
				// A null or empty parse result gives an empty string, the same as a null response.
				if (parsedResponse != null && parsedResponse.size() != 0) {
					return parsedResponse.get(0);
				}
				return "";
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final void onPostExecute(final String result) {
		super.onPostExecute(result);

		// trim() lets a reply with surrounding whitespace, such as " success\n", still count as
		// success.
		if (result != null && result.trim().equals("success")) {
			// If any UI update here throws, the rest is skipped and fullscreen stays true.
			try {
				listener.fragment.turnOffButton.setText(listener.fragment.getResources().getText(R.string.turnOff));
				listener.fragment.turnOnOffText.setText(listener.fragment.getResources()
						.getString(R.string.cam_turnned_on_text));
				listener.fragment.turnOffButton.setBackground(listener.fragment.getResources()
						.getDrawable(R.drawable.account_delete_bg));
				((WatchCameraActivity) listener.fragment.getHostActivity()).currentResource.fullscreen = false;
				InvidyoApplication.logEvent("CameraTurnOnClick", listener.fragment.getInvidyoActivity());
			} catch (final Exception e) {}
		}

		// Runs whatever the reply was, so the task always leaves the activity's list unless
		// removeTask throws LoadException.
		try {
			((WatchCameraActivity) listener.fragment.getHostActivity()).removeTask(this);
		} catch (final LoadException e) {}

		// Restores the button hidden in onPreExecute, on both the success and failure paths.
		listener.fragment.turnOffButton.setVisibility(View.VISIBLE);
	}
}
