/*
 * Resets the crib mark panel of the sleep analysis view to its sample state and shows the panel
 * for updating it.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import tr.com.obbetec.invidyo.R;

public final class ResetCribPanelRunnable implements Runnable {
    public final SleepAnalysisFragment.LoadSleepDataTask holder;

    public ResetCribPanelRunnable(SleepAnalysisFragment.LoadSleepDataTask holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        ((ImageView) this.holder.fragment.rootView.findViewById(R.id.crib_mark_grid_s)).setImageDrawable(null);
        ((ImageView) this.holder.fragment.rootView.findViewById(R.id.crib_mark_image_s)).setImageDrawable(this.holder.fragment.getResources().getDrawable(R.drawable.crib_mark_sample));
        // Shown after both images are reset, so the update panel starts from the sample picture.
        this.holder.fragment.rootView.findViewById(R.id.update_crib_panel).setVisibility(View.VISIBLE);
    }
}
