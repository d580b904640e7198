/*
 * Adds one built graph to the populator's detail list as a Runnable, which DetailListPopulator
 * hands to the host activity's runOnUiThread once per detail.
 */
package app.model;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class AddGraphRunnable implements Runnable {
    public final ConstraintLayout graph;
    public final DetailListPopulator populator;

    public AddGraphRunnable(DetailListPopulator populator, ConstraintLayout graph) {
        this.populator = populator;
        this.graph = graph;
    }

    @Override
    public final void run() {
        populator.detailList.addView(graph);
    }
}
