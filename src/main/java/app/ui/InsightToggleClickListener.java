package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.model.AnalysisReport;
import tr.com.obbetec.invidyo.R;

/**
 * Toggles an insight card between collapsed and expanded. The arrow turns at once; building the
 * graphs and flipping params.bottomToBottom happen on a separate thread.
 */
public final class InsightToggleClickListener implements View.OnClickListener {
    public final CryInsightsFragment.LoadInsightsTask holder;
    public final AnalysisReport.Insight insight;
    public final ConstraintLayout layout;

    public InsightToggleClickListener(CryInsightsFragment.LoadInsightsTask holder, ConstraintLayout layout, AnalysisReport.Insight insight) {
        this.holder = holder;
        this.layout = layout;
        this.insight = insight;
    }

    @Override
    public final void onClick(View v) {
        final ConstraintLayout constraintLayout = this.layout;
        LinearLayout linearLayout = constraintLayout.findViewById(R.id.insight_detail_list);
        final LinearLayout linearLayout2 = v.findViewById(R.id.insight_detail_list);
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) linearLayout2.getLayoutParams();
        // A params.bottomToBottom of -1 turns the arrow to 180 degrees, otherwise back to 0, over 200 ms.
        // InsightExpandRunnable then flips bottomToBottom to the other state, so the next click reverses it.
        if (params.bottomToBottom == -1) {
            ((ImageView) constraintLayout.findViewById(R.id.insight_expand_arrow)).animate().rotation(180.0f).setDuration(200).start();
        } else {
            ((ImageView) constraintLayout.findViewById(R.id.insight_expand_arrow)).animate().rotation(0.0f).setDuration(200).start();
        }
        final LinearLayout linearLayout3 = linearLayout;
        // The container comes from the card layout and the target from the clicked view. View
        // changes are posted back through runOnUiThread.
        new Thread(new InsightExpandRunnable(this, linearLayout3, params, linearLayout2)).start();
    }
}
