/*
 * Implements SimpleRangeView.d_2 with both methods empty, so calls to it have no effect.
 */
package app.ui;

import me.bendik.simplerangeview.SimpleRangeView;

public final class RangeViewListener implements SimpleRangeView.d_2 {
    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }
}
