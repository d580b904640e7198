/*
 * Handles the panel button that CryVideoClickListener sets up. It hides the fragment's panel and
 * closes the open clip by clicking the activity's modal_video_close_button. It then asks the
 * LiveViewFragment to load the summary from just before the cry card's timestamp and logs an
 * analytics event.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import app.model.CryInsightCard;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class TimeFromCryClickListener
implements View.OnClickListener {
    public final CryVideoClickListener listener;

    public TimeFromCryClickListener(CryVideoClickListener cryVideoClickListener) {
        this.listener = cryVideoClickListener;
    }

    @Override
    public final void onClick(View view) {
        CryVideoClickListener cryVideoClickListener = this.listener;
        ClipGestureHandler clipGestureHandler = cryVideoClickListener.handler;
        LiveViewFragment liveViewFragment = clipGestureHandler.liveViewFragment;
        // hidePanel is a static method taking the fragment; it runs before the close click.
        LiveViewFragment.hidePanel(liveViewFragment);
        try {
            ClipGestureHandler clipGestureHandler2 = cryVideoClickListener.handler;
            LiveViewFragment liveViewFragment2 = clipGestureHandler2.liveViewFragment;
            WatchCameraActivity watchCameraActivity = liveViewFragment2.getWatchCameraActivity();
            View view2 = watchCameraActivity.findViewById(R.id.modal_video_close_button);
            // callOnClick runs only the close button's attached OnClickListener, without the sound
            // or accessibility event performClick would add.
            view2.callOnClick();
        }
        catch (LoadException loadException) {
            // activity unavailable; nothing to close
        }
        ClipGestureHandler clipGestureHandler3 = cryVideoClickListener.handler;
        LiveViewFragment liveViewFragment3 = clipGestureHandler3.liveViewFragment;
        CryInsightCard cryInsightCard = cryVideoClickListener.card;
        // Starts 100 below the card's timestamp, e.g. 5000 gives 4900; this runs even when closing
        // failed, since the catch only skips the close.
        long l = cryInsightCard.timestamp - 100L;
        liveViewFragment3.loadSummary(l, false);
        InvidyoApplication.logEvent("GlanceTimeFromCryModClick", cryVideoClickListener.handler.liveViewFragment.getAnalyticsParams());
    }
}
