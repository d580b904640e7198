/*
 * On tap, opens the in-app subscription screen from the live view fragment reached through the
 * listener's parent. CLEAR_TOP brings an existing subscription screen forward instead of adding
 * another one on top, and NO_ANIMATION skips the transition. A LoadException from
 * getInvidyoActivity cancels the navigation without notice.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.api.LoadException;
import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;

public final class OpenSubscriptionClickListener implements View.OnClickListener {
    public final SubscriptionProductsListener holder;

    public OpenSubscriptionClickListener(SubscriptionProductsListener subscriptionProductsListener) {
        this.holder = subscriptionProductsListener;
    }

    @Override
    public void onClick(View view) {
        try {
            this.holder.parent.fragment.startActivity(new Intent(this.holder.parent.fragment.getInvidyoActivity(), InAppSubscriptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } catch (LoadException ignored) {
        }
    }
}
