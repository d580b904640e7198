/*
 * Runnable that enables the push-to-talk button and tints its label and icon with the top menu
 * gradient color.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

import tr.com.obbetec.invidyo.R;

public final class PttEnableTask implements Runnable
{
    public final LiveViewFragment me;

    public PttEnableTask(LiveViewFragment me)
    {
        this.me = me;
    }

    @Override
    public final void run()
    {
        // Any failure, such as a missing view, is swallowed; steps done before it stay applied.
        try
        {
            LiveViewFragment me = this.me;
            me.rootView.findViewById(R.id.ptt_button).setEnabled(true);
            ((TextView)me.rootView.findViewById(R.id.ptt_text)).setTextColor(me.getResources().getColor(R.color.top_menu_gradient_1));
            ((ImageView)me.rootView.findViewById(R.id.ptt_image)).setColorFilter(me.getResources().getColor(R.color.top_menu_gradient_1));
        } catch (Exception x) {}
    }
}
