/*
 * Starts an event clip inside a glance card when the card is tapped. The constructor captures that
 * card's views and insight. onClick reveals the overlay, copies the item's activity text into the
 * title and shows the time-from-event button. It then switches the host activity to the layout for
 * the current orientation, passes the insight and views to attachTextures, and logs an analytics
 * event with the clip's age. If getting the activity throws LoadException, the click does nothing.
 */
package app.ui;

import android.content.res.Configuration;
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

public final class GlanceVideoClickListener implements View.OnClickListener {
    /**
     * Gives access to the fragment that owns the card.
     */
    public final ClipGestureHandler handler;
    public final ConstraintLayout overlayLayout;
    public final ImageView snapshotImage;
    public final ImageView placeholderImage;
    public final TextView titleView;
    public final ConstraintLayout itemLayout;
    public final Button timeFromEventButton;
    public final CryInsightCard card;
    public final TextureView textureView;
    public final PlayerControlView controlView;

    public GlanceVideoClickListener(ClipGestureHandler clipGestureHandler, ConstraintLayout constraintLayout, ImageView imageView, ImageView imageView2, TextView textView, ConstraintLayout constraintLayout2, Button button, CryInsightCard cryInsightCard, TextureView textureView, PlayerControlView playerControlView) {
        this.handler = clipGestureHandler;
        this.overlayLayout = constraintLayout;
        this.snapshotImage = imageView;
        this.placeholderImage = imageView2;
        this.titleView = textView;
        this.itemLayout = constraintLayout2;
        this.timeFromEventButton = button;
        this.card = cryInsightCard;
        this.textureView = textureView;
        this.controlView = playerControlView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LiveViewFragment fragment = this.handler.fragment;
        try {
            // getWatchCameraActivity may throw LoadException, caught below, before any view is
            // changed.
            PlayerTask playerTask = fragment.getWatchCameraActivity().tertiaryPlayer;
            // Start the clip in the card when nothing is playing yet or the overlay is hidden.
            if (playerTask == null || this.overlayLayout.getVisibility() == View.GONE) {
                this.snapshotImage.setImageResource(R.color.Black);
                this.placeholderImage.setVisibility(View.GONE);
                this.overlayLayout.setVisibility(View.VISIBLE);
                // If the item has no activity_text view, this line throws NullPointerException,
                // which the catch does not cover.
                this.titleView.setText(((TextView) this.itemLayout.findViewById(R.id.activity_text)).getText());
                this.timeFromEventButton.setVisibility(View.VISIBLE);
                // Each start makes a new listener that keeps this one, so it can reach the card's
                // views.
                this.timeFromEventButton.setOnClickListener(new TimeFromEventClickListener(this));
                // Any other orientation, including undefined, selects the portrait layout.
                if (fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fragment.getWatchCameraActivity().setLandscapeVideoLayout();
                } else {
                    fragment.getWatchCameraActivity().setPortraitVideoLayout();
                }
                // The insight and the card's texture, controls and both images go to
                // attachTextures together.
                fragment.attachTextures(this.card.insight, this.textureView, this.controlView, this.placeholderImage, this.snapshotImage);
                HashMap map = new HashMap();
                // The clip's age in hours since the insight timestamp is logged along with the
                // fragment's common analytics parameters.
                map.put("ageInHours", ApiConstants.hoursSince(this.card.insight.timestamp));
                InvidyoApplication.logEvent("GlanceWatchEventVideoClick", fragment.getAnalyticsParams(), map);
            }
        } catch (LoadException e) {
            // ignored
        }
    }
}
