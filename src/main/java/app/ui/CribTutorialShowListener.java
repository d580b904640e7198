/*
 * Shows the crib tutorial panel and starts its video when tapped; CribTutorialHideListener undoes
 * this.
 */
package app.ui;

import android.view.View;
import android.widget.VideoView;

import tr.com.obbetec.invidyo.R;

public final class CribTutorialShowListener implements View.OnClickListener {
    public final SleepAnalysisFragment fragment;

    public CribTutorialShowListener(SleepAnalysisFragment sleepAnalysisFragment) {
        this.fragment = sleepAnalysisFragment;
    }

    @Override
    public final void onClick(View view) {
        ((VideoView) this.fragment.rootView
                .findViewById(R.id.video_view))
                .setVideoPath("android.resource://" + this.fragment.getContext().getPackageName() + "/2131820545");
        ((VideoView) this.fragment.rootView
                .findViewById(R.id.video_view))
                .setOnPreparedListener(new LoopingPreparedListener());
        ((VideoView) this.fragment.rootView
                .findViewById(R.id.video_view))
                .start();
        // The video path is an android.resource URI in the app's own package, and
        // LoopingPreparedListener makes it repeat once prepared; the panel is shown after playback
        // starts.
        this.fragment.rootView.findViewById(R.id.crib_tutorial_panel).setVisibility(View.VISIBLE);
    }
}
