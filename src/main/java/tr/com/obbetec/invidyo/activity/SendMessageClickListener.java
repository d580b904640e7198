/*
 * When clicked, this starts a SetupKeyTask on the thread pool with the email field's text as its
 * key. It then reloads the sharing data, clears the field and hides the keyboard.
 */
package tr.com.obbetec.invidyo.activity;

import android.os.AsyncTask;
import android.view.View;

import setup.SetupSharingFragment;

public final class SendMessageClickListener implements View.OnClickListener {
    public final SetupV2Activity.LoadSharingTask parent;
    public final SetupSharingFragment views;

    public SendMessageClickListener(SetupV2Activity.LoadSharingTask loadSharingTask, SetupSharingFragment setupSharingFragment) {
        this.parent = loadSharingTask;
        this.views = setupSharingFragment;
    }

    @Override
    public final void onClick(View view) {
        SetupV2Activity.SetupKeyTask setupKeyTask = this.parent.activity.new SetupKeyTask();
        // The text is copied into the task before the field is cleared below. It is passed as
        // typed, without trimming, and may be empty.
        setupKeyTask.key = this.views.emailText.getText().toString();
        setupKeyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        this.parent.activity.loadSharingData();
        this.views.emailText.setText("");
        this.views.hideKeyboard();
    }
}
