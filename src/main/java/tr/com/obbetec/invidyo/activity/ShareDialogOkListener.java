/*
 * Starts an AddShareTask on the owner's activity when the share dialog's positive button is
 * pressed. The text field is read at click time, so what the user last typed is sent as the email,
 * and the task then reloads the share lists.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import com.airbnb.lottie.LottieAnimationView;

public final class ShareDialogOkListener implements DialogInterface.OnClickListener {

    public final ShareButtonListener owner;
    public final EditText emailInput;

    public ShareDialogOkListener(ShareButtonListener owner, EditText emailInput) {
        this.owner = owner;
        this.emailInput = emailInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AccountActivity.AddShareTask addShareTask;
        LottieAnimationView loadingAnimation = owner.accountActivity.loadingAnimation;
        (addShareTask = owner.accountActivity.new AddShareTask()).email = emailInput.getText().toString();
        addShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
