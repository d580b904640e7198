/*
 * On click, expands the watch activity's secondary player if present, then smooth-scrolls the live
 * view's event list to the smaller of two stored positions. For example, positions 3 and 7 scroll
 * to 3.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollMinClickListener implements View.OnClickListener {

    public final LiveViewFragment parent;
    public final int ind1;
    public final int ind2;

    public  ScrollMinClickListener(LiveViewFragment par, int i1, int i2) {
        parent = par;
        ind1 = i1;
        ind2 = i2;
    }

    @Override
    public void onClick(View v) {

        try {
            if (parent.getWatchCameraActivity().secondaryPlayer != null)
                parent.getWatchCameraActivity().secondaryPlayer.setExpanded(true, false);
        } catch (final Exception exj) {

        }

        int minInd = Math.min(ind1, ind2);
        final RecyclerView eventList = parent.eventList;
        // The layout manager's method takes a State argument, so a new empty one is created for
        // each call.
        eventList.getLayoutManager().smoothScrollToPosition(eventList, new RecyclerView.State(), minInd);
    }
}
