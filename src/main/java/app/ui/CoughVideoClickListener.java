/*
 * Opens a cough event's video clip when its card is clicked. It reads the tertiary player from the
 * WatchCameraActivity and switches the card's views into a playing state. It then sets the
 * activity's landscape or portrait video layout and asks the LiveViewFragment to attach the clip's
 * textures. The Button panel gets a TimeFromCoughClickListener, which later reads this listener's
 * handler and card, and an analytics event records the insight's age in hours. Each step reaches
 * the activity through getWatchCameraActivity, which may throw LoadException.
 */
package app.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerControlView;

import java.util.HashMap;

import app.api.ApiConstants;
import app.api.LoadException;
import app.model.CryInsightCard;
import app.player.PlayerTask;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class CoughVideoClickListener
implements View.OnClickListener {
    /**
     * Views of one card, set at construction; onClick only reads them, and
     * TimeFromCoughClickListener reads handler and card through this object.
     */
    public final ConstraintLayout actionButton;
    public final CryInsightCard card;
    public final TextureView controlView;
    public final ImageView coverView;
    public final ClipGestureHandler handler;
    public final Button panel;
    public final ConstraintLayout sourceLayout;
    public final TextView textureView;
    public final ImageView thumbnail;
    public final PlayerControlView titleText;

    public CoughVideoClickListener(ClipGestureHandler clipGestureHandler, ConstraintLayout constraintLayout, ImageView imageView, ImageView imageView2, TextView textureView, ConstraintLayout constraintLayout2, Button button, CryInsightCard cryInsightCard, TextureView textureView2, PlayerControlView playerControlView) {
        this.handler = clipGestureHandler;
        this.actionButton = constraintLayout;
        this.thumbnail = imageView;
        this.coverView = imageView2;
        this.textureView = textureView;
        this.sourceLayout = constraintLayout2;
        this.panel = button;
        this.card = cryInsightCard;
        this.controlView = textureView2;
        this.titleText = playerControlView;
    }

    @Override
    public final void onClick(View view) {
        PlayerFragment playerFragment = this.handler.liveViewFragment;
        PlayerTask tertiaryPlayer;
        try {
            // If the activity cannot be obtained, the click is dropped before any view is changed.
            tertiaryPlayer = playerFragment.getWatchCameraActivity().tertiaryPlayer;
        }
        catch (LoadException loadException) {
            return;
        }
        ConstraintLayout constraintLayout = this.actionButton;
        try {
            // The clip opens only when there is no tertiary player or actionButton
            // is gone; otherwise the click does nothing.
            if (tertiaryPlayer == null || constraintLayout.getVisibility() == View.GONE) {
                // The thumbnail is set to a black color resource and coverView hidden before the
                // clip's textures are attached below.
                this.thumbnail.setImageResource(R.color.Black);
                this.coverView.setVisibility(View.GONE);
                constraintLayout.setVisibility(View.VISIBLE);
                // Copies the text of the activity_text view found within sourceLayout's hierarchy
                // into the TextView field textureView.
                TextView textView = (TextView)this.sourceLayout.findViewById(R.id.activity_text);
                this.textureView.setText(textView.getText());
                this.panel.setVisibility(View.VISIBLE);
                Button button = this.panel;
                // Every opening click builds a new TimeFromCoughClickListener, replacing whatever
                // click listener the panel had before.
                TimeFromCoughClickListener timeFromCoughClickListener = new TimeFromCoughClickListener(this);
                button.setOnClickListener(timeFromCoughClickListener);
                LiveViewFragment liveViewFragment = this.handler.liveViewFragment;
                Resources resources = liveViewFragment.getResources();
                // Portrait and undefined orientations take the portrait layout.
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Each branch fetches the activity again; if that call throws, the view
                    // changes above stay as they are and attachTextures and the logging below are
                    // skipped.
                    LiveViewFragment liveViewFragment2 = this.handler.liveViewFragment;
                    WatchCameraActivity watchCameraActivity = liveViewFragment2.getWatchCameraActivity();
                    watchCameraActivity.setLandscapeVideoLayout();
                } else {
                    LiveViewFragment liveViewFragment3 = this.handler.liveViewFragment;
                    WatchCameraActivity watchCameraActivity2 = liveViewFragment3.getWatchCameraActivity();
                    watchCameraActivity2.setPortraitVideoLayout();
                }
                ClipGestureHandler clipGestureHandler = this.handler;
                LiveViewFragment liveViewFragment4 = clipGestureHandler.liveViewFragment;
                TextureView textureView = this.controlView;
                PlayerControlView playerControlView = this.titleText;
                ImageView imageView = this.coverView;
                ImageView imageView2 = this.thumbnail;
                // Passes the card's insight, not the card, along with TextureView controlView,
                // PlayerControlView titleText, coverView and thumbnail.
                liveViewFragment4.attachTextures(this.card.insight, textureView, playerControlView, imageView, imageView2);
                HashMap hashMap = new HashMap();
                CryInsightCard cryInsightCard = this.card;
                // ageInHours comes from the insight's timestamp, while TimeFromCoughClickListener
                // later uses the card's own timestamp field.
                hashMap.put("ageInHours", ApiConstants.hoursSince(cryInsightCard.insight.timestamp));
                InvidyoApplication.logEvent("GlanceWatchCoughVideoClick", this.handler.liveViewFragment.getAnalyticsParams(), hashMap);
            }
        }
        catch (LoadException loadException) {
            // activity unavailable; the clip is not opened further
        }
    }
}
