/*
 * A Runnable that tints the lullaby button of the fragment reached through owner.owner with the
 * watch blue line colour, and gives its label text the same colour when the label exists. Both
 * colours come from the application instance's resources, not the fragment's.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.widget.TextView;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class WatchLineColorUpdater implements Runnable {
    public final LiveViewFragment.GlanceOwner.GlanceHolder owner;

    public WatchLineColorUpdater(LiveViewFragment.GlanceOwner.GlanceHolder owner) {
        this.owner = owner;
    }

    public void run() {
        // SRC_ATOP keeps the icon's shape and alpha but paints its visible pixels in the given
        // colour.
        this.owner.owner.fragment.lullabyButton.setColorFilter(InvidyoApplication.instance.getResources().getColor(R.color.watch_blue_line_color), PorterDuff.Mode.SRC_ATOP);
        if (this.owner.owner.fragment.lullabyButtonText != null) {
            this.owner.owner.fragment.lullabyButtonText.setTextColor(InvidyoApplication.instance.getResources().getColor(R.color.watch_blue_line_color));
        }
    }
}
