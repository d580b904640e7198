/*
 * On tap, closes the crib marking panel by setting its wrapper to GONE. The cribMarks array is
 * left as it is, and nothing is saved here.
 */
package app.ui;

import android.view.View;

import tr.com.obbetec.invidyo.R;

public final class HideCribMarkClickListener implements View.OnClickListener {
    public final SleepAnalysisFragment cribMarkFragment;

    public HideCribMarkClickListener(SleepAnalysisFragment cribMarkFragment) {
        this.cribMarkFragment = cribMarkFragment;
    }

    @Override
    public void onClick(View v) {
        cribMarkFragment.rootView.findViewById(R.id.crib_mark_wrapper).setVisibility(View.GONE);
    }
}
