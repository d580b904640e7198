/*
 * Click listener that opens the in-app subscription screen from the host activity of the fragment
 * that the subscription check task holds.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import tr.com.obbetec.invidyo.activity.InAppSubscriptionActivity;
import app.api.LoadException;

public final class AlternateAdvertSubscribeClickListener implements View.OnClickListener
{
    public final BaseFragment.SubscriptionCheckTask me;

    public AlternateAdvertSubscribeClickListener(BaseFragment.SubscriptionCheckTask me)
    {
        this.me = me;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            // The flags start the screen in a new task, clear any copy above it and skip the
            // transition; if getting the host activity throws LoadException, the click does
            // nothing.
            me.fragment.startActivity(new Intent(me.fragment.getInvidyoActivity(), InAppSubscriptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } catch (LoadException x) {}
    }
}
