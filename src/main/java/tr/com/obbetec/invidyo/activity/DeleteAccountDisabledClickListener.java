/*
 * Explains instead of deleting: each click opens a new AlertDialog titled with the delete-account
 * string and showing the delete_account_disabled message. Its single OK button only dismisses the
 * dialog through DialogDismissListener. No task is started, and AccountActivity serves only as the
 * context and string source.
 */
package tr.com.obbetec.invidyo.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import tr.com.obbetec.invidyo.R;

public final class DeleteAccountDisabledClickListener implements View.OnClickListener {
    public final AccountActivity accountActivity;

    public DeleteAccountDisabledClickListener(AccountActivity accountActivity) {
        this.accountActivity = accountActivity;
    }

    @Override
    public final void onClick(View view) {
        AccountActivity accountActivity = this.accountActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(accountActivity);
        builder.setTitle(accountActivity.getResources().getString(R.string.delete_account));
        builder.setMessage(accountActivity.getResources().getString(R.string.delete_account_disabled));
        builder.setPositiveButton(accountActivity.getString(R.string.OK), new DialogDismissListener());
        builder.create().show();
    }
}
