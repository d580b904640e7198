/*
 * Positions one label over the day graph by computing its left margin from the graph layout's
 * width at run time, then forces a redraw and relayout. If the width is still 0, every label lands
 * at the margin minus half the label width.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tr.com.obbetec.invidyo.R;

public final class GraphLabelAligner implements Runnable {
    public final LinearLayout mGraphLayout;
    public final TextView mLabel;
    /**
     * Slot index counted from the left edge; as a float it can place a label between slots.
     */
    public final float mOffset;
    public final CryInsightsFragment mDayGraph;

    public GraphLabelAligner(CryInsightsFragment dayGraph, TextView label, float offset, LinearLayout graphLayout) {
        this.mDayGraph = dayGraph;
        this.mLabel = label;
        this.mOffset = offset;
        this.mGraphLayout = graphLayout;
    }

    // Centres the label over its slot; the graph is split into 24 hourly slots.
    @Override
    public final void run() {
        TextView label = this.mLabel;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) label.getLayoutParams();
        float margin = this.mDayGraph.getResources().getDimensionPixelSize(R.dimen.day_graph_margin);
        // Example with width 480, margin 16, label width 40 and offset 3: slotStart = 16 + 20 * 3
        // = 76, halfSlot = 10, centre 86, so leftMargin = 86 - 20 = 66.
        float slotStart = margin + this.mGraphLayout.getWidth() / 24.0F * this.mOffset;
        float halfSlot = this.mGraphLayout.getWidth() / 48.0F;
        float slotCenter = slotStart + halfSlot;
        float halfLabelWidth = this.mDayGraph.getResources().getDimensionPixelSize(R.dimen.day_graph_label_width) / 2.0F;
        // The int cast truncates toward zero, so fractional pixels are dropped.
        layoutParams.leftMargin = ((int) (slotCenter - halfLabelWidth));
        label.invalidate();
        label.requestLayout();
    }
}
