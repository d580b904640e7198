/*
 * Asks the user to confirm account deletion before anything happens. Each click builds a new
 * AlertDialog from AccountActivity's strings. Its positive button starts AccountActivity's
 * DeleteAccountTask on AsyncTask's shared thread pool, while the negative button only closes the
 * dialog through DialogDismissListener.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import tr.com.obbetec.invidyo.R;

public final class DeleteAccountClickListener implements View.OnClickListener {
    public final AccountActivity accountActivity;

    public DeleteAccountClickListener(AccountActivity accountActivity) {
        this.accountActivity = accountActivity;
    }

    @Override
    public final void onClick(View view) {
        AccountActivity accountActivity = this.accountActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(accountActivity);
        builder.setTitle(accountActivity.getResources().getString(R.string.delete_account));
        builder.setMessage(accountActivity.getResources().getString(R.string.delete_account_info));
        builder.setPositiveButton(accountActivity.getString(R.string.delete_account), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // The task is started before the dialog is dismissed, and a new task object is
                // made each time, since an AsyncTask instance can be executed only once.
                DeleteAccountClickListener.this.accountActivity.new DeleteAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(accountActivity.getString(R.string.cancel), new DialogDismissListener());
        builder.create().show();
    }
}
