/*
 * Counterpart of DeleteConfirmListener for the dialog's negative button. It starts the same
 * AccountActivity DeleteCameraTask for the selected row's category but passes true as the second
 * argument, and runs it on AsyncTask's thread pool executor.
 */
package adapter;

import android.content.DialogInterface;
import android.os.AsyncTask;

import tr.com.obbetec.invidyo.activity.AccountActivity;

public final class DeleteWithSubscriptionListener implements DialogInterface.OnClickListener {
    public final DeleteButtonListener listener;

    public DeleteWithSubscriptionListener(DeleteButtonListener adapter2) {
        listener=adapter2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((AccountActivity) ((CameraDeleteAdapter) listener.adapter).activity).new DeleteCameraTask(((CameraDeleteAdapter) listener.adapter).items.get(listener.position).category, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
