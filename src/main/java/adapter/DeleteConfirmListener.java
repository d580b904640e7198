/*
 * When the dialog's plain delete button is pressed, starts the owning AccountActivity's
 * DeleteCameraTask for the chosen row's category with false as its second argument. It runs on
 * AsyncTask's shared thread pool executor.
 */
package adapter;

import android.content.DialogInterface;
import android.os.AsyncTask;

import tr.com.obbetec.invidyo.activity.AccountActivity;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteButtonListener listener;

    public DeleteConfirmListener(DeleteButtonListener adapter2) {
        listener=adapter2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((AccountActivity) ((CameraDeleteAdapter) listener.adapter).activity).new DeleteCameraTask(((CameraDeleteAdapter) listener.adapter).items.get(listener.position).category, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
