/*
 * Shows tutorial cards, using IntRange as the card record. min is an optional drawable id for the
 * image, max is the text resource id, and flagged marks the card whose image finishes the tutorial
 * when tapped. The flagged image is given a TutorialDoneClickListener that points back to this
 * adapter, which reaches the fragment through the context field.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.IntRange;
import app.ui.LiveViewFragment;
import cards.CardAdapter;
import tr.com.obbetec.invidyo.R;

/**
 * Tutorial card recycler adapter.
 */
public final class TutorialCardAdapter extends CardAdapter {

    /**
     * min may be null, meaning the card has no image. max must always be a valid text resource id.
     */
    public final ArrayList<IntRange> cards;
    /**
     * Supplies the resources for card text. TutorialDoneClickListener also uses it to start the
     * day load.
     */
    public final LiveViewFragment context;

    public TutorialCardAdapter(final ArrayList<IntRange> cards, final LiveViewFragment context) {
        this.cards = cards;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = androidx.activity.m_2.k(parent,
                R.layout.recent_tutuorial_card_item, parent, false);

        return new CardViewHolder(view);
    }

    @Override
    public void bindCard(RecyclerView.ViewHolder holder, int position) {
        final IntRange card = cards.get(position);

        // A null min hides the image view, so a recycled holder does not keep showing an earlier
        // card's picture.
        if (card.min != null) {
            ((CardViewHolder) holder).view.findViewById(R.id.imageView).setVisibility(View.VISIBLE);
            ((ImageView) ((CardViewHolder) holder).view.findViewById(R.id.imageView)).setImageResource(card.min);
        } else {
            ((CardViewHolder) holder).view.findViewById(R.id.imageView).setVisibility(View.GONE);
        }

        ((TextView) ((CardViewHolder) holder).view.findViewById(R.id.textView)).setText(context.getResources().getText(card.max));

        // Non-flagged cards clear the listener, so a recycled image view cannot still finish the
        // tutorial from a card shown earlier.
        if (card.flagged) {
            ((CardViewHolder) holder).view.findViewById(R.id.imageView).setOnClickListener(new TutorialDoneClickListener(this));
        } else {
            ((CardViewHolder) holder).view.findViewById(R.id.imageView).setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public final class CardViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }

}
