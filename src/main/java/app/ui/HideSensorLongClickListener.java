/*
 * On a long press of a sensor card, opens a dialog asking to hide its events. The title is chosen
 * for humidity or temperature from the card's type, and Hide goes to HideSensorConfirmListener.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.api.LoadException;
import app.model.CryInsightCard;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.R;

public final class HideSensorLongClickListener implements View.OnLongClickListener {
    public final ClipGestureHandler handler;
    /**
     * The card whose type picks the dialog title.
     */
    public final CryInsightCard card;

    public HideSensorLongClickListener(ClipGestureHandler clipGestureHandler, CryInsightCard cryInsightCard) {
        this.handler = clipGestureHandler;
        this.card = cryInsightCard;
    }

    @Override
    public final boolean onLongClick(View view) {
        LiveViewFragment fragment = this.handler.fragment;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getWatchCameraActivity());

            // Only HUMIDITY_OUTSIDE_LIMITS gets the humidity title; every other type gets the
            // temperature one. A null type throws NullPointerException here, which the catch does
            // not handle.
            boolean isHumidity = this.card.type.equals(CryInsightCard.EventType.HUMIDITY_OUTSIDE_LIMITS);

            if (isHumidity) {
                builder.setTitle(fragment.getResources().getText(R.string.hide_humidity_events));
            } else {
                builder.setTitle(fragment.getResources().getText(R.string.hide_temperature_events));
            }

            builder.setPositiveButton(fragment.getResources().getText(R.string.hide), new HideSensorConfirmListener(this));
            builder.setNegativeButton(fragment.getResources().getText(R.string.cancel_s), new HideSensorCancelListener());
            builder.show();
        } catch (LoadException e) {
            // ignored
        }

        // True is returned on every path, so the long press is consumed.
        return true;
    }
}
