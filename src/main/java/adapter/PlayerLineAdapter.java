package adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter that also owns a player layout: the line under the player, tinted blue while
 * it plays, and the optional title beside it.
 */
public abstract class PlayerLineAdapter extends RecyclerView.Adapter {
    public PlayerLayout playerLayout;

    public static final class PlayerLayout {
        public final ImageView blueLine;
        // May be null: the runnables then leave the title alone.
        public final TextView titleView;

        public PlayerLayout(ImageView blueLine, TextView titleView) {
            this.blueLine = blueLine;
            this.titleView = titleView;
        }
    }
}
