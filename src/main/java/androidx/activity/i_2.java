/*
 * Reports a failed IntentSender launch to the registry t as a result for request code r.
 */
package androidx.activity;

import android.content.Intent;
import android.content.IntentSender;

public final class i_2 implements Runnable {
    public final IntentSender.SendIntentException s;
    public final ComponentActivity$a t;
    public final int r;

    public i_2(ComponentActivity$a registry, int requestCode, IntentSender.SendIntentException sendIntentException) {
        this.t = registry;
        this.r = requestCode;
        this.s = sendIntentException;
    }

    @Override
    public final void run() {
        // Result code 0 is passed together with an Intent whose fixed action string and extra
        // carry the SendIntentException s.
        this.t.a(this.r, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", this.s));
    }
}
