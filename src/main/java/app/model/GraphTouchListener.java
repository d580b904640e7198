/*
 * Attached by DetailListPopulator to each graph's container. It reaches the card, fragment and
 * host activity through the populator and finds bars and labels with CryInsightCard's 1-based day
 * finders.
 */
package app.model;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Shows the value label of the bar under the finger while touching a graph and hides it on
 * release. The selection lives in the host activity's selectedIndex, with -1 meaning none.
 */
public final class GraphTouchListener implements View.OnTouchListener {
    public final AnalysisReport.Detail detail;
    public final DetailListPopulator populator;

    public GraphTouchListener(DetailListPopulator populator, AnalysisReport.Detail detail) {
        this.populator = populator;
        this.detail = detail;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Any failure, such as a null view for a day outside 1 to 14, quietly ends handling of
        // this event.
        try {
            ConstraintLayout graph = (ConstraintLayout) v;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // i runs from 1 to size - 1 and is passed as the day, so day i's bar is
                    // tested; with 7 points that covers days 1 to 6.
                    for (int i = 1; i < detail.points.size(); i++) {
                        ConstraintLayout dayBar = ((ConstraintLayout) CryInsightCard.findDayBar(populator.expandListener.card, graph, i));
                        // Bar bounds are in the bar's parent's coordinates, while the event is
                        // relative to the touched container.
                        if (new Rect(dayBar.getLeft(), dayBar.getTop(), dayBar.getRight(), dayBar.getBottom()).contains((int) event.getX(), (int) event.getY())) {
                            // The label is shown and the index stored only when the finger reaches
                            // a new bar; bars not under the finger have their label hidden on
                            // every move.
                            if (populator.expandListener.fragment.getWatchCameraActivity().selectedIndex != i) {
                                CryInsightCard.findDayValueText(populator.expandListener.card, graph, i).setVisibility(View.VISIBLE);
                                populator.expandListener.fragment.getWatchCameraActivity().selectedIndex = i;
                            }
                        } else {
                            CryInsightCard.findDayValueText(populator.expandListener.card, graph, i).setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    // On release only the stored label is hidden, then -1 marks that nothing is
                    // selected.
                    if (populator.expandListener.fragment.getWatchCameraActivity().selectedIndex != -1) {
                        CryInsightCard.findDayValueText(populator.expandListener.card, graph, populator.expandListener.fragment.getWatchCameraActivity().selectedIndex).setVisibility(View.INVISIBLE);
                        populator.expandListener.fragment.getWatchCameraActivity().selectedIndex = -1;
                    }
                    break;
            }
        } catch (Exception e) {}

        // Returning true claims the gesture, so the container keeps getting the moves and the
        // release that follow ACTION_DOWN.
        return true;
    }
}
