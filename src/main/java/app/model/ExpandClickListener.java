/*
 * Handles a tap on an insight's expand arrow by turning the arrow. When the 200 ms turn ends, a
 * new DetailListPopulator builds the detail graphs if needed and toggles the list's height. The
 * turn's direction comes from the height read before the toggle: an expanded list turns the arrow
 * to 180 degrees and a collapsed one to 0. Any exception, such as a missing view, is dropped and
 * the tap does nothing.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tr.com.obbetec.invidyo.R;

import app.ui.LiveViewFragment;

public final class ExpandClickListener implements View.OnClickListener {
    public final CryInsightCard card;
    public final RelativeLayout row;
    public final LiveViewFragment fragment;
    public final AnalysisReport.Insight insight;

    public ExpandClickListener(CryInsightCard card, RelativeLayout row, LiveViewFragment fragment, AnalysisReport.Insight insight) {
        this.card = card;
        this.row = row;
        this.fragment = fragment;
        this.insight = insight;
    }

    @Override
    public final void onClick(View v) {
        try {
            LinearLayout detailList = (LinearLayout) row.findViewById(R.id.insight_detail_list);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailList.getLayoutParams();

            DetailListPopulator populator = new DetailListPopulator(this, detailList, params);

            if (params.height == RelativeLayout.LayoutParams.MATCH_PARENT) {
                (row.<ImageView>findViewById(R.id.insight_expand_arrow)).animate().rotation(180).setDuration(200).withEndAction(populator).start();
            } else {
                (row.<ImageView>findViewById(R.id.insight_expand_arrow)).animate().rotation(0).setDuration(200).withEndAction(populator).start();
            }
        } catch (Exception ignored) {
        }
    }
}
