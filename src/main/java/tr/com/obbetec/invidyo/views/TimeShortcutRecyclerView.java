/*
 * A RecyclerView that scales horizontal fling speed by an adjustable factor and smoothly scrolls
 * to an item index through its layout manager.
 */
package tr.com.obbetec.invidyo.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class TimeShortcutRecyclerView extends RecyclerView {

    /**
     * Starts at 1, so flings keep their speed until the setter runs; 0.5 turns a 4000 px/s fling
     * into 2000.
     */
    double velocityModifier = 1;

    public TimeShortcutRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout manager must be a CenterLayoutManager, or the cast throws ClassCastException.
     */
    public void scrollToShortcut(int index) {
        ((CenterLayoutManager) getLayoutManager()).smoothScrollToPosition(this, new State(), index);
    }

    // Scales the horizontal fling velocity by the configured modifier
    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * velocityModifier), velocityY);
    }

    public double getVelocityModifier() {
        return velocityModifier;
    }

    public void setVelocityModifier(double velocityModifier) {
        this.velocityModifier = velocityModifier;
    }
}
