/*
 * Adds one finished graph to the detail list that InsightExpandRunnable holds. It is posted with
 * runOnUiThread, so the view is added on the UI thread.
 */
package app.ui;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class AddGraphRunnable implements Runnable {

    public final ConstraintLayout graph;
    public final InsightExpandRunnable expandRunnable;

    public AddGraphRunnable(InsightExpandRunnable expandRunnable, ConstraintLayout graph) {
        this.expandRunnable = expandRunnable;
        this.graph = graph;
    }

    @Override
    public final void run() {
        this.expandRunnable.container.addView(this.graph);
    }
}
