/*
 * Tracks a sleep-analysis help click and then opens a fixed Zendesk Guide help article over the
 * fragment's activity.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import zendesk.support.guide.ViewArticleActivity;

public final class SleepHelpClickListener implements View.OnClickListener {

    public final SleepAnalysisFragment fragment;

    public SleepHelpClickListener(SleepAnalysisFragment watchCameraActivity) {

        fragment = watchCameraActivity;
    }

    @Override
    public void onClick(View view) {

        try {
            fragment.getWatchCameraActivity().trackEvent("SleepAnalysisHelpArticleClicked", null);
        } catch (LoadException e) {

        }
        // This call sits outside the try, so the article opens even when tracking throws
        // LoadException.
        ViewArticleActivity.builder(6468140880657L).show(fragment.getActivity());
    }
}
