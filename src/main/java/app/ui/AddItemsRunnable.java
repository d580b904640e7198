/*
 * Prepends a loaded batch to the owning fragment's smiles list while holding that list's lock,
 * then notifies the grid, carousel and pager adapters. Each notify call has its own swallowed try,
 * so one failure does not skip the others.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AddItemsRunnable implements Runnable {
    public final List items;
    public final SmileFragment.LoadEventsTask owner;

    public AddItemsRunnable(SmileFragment.LoadEventsTask owner, ArrayList items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        // Reversing in place puts the batch's last element first, e.g. [a, b, c] becomes [c, b, a]
        // ahead of the existing items.
        Collections.reverse(items);

        synchronized(owner.fragment.smiles){
            owner.fragment.smiles.addAll(0, items);
            int pos = items.size();
            try {
                owner.fragment.gridAdapter.notifyItemRangeInserted(0, pos);
            } catch (Exception ee) {}

            try {
                owner.fragment.carouselAdapter.notifyItemRangeInserted(0, pos);
            } catch (Exception ee) {}
            try {
                owner.fragment.pagerAdapter.notifyDataSetChanged();
            } catch (Exception ee){}
        }
    }
}
