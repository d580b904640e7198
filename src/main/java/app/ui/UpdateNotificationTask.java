/*
 * Posts an update action to the advanced notification settings endpoint, sending the current
 * camera's category as serial, the fragment's emailRuleId as id and the switch state as the value
 * "true" or "false". doInBackground returns the first parsed reply element. onPostExecute removes
 * the task from the watching activity's task list when it finishes.
 */
package app.ui;

import java.util.ArrayList;

import app.api.BaseAsyncTask;
import app.http.HttpHelper;
import app.http.XmlResponseParser;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class UpdateNotificationTask extends BaseAsyncTask<String, Void, String> {

	public final NotificationSwitchListener listener;
	/**
	 * Switch state captured when the task is built, so toggling again later does not change this
	 * request.
	 */
	public final boolean enable;

	public UpdateNotificationTask(NotificationSwitchListener listener, boolean enable) {
		this.listener = listener;
		this.enable = enable;
	}

	@Override
	public final String doInBackground(final String... params) {
		BaseActivity activity = (BaseActivity) listener.fragment.getActivity();
		// emailRuleId must be non-null here; NotificationSwitchListener starts this task only in
		// that case.
		String response = HttpHelper.sendPost(activity,
				"https://camera-service.example/vms/mobile/advancedNotificationSettingsAction", null, null, "action", "update",
				"serial", ((WatchCameraActivity) listener.fragment.getActivity()).currentResource.category, "id",
			listener.fragment.emailRuleId.toString(), "value", Boolean.toString(enable));
		// The result is the first element of the parsed reply, or null when the request failed.
		ArrayList parsed = XmlResponseParser.parseResponse(0, response, activity);
		// An empty parse result gives null, which fails the success check in onPostExecute.
		String result = parsed.size() > 0 ? (String) parsed.get(0) : null;

		return result;
	}

	@Override
	public final void onPostExecute(final String result) {
		super.onPostExecute(result);

		if ("success".equals(result)) {
			ArrayList<String> parsedResponse = XmlResponseParser.parseResponse(0, result,
					(BaseActivity) listener.fragment.getActivity());
			if (parsedResponse != null && parsedResponse.size() > 0 && parsedResponse.get(0) != null) {
				parsedResponse.get(0).equals("success");
			}
		}
		((WatchCameraActivity) listener.fragment.getActivity()).removeTask(this);
	}
}
