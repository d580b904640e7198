/*
 * Shows setup tips as cards. Each card's text comes from a string resource whose id is held in an
 * IdHolder. That text is parsed as HTML so that markup in the resource renders as styled text.
 */
package adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.IdHolder;
import cards.CardAdapter;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;

/**
 * Setup tip recycler adapter.
 */
public final class SetupTipAdapter extends CardAdapter {

    /**
     * Each entry's id is used as a string resource id, so it must refer to a string in the app's
     * resources.
     */
    public final ArrayList<IdHolder> tips;
    public final BaseActivity activity;

    public SetupTipAdapter(final ArrayList<IdHolder> tips, final SetupV2Activity context) {
        this.tips = tips;
        this.activity = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = androidx.activity.m_2.k(parent,
                R.layout.setup_tip_item, parent, false);

        return new TipViewHolder(view);
    }

    /**
     * The TextView is looked up on every bind rather than cached in the holder. The resource
     * string goes through Html.fromHtml before display.
     */
    @Override
    public void bindCard(RecyclerView.ViewHolder holder, int position) {
        final IdHolder tip = tips.get(position);

        ((TextView)((TipViewHolder) holder).view.findViewById(R.id.textView)).setText(Html.fromHtml(activity.getResources().getString(tip.id)));
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Keeps only the inflated root view. Child views are found from it at bind time.
     */
    public final class TipViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        public TipViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }
    }

}
