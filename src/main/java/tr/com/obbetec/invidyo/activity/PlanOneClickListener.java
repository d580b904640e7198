/*
 * When clicked, this sends action 1 for the first pending sharing request through a
 * ShareRequestTask on the thread pool. It then reloads the sharing data without waiting for that
 * task.
 */
package tr.com.obbetec.invidyo.activity;

import android.os.AsyncTask;
import android.view.View;

import app.model.SessionRecord;

public final class PlanOneClickListener implements View.OnClickListener {
    public final SetupV2Activity.LoadSharingTask parent;

    public PlanOneClickListener(SetupV2Activity.LoadSharingTask loadSharingTask) {
        this.parent = loadSharingTask;
    }

    @Override
    public final void onClick(View view) {
        SetupV2Activity.ShareRequestTask shareRequestTask = this.parent.activity.new ShareRequestTask();
        // Only the first entry is answered. pendingRequests must not be empty, because get(0)
        // throws IndexOutOfBoundsException on an empty list.
        shareRequestTask.share = (SessionRecord) this.parent.activity.pendingRequests.get(0);
        shareRequestTask.action = 1;
        shareRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        this.parent.activity.loadSharingData();
    }
}
