/*
 * Frame listener that passes each animated value to ExpandableLayout.setExpansion. The cast needs
 * a float animator such as ValueAnimator.ofFloat, or it throws ClassCastException.
 */
package expandable;

import android.animation.ValueAnimator;

import net.cachapa.expandablelayout.ExpandableLayout;

public final class ExpansionUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final ExpandableLayout layout;

    public ExpansionUpdateListener(ExpandableLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        layout.setExpansion(value);
    }

}
