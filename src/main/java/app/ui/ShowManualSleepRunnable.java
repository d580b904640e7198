/*
 * Switches the sleep analysis view to manual sleep mode. It hides the crib mark section and shows
 * the manual sleep info. The legend then keeps the day, night and prep boxes and drops the day and
 * night awake boxes.
 */
package app.ui;

import android.view.View;

import tr.com.obbetec.invidyo.R;

public final class ShowManualSleepRunnable implements Runnable {
    public final SleepAnalysisFragment.LoadSleepDataTask holder;

    public ShowManualSleepRunnable(SleepAnalysisFragment.LoadSleepDataTask holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        this.holder.fragment.rootView.findViewById(R.id.crib_mark_wrapper).setVisibility(View.GONE);
        this.holder.fragment.rootView.findViewById(R.id.manual_sleep_info_wrapper).setVisibility(View.VISIBLE);
        // Awake boxes are hidden in this mode, so the legend lists only the day, night and prep
        // entries shown below.
        this.holder.fragment.rootView.findViewById(R.id.legend_day_awake_box).setVisibility(View.GONE);
        this.holder.fragment.rootView.findViewById(R.id.legend_night_awake_box).setVisibility(View.GONE);
        this.holder.fragment.rootView.findViewById(R.id.legend_day_box).setVisibility(View.VISIBLE);
        this.holder.fragment.rootView.findViewById(R.id.legend_night_box).setVisibility(View.VISIBLE);
        this.holder.fragment.rootView.findViewById(R.id.legend_prep_box).setVisibility(View.VISIBLE);
    }
}
