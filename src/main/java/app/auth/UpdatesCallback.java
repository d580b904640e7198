/*
 * Handles the Zendesk request-updates result. onSuccess sets the shared static
 * BaseActivity.sessionStarted to whether any request has updates, then posts an
 * AlertVisibilityTask to the activity's UI thread, which shows or hides the alert views from that
 * flag. onError does nothing, so the flag and views keep their previous state.
 */
package app.auth;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import zendesk.support.RequestUpdates;

import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class UpdatesCallback extends ZendeskCallback<RequestUpdates> {
	public final SignInActivity activity;

	public UpdatesCallback(SignInActivity signInActivity) {
		super();
		this.activity = signInActivity;
	}

	@Override
	public final void onError(ErrorResponse error) {
	}

	@Override
	public final void onSuccess(RequestUpdates result) {
		RequestUpdates requestUpdates = result;
		if (requestUpdates.hasUpdatedRequests()) {
			BaseActivity.sessionStarted = true;
		} else {
			BaseActivity.sessionStarted = false;
		}

		AlertVisibilityTask task = new AlertVisibilityTask(this);
		activity.runOnUiThread(task);
	}
}
