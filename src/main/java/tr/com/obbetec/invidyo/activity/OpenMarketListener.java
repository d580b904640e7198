/*
 * Button listener for the dialog of BaseActivity.NetworkCheckTask. It opens the app's store
 * details page with a VIEW intent on a market URI. It then finishes the current activity, so
 * pressing back from the store does not return to it.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class OpenMarketListener implements DialogInterface.OnClickListener {
    public final BaseActivity.NetworkCheckTask parent;

    public OpenMarketListener(BaseActivity.NetworkCheckTask networkCheckTask) {
        this.parent = networkCheckTask;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=tr.com.obbetec.invidyobabycam"));
        this.parent.activity.startActivity(intent);
        this.parent.activity.finish();
    }
}
