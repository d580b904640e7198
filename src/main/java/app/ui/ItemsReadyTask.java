/*
 * Runs on the UI thread after the snapshots load and makes the day row clickable, handing it the
 * collected snapshot list.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class ItemsReadyTask implements Runnable {
    public final SleepItemsLoader owner;
    public final List results;

    public ItemsReadyTask(SleepItemsLoader owner, ArrayList results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public final void run() {
        this.owner.layout.setOnClickListener(new ItemClickListener(this));
    }
}
