/*
 * Restores the lullaby button's normal look by clearing its colour filter and, when the label view
 * exists, resetting the label to text_color_1.
 */
package app.ui;

import android.widget.TextView;

import tr.com.obbetec.invidyo.R;

public final class GlanceColorResetTask implements Runnable {

    public final LiveViewFragment.GlanceOwner.GlanceHolder holder;

    public GlanceColorResetTask(LiveViewFragment.GlanceOwner.GlanceHolder glanceHolder) {
        this.holder = glanceHolder;
    }

    public void run() {
        this.holder.owner.fragment.lullabyButton.clearColorFilter();
        // The label may be null, and then only the icon is reset.
        if (this.holder.owner.fragment.lullabyButtonText != null) {
            this.holder.owner.fragment.lullabyButtonText.setTextColor(this.holder.owner.fragment.lullabyButtonText.getResources().getColor(R.color.text_color_1));
        }
    }
}
