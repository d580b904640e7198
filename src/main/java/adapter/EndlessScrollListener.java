/*
 * Scroll listener for a list laid out by a LinearLayoutManager that asks subclasses to load more
 * items as the user nears either end. Each onScrolled call refreshes the child count, item count
 * and first visible position. It then calls loadForward or loadBackward when a threshold is
 * crossed while scrolling in that direction. The loadingForward and loadingBackward flags act as
 * latches that block repeat calls. A loader that returns false disables its direction.
 */
package adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public Boolean backwardEnabled = false;
    public int backwardThreshold = 20;
    public int firstVisiblePosition;
    public Boolean forwardEnabled = false;
    public int forwardThreshold = 20;
    public boolean loadingBackward, loadingForward;
    public final LinearLayoutManager layoutManager;
    public int totalItemCount;
    public int visibleItemCount;

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
        // Both latches start set, so no load can fire until a scroll finds that direction's
        // enabled flag false and clears the latch, or a subclass clears it.
        this.loadingForward = true;
        this.loadingBackward = true;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int i, int i2) {
        super.onScrolled(recyclerView, i, i2);
        this.visibleItemCount = recyclerView.getChildCount();
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        if (linearLayoutManager != null) {
            this.totalItemCount = linearLayoutManager.getItemCount();
            this.firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        }
        int i3 = this.firstVisiblePosition;
        // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when nothing is
        // shown; no trigger is checked then.
        if (i3 != -1) {
            if (this.loadingForward) {
                Boolean bool = this.forwardEnabled;
                // A null flag leaves the latch unchanged; only an explicit false clears it. With
                // the default false, the latch is reopened on every scroll.
                if (bool != null && !bool) {
                    this.loadingForward = false;
                }
            }
            if (this.loadingBackward) {
                Boolean bool2 = this.backwardEnabled;
                if (bool2 != null && !bool2) {
                    this.loadingBackward = false;
                }
            }
            // Forward trigger, for example: 100 items, 10 visible, first visible at 70 and
            // threshold 20 gives 90 <= 90, so it fires. It fires only while dx < 0 or dy > 0.
            if (!this.loadingForward && this.totalItemCount - this.visibleItemCount <= i3 + this.forwardThreshold && (i < 0 || i2 > 0)) {
                this.loadingForward = true;
                // The latch stays set after a successful call. A false return reopens it and turns
                // forwardEnabled off.
                if (!loadForward()) {
                    this.loadingForward = false;
                    this.forwardEnabled = false;
                }
            }
            // Backward trigger: the first visible position is within backwardThreshold of the top
            // (for example position 15, threshold 20 gives -5 <= 0), and the scroll has dx > 0 or
            // dy < 0.
            if (!this.loadingBackward && this.firstVisiblePosition - this.backwardThreshold <= 0 && (i > 0 || i2 < 0)) {
            	this.loadingBackward = true;
                if (!loadBackward()) {
                	this.loadingBackward = false;
                    this.backwardEnabled = false;
                }
            }
        }
    }

    public abstract boolean loadBackward();

    public abstract boolean loadForward();
}
