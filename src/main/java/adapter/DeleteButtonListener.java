/*
 * Opens a confirmation dialog when a camera row's delete button is tapped, naming the camera at
 * position in its message. The positive button leads to DeleteConfirmListener, the neutral one to
 * CancelDialogListener and the negative one to DeleteWithSubscriptionListener. Both delete
 * handlers read adapter and position back from this listener to find the row.
 */
package adapter;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import tr.com.obbetec.invidyo.R;

public final class DeleteButtonListener implements View.OnClickListener {

    public final CameraDeleteAdapter adapter;
    /**
     * Index into adapter.items, captured when the row was built.
     */
    public final int position;

    public DeleteButtonListener(CameraDeleteAdapter adapter2, int i) {
        this.adapter=adapter2;
        this.position=i;
    }

    @Override
    public void onClick(View v) {

        AlertDialog deleteCamDialog = new AlertDialog.Builder(v.getContext()).create();

        deleteCamDialog.setTitle(R.string.delete_cam_title);

        deleteCamDialog.setMessage(v.getResources().getString(
                R.string.delete_cam_sure_string, adapter.items.get(position).title));
        deleteCamDialog.setButton(DialogInterface.BUTTON_POSITIVE, v
                .getResources().getString(R.string.delete_device), new DeleteConfirmListener(this));
        deleteCamDialog.setButton(DialogInterface.BUTTON_NEUTRAL, v
                .getResources().getString(R.string.cancel_s), new CancelDialogListener());
        deleteCamDialog.setButton(DialogInterface.BUTTON_NEGATIVE, v
                .getResources().getString(R.string.delete_device_w_subscription), new DeleteWithSubscriptionListener(this));

        deleteCamDialog.show();
    }
}
