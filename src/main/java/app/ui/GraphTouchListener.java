/*
 * Highlights the graph bar under the finger. On press or move it shows the value text of the
 * touched bar and hides the text of the bars it checks but that are not touched. On release,
 * cancel or outside it hides the selected bar's text. The selected index is kept in the holder's
 * position field, which every graph of that holder shares; -1 means no bar is selected.
 */
package app.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.model.AnalysisReport;

public final class GraphTouchListener implements View.OnTouchListener {
    public final AnalysisReport.Detail detail;
    public final InsightExpandRunnable expandRunnable;

    public GraphTouchListener(InsightExpandRunnable expandRunnable, AnalysisReport.Detail detail) {
        this.expandRunnable = expandRunnable;
        this.detail = detail;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            switch (motionEvent.getActionMasked()) {
                // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE. Indices 1 through points.size()-1
                // are hit-tested, so a detail with a single point checks no bar.
                case 0:
                case 2:
                    for (int i = 1; i < this.detail.points.size(); i++) {
                        View findViewById = (ConstraintLayout) CryInsightsFragment.getDayBar(this.expandRunnable.listener.holder.owner, (ConstraintLayout) view, i);
                        if (new Rect(findViewById.getLeft(), findViewById.getTop(), findViewById.getRight(), findViewById.getBottom()).contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                            // The text is shown only when the touched bar differs from the stored
                            // position, so repeated moves over one bar do nothing further.
                            if (this.expandRunnable.listener.holder.position != i) {
                                CryInsightsFragment.getDayValueText(expandRunnable.listener.holder.owner, (ConstraintLayout) view, i).setVisibility(View.VISIBLE);
                                this.expandRunnable.listener.holder.position = i;
                            }
                        } else {
                            CryInsightsFragment.getDayValueText(this.expandRunnable.listener.holder.owner, (ConstraintLayout) view, i).setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                // Actions 1, 3 and 4 are ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE.
                case 1:
                case 3:
                case 4:
                    if (this.expandRunnable.listener.holder.position != -1) {
                        CryInsightsFragment.getDayValueText(this.expandRunnable.listener.holder.owner, (ConstraintLayout) view, this.expandRunnable.listener.holder.position).setVisibility(View.INVISIBLE);
                        this.expandRunnable.listener.holder.position = -1;
                        break;
                    }
                    break;
            }
        } catch (Exception ex) {

        }
        // Every event is consumed, so the view keeps receiving move and up events after a down.
        // Any exception raised above is swallowed.
        return true;
    }
}
