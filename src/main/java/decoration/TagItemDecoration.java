package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a gap on both sides of each person tag in the face screen's tag carousel, so neighbouring
 * tags do not touch.
 */
public final class TagItemDecoration extends RecyclerView.ItemDecoration {
    // Gap on each side of a tag, in dp.
    public static final int SIDE_GAP_DP = 4;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int gap = Math.round(SIDE_GAP_DP * view.getResources().getDisplayMetrics().density);
        outRect.set(gap, 0, gap, 0);
    }
}
