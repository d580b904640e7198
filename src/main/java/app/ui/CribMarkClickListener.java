/*
 * Opens the crib mark editor when tapped, as long as the fragment's cribMarks is set. It loads the
 * activity's current crib mark image into the editor, shows the motion warning when that mark is
 * not clear, and attaches fresh listeners to the help link, the marking grid and the cancel and
 * save buttons.
 */
package app.ui;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.LoadException;
import tr.com.obbetec.invidyo.R;

public final class CribMarkClickListener implements View.OnClickListener {
    public final SleepAnalysisFragment fragment;

    public CribMarkClickListener(SleepAnalysisFragment sleepAnalysisFragment) {
        this.fragment = sleepAnalysisFragment;
    }

    @Override
    public final void onClick(View view) {
        // With cribMarks null the tap does nothing.
        if (this.fragment.cribMarks != null) {
            try {
                // A LoadException from any step ends the setup at that step, and the later steps
                // are not run.
                this.fragment.getWatchCameraActivity().trackEvent("SleepAnalysisMarkCribClicked", null);
                // The image is named by the activity's cribMark, and CribMarkCallback is told when
                // loading ends.
                this.fragment.getInvidyoActivity().sessionHelper.loadWithCallback("https://media.example/vms/" + this.fragment.getWatchCameraActivity().cribMark.getImageName(), (ImageView) this.fragment.rootView.findViewById(R.id.crib_mark_image), true, new CribMarkCallback(this.fragment));
                this.fragment.rootView.findViewById(R.id.crib_mark_wrapper).setVisibility(View.VISIBLE);
                if (!this.fragment.getWatchCameraActivity().cribMark.isClear) {
                    this.fragment.rootView.findViewById(R.id.crib_motion_warning).setVisibility(View.VISIBLE);
                } else {
                    this.fragment.rootView.findViewById(R.id.crib_motion_warning).setVisibility(View.GONE);
                }
                // New listener objects are made on every open, replacing those set the last time.
                this.fragment.rootView.findViewById(R.id.help_link).setOnClickListener(new SleepHelpClickListener(this.fragment));
                ((TextView) this.fragment.rootView.findViewById(R.id.crib_mark_exp_text)).setMovementMethod(new ScrollingMovementMethod());
                ((TextView) this.fragment.rootView.findViewById(R.id.tutorial_top_text)).setMovementMethod(new ScrollingMovementMethod());
                this.fragment.rootView.findViewById(R.id.crib_mark_grid).setOnTouchListener(new CribMarkTouchListener(this.fragment));
                this.fragment.rootView.findViewById(R.id.save_crib_cancel_button).setOnClickListener(new HideCribMarkClickListener(this.fragment));
                this.fragment.rootView.findViewById(R.id.save_crib_mark_button).setOnClickListener(new CribSaveClickListener(this.fragment));
            } catch (LoadException ignored) {
            }
        }
    }
}
