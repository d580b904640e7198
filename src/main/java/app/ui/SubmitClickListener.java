/*
 * Saves the name typed in the fragment's edit field for the given settings item by running a
 * SaveNameTask on the thread pool, after registering it with the host activity. The text is read
 * at click time, so each click saves the field's current contents.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import app.model.Settings;
import tr.com.obbetec.invidyo.activity.BaseActivity;

final class SubmitClickListener implements View.OnClickListener {

	final private Settings item;
	final private CameraSettingsFragment fragment;

	SubmitClickListener(final CameraSettingsFragment fragment, final Settings item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		String name = fragment.editNameText.getText().toString();

		LottieAnimationView animationView = ((BaseActivity) fragment.getActivity()).loadingAnimation;
		SaveNameTask saveNameTask = new SaveNameTask(fragment, item, name);
		((BaseActivity) fragment.getActivity()).addTask(saveNameTask);
		saveNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
