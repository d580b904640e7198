/*
 * Sets the populator's toggled layout params back on its detail list so the new height is applied.
 */
package app.model;

public final class ResetLayoutParamsRunnable implements Runnable {
    public final DetailListPopulator populator;

    public ResetLayoutParamsRunnable(DetailListPopulator populator) {
        this.populator = populator;
    }

    @Override
    public final void run() {
        populator.detailList.setLayoutParams(populator.params);
    }
}
