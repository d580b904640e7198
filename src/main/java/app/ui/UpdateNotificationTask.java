package app.ui;

import java.util.ArrayList;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.http.HttpHelper;
import app.http.XmlResponseParser;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Sends the new notification value for emailRuleId and the current camera's serial. The caller
 * adds it to the activity's tasks before it runs.
 */
public final class UpdateNotificationTask extends BaseAsyncTask<String, Void, String> {

	public final NotificationSwitchListener this$1;
	public final boolean val$a;

	public UpdateNotificationTask(NotificationSwitchListener listener, boolean enable) {
		this$1 = listener;
		val$a = enable;
	}

	@Override
	public final String doInBackground(final String... params) {
		BaseActivity activity = (BaseActivity) this$1.this$0.getActivity();
		InvidyoApi.CipherSuiteSocketFactory socketFactory;
		socketFactory = InvidyoApi.cachedSocketFactory;
		String response = HttpHelper.sendPost(activity,
				"https://camera-service.example/vms/mobile/advancedNotificationSettingsAction", null, null, "action", "update",
				"serial", ((WatchCameraActivity) this$1.this$0.getActivity()).currentResource.category, "id",
			this$1.this$0.emailRuleId.toString(), "value", Boolean.toString(val$a));
		// The result is the first element of the parsed reply, or null when the request failed.
		ArrayList parsed = XmlResponseParser.parseResponse(0, response, activity);
		String result = parsed.size() > 0 ? (String) parsed.get(0) : null;

		return result;
	}

	@Override
	public final void onPostExecute(final String result) {
		super.onPostExecute(result);

		// Only the exact string "success" enters this branch. Either way, the task is then removed
		// from the activity.
		if ("success".equals(result)) {
			ArrayList<String> parsedResponse = XmlResponseParser.parseResponse(0, result,
					(BaseActivity) this$1.this$0.getActivity());
			if (parsedResponse != null && parsedResponse.size() > 0 && parsedResponse.get(0) != null) {
				parsedResponse.get(0).equals("success");
			}
		}
		((WatchCameraActivity) this$1.this$0.getActivity()).removeTask(this);
	}
}
