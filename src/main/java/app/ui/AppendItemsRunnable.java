/*
 * Appends a batch of loaded items to the fragment's shared smiles list and notifies the grid,
 * carousel and pager adapters, all while holding the list's lock.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class AppendItemsRunnable implements Runnable {
    public final SmileFragment.LoadEventsTask holder;
    public final List items;

    public AppendItemsRunnable(SmileFragment.LoadEventsTask task, ArrayList items) {
        this.holder = task;
        this.items = items;
    }

    @Override
    public final void run() {
        synchronized (this.holder.fragment.smiles) {
            this.holder.fragment.smiles.addAll(this.items);

            try {
                // The start index is the size after addAll minus the batch size: 10 existing plus
                // 3 new gives 13 - 3 = 10, so positions 10 to 12 are reported. Each adapter has
                // its own try, so a failure in one still lets the next run.
                this.holder.fragment.gridAdapter.notifyItemRangeInserted(this.holder.fragment.smiles.size() - this.items.size(), this.items.size());
            } catch (Exception ex) {
            }

            try {
                this.holder.fragment.carouselAdapter.notifyItemRangeInserted(this.holder.fragment.smiles.size() - this.items.size(), this.items.size());
            } catch (Exception ex) {
            }

            try {
                this.holder.fragment.pagerAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
            }

        }
    }
}
