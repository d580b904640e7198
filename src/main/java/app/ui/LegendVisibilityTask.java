/*
 * Runnable that switches the sleep chart legend to its awake form: it shows the day-awake,
 * night-awake and preparation boxes and hides the plain day and night boxes, all looked up in the
 * fragment's root view.
 */
package app.ui;

import android.view.View;

import tr.com.obbetec.invidyo.R;

public final class LegendVisibilityTask implements Runnable
{
    public final SleepAnalysisFragment.LoadSleepDataTask me;

    public LegendVisibilityTask(SleepAnalysisFragment.LoadSleepDataTask me)
    {
        this.me = me;
    }

    @Override
    public final void run()
    {
        me.fragment.rootView.findViewById(R.id.legend_day_awake_box).setVisibility(View.VISIBLE);
        me.fragment.rootView.findViewById(R.id.legend_night_awake_box).setVisibility(View.VISIBLE);
        me.fragment.rootView.findViewById(R.id.legend_day_box).setVisibility(View.GONE);
        me.fragment.rootView.findViewById(R.id.legend_night_box).setVisibility(View.GONE);
        me.fragment.rootView.findViewById(R.id.legend_prep_box).setVisibility(View.VISIBLE);
    }
}
