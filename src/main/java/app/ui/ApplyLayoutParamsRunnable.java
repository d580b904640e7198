/*
 * Sets the target list's shared params. It is posted to the UI thread after InsightExpandRunnable
 * has changed those params on its own thread.
 */
package app.ui;

public final class ApplyLayoutParamsRunnable implements Runnable {
    public final InsightExpandRunnable expandRunnable;

    public ApplyLayoutParamsRunnable(InsightExpandRunnable expandRunnable) {
        this.expandRunnable = expandRunnable;
    }

    @Override
    public final void run() {
        this.expandRunnable.target.setLayoutParams(this.expandRunnable.params);
    }
}
