/*
 * Copies the notes field into the record being edited as its label and clears its manual flag. It
 * then saves the record with a SaveSleepTask that is registered with the watch camera activity and
 * run on the shared AsyncTask thread pool. Any failure, including a detached fragment, is only
 * printed.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class SaveSleepNotesClickListener implements android.view.View.OnClickListener {
	public final SleepAnalysisFragment fragment;

	public SaveSleepNotesClickListener(SleepAnalysisFragment f) {
		fragment = f;
	}

	@Override
	public void onClick(View v) {
		fragment.editingRecord.label =
				((AppCompatEditText) fragment.editPanel.findViewById(R.id.edit_sleep_notes_text)).getText().toString();
		fragment.editingRecord.manual = false;
		try {
			BaseActivity activity = fragment.getWatchCameraActivity();
			SleepAnalysisFragment.SaveSleepTask saveTask = fragment.new SaveSleepTask(fragment.editingRecord);
			activity.addTask(saveTask);
			saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
