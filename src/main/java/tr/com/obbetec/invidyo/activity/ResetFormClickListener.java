/*
 * When clicked, this clears and hides the sharing title, body and list of the sharing fragment. It
 * then turns on the activity's sharing mode, reloads the sharing data and hides the keyboard.
 */
package tr.com.obbetec.invidyo.activity;

import android.view.View;

import setup.SetupSharingFragment;

public final class ResetFormClickListener implements View.OnClickListener {
    public final SetupV2Activity.LoadSharingTask parent;
    public final SetupSharingFragment views;

    public ResetFormClickListener(SetupV2Activity.LoadSharingTask loadSharingTask, SetupSharingFragment setupSharingFragment) {
        this.parent = loadSharingTask;
        this.views = setupSharingFragment;
    }

    @Override
    public final void onClick(View view) {
        // The texts are emptied as well as hidden, so the fields are blank when they are shown
        // again.
        this.views.sharingTitle.setText("");
        this.views.sharingBody.setText("");
        this.views.sharingTitle.setVisibility(View.GONE);
        this.views.sharingBody.setVisibility(View.GONE);
        this.views.sharingList.setVisibility(View.GONE);
        this.parent.activity.sharingMode = true;
        this.parent.activity.loadSharingData();
        this.views.hideKeyboard();
    }
}
