/*
 * Switches the fragment's single image rotator to the day row that was clicked.
 */
package app.ui;

import android.view.View;

import java.util.List;

public final class ItemClickListener implements View.OnClickListener {
    public final ItemsReadyTask owner;

    public ItemClickListener(ItemsReadyTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        SleepItemsLoader loader = this.owner.owner;
        SleepAnalysisFragment.ImageRotator current = loader.fragment.imageRotator;
        // Does nothing if the rotator already shows this row's image, so repeated taps do not
        // restart it.
        if (current == null || !current.imageView.equals(loader.image)) {
            SleepAnalysisFragment fragment = loader.fragment;
            // Stops the pending rotation step before the rotator is rebound, so it cannot keep
            // updating the previous row's views.
            fragment.handler.removeCallbacks(fragment.imageRotator);
            if (fragment.imageRotator != null) {
                fragment.imageRotator.progressBar.setVisibility(View.INVISIBLE);
                fragment.imageRotator.captionView.setVisibility(View.GONE);
                // The previous row's placeholder is shown again only if that row had images to
                // rotate.
                if (fragment.imageRotator.imageUrls.size() > 0) {
                    fragment.imageRotator.placeholderView.setVisibility(View.VISIBLE);
                }

                fragment.imageRotator.emptyView.setVisibility(View.GONE);
            }

            List results = this.owner.results;
            if (fragment.imageRotator == null) {
                // Creates the rotator only on the first click. Later clicks reuse the same object
                // and replace all of its views and lists.
                fragment.imageRotator = fragment.new ImageRotator(loader.items, this.owner.results, loader.image, loader.progressBar, loader.imageAlt, loader.wrapper, loader.label);
            } else {
                SleepAnalysisFragment.ImageRotator rotator = fragment.imageRotator;
                rotator.imageUrls = results;
                rotator.imageView = loader.image;
                // Restarts the rotation at the first snapshot of the new list.
                rotator.imageIndex = 0;
                rotator.progressBar = loader.progressBar;
                rotator.placeholderView = loader.imageAlt;
                rotator.emptyView = loader.wrapper;
                rotator.captionView = loader.label;
                rotator.sleepRecords = loader.items;
            }

            // Posting the rotator starts the rotation. With no snapshots, this row shows its empty
            // state instead, with the play button visible and the refresh button hidden.
            if (results.size() > 0) {
                fragment.handler.post(fragment.imageRotator);
            } else {
                loader.progressBar.setVisibility(View.INVISIBLE);
                loader.wrapper.setVisibility(View.VISIBLE);
                loader.playButton.setVisibility(View.VISIBLE);
                loader.refreshButton.setVisibility(View.INVISIBLE);
                loader.imageAlt.setVisibility(View.GONE);
                loader.label.setVisibility(View.GONE);
            }
        }

    }
}
