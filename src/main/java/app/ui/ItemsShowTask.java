/*
 * Runs on the UI thread when at least one snapshot was found. It hides the empty-state wrapper and
 * loads the first snapshot's image into the row, using that snapshot's label as the image name. It
 * then shows the alternate image and the refresh button and makes that button open the sleep
 * recording. The loader posts this task only for a non-empty list, so get(0) always has an
 * element.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import app.model.Settings;
import app.model.Tag;
import java.util.ArrayList;
import java.util.List;

public final class ItemsShowTask implements Runnable {
    public final SleepItemsLoader owner;
    public final List results;

    public ItemsShowTask(SleepItemsLoader owner, ArrayList results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public final void run() {
        View wrapperView = this.owner.wrapper;
        View button = this.owner.refreshButton;

        try {
            wrapperView.setVisibility(View.GONE);
            // If loading throws LoadException, the remaining view changes and the button listener
            // are skipped.
            this.owner.fragment.getInvidyoActivity().sessionHelper.loadImage("https://snapshots.example/vms/" + ((Tag) results.get(0)).label, this.owner.image, null, false);
            this.owner.label.setVisibility(View.GONE);
            this.owner.imageAlt.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            Settings record = this.owner.sleepRecord;
            button.setOnClickListener(new PlayClickListener(this, record));
        } catch (LoadException e) {
        }
    }
}
