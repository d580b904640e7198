// Stand-in for CardSlider's CardSliderAdapter (com.github.islamkhsh:CardSlider, not served by any registry):
// only the members this app calls.
package cards;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of the cards a CardSliderViewPager shows: binding is handed on to bindCard.
 */
public abstract class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Fills the card of holder with the item at position. */
    public abstract void bindCard(RecyclerView.ViewHolder holder, int position);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard(holder, position);
    }
}
