/*
 * RecyclerView whose fling multiplies the horizontal velocity by velocityModifier before the base
 * fling runs, while vertical velocity passes through unchanged. A modifier of 0.5 turns 4000 into
 * 2000, and the int cast truncates any fraction toward zero. onOverScrolled only delegates to the
 * base class.
 */
package tr.com.obbetec.invidyo.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class EventRecyclerView extends RecyclerView {

    public double velocityModifier = 1.0;

    public EventRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * velocityModifier), velocityY);
    }

    public double getVelocityModifier() {
        return velocityModifier;
    }

    @Override
    public final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public void setVelocityModifier(double velocityModifier) {
        this.velocityModifier = velocityModifier;
    }
}
