/*
 * When clicked, this calls showInvidyoPlusFragment on the activity of its LoadSharingTask. It does
 * the same as SetupNavAltClickListener.
 */
package tr.com.obbetec.invidyo.activity;

import android.view.View;

public final class SetupNavClickListener implements View.OnClickListener {
    public final SetupV2Activity.LoadSharingTask parent;

    public SetupNavClickListener(SetupV2Activity.LoadSharingTask loadSharingTask) {
        this.parent = loadSharingTask;
    }

    @Override
    public final void onClick(View view) {
        SetupV2Activity.LoadSharingTask loadSharingTask = this.parent;
        loadSharingTask.activity.showInvidyoPlusFragment();
    }
}
