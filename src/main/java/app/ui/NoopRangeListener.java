/*
 * Implements SimpleRangeView.c_2 without adding any members of its own.
 */
package app.ui;

import me.bendik.simplerangeview.SimpleRangeView;

public final class NoopRangeListener implements SimpleRangeView.c_2 {
}
