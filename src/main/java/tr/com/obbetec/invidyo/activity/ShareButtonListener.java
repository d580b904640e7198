/*
 * Opens a dialog titled share_panel_title with one plain text field, a share button and a cancel
 * button. When pressed, the share button's ShareDialogOkListener reads the field and starts
 * AccountActivity's AddShareTask with that text as the email. The cancel button closes the dialog
 * through ShareDialogCancelListener.
 */
package tr.com.obbetec.invidyo.activity;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import tr.com.obbetec.invidyo.R;

public final class ShareButtonListener implements View.OnClickListener {

    public final AccountActivity accountActivity;

    public ShareButtonListener(final AccountActivity accountActivity) {
        this.accountActivity = accountActivity;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(accountActivity);
        builder.setTitle(accountActivity.getResources().getText(R.string.share_panel_title));
        final EditText nicknameInput = new EditText(accountActivity);
        nicknameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(nicknameInput);
        builder.setPositiveButton(accountActivity.getResources().getText(R.string.share), new ShareDialogOkListener(this, nicknameInput));
        builder.setNegativeButton(accountActivity.getResources().getText(R.string.cancel_s), new ShareDialogCancelListener());
        builder.show();
    }
}
