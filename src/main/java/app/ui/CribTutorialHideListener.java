/*
 * Closes the crib tutorial panel when tapped.
 */
package app.ui;

import android.view.View;
import android.widget.VideoView;

import tr.com.obbetec.invidyo.R;

public final class CribTutorialHideListener implements View.OnClickListener {
    public final SleepAnalysisFragment fragment;

    public CribTutorialHideListener(SleepAnalysisFragment sleepAnalysisFragment) {
        this.fragment = sleepAnalysisFragment;
    }

    @Override
    public final void onClick(View view) {
        // Playback is stopped too, so the looping video does not keep running behind the hidden
        // panel.
        this.fragment.rootView.findViewById(R.id.crib_tutorial_panel).setVisibility(View.GONE);
        ((VideoView) this.fragment.rootView.findViewById(R.id.video_view)).stopPlayback();
    }
}
