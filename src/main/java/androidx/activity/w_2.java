/*
 * Bridges the platform's OnBackInvokedCallback to a Function0, so a back invocation runs that
 * function and discards its result.
 */
package androidx.activity;

import android.window.OnBackInvokedCallback;

public final class w_2 implements OnBackInvokedCallback {
    public final em.Function0 a;

    public w_2(em.Function0 onBackInvoked) {
        this.a = onBackInvoked;
    }

    @Override
    public final void onBackInvoked() {
        this.a.invoke();
    }
}
