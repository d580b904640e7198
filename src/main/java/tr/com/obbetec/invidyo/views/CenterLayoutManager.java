/*
 * Horizontal list layout that adds centre finding and snapping on top of LinearLayoutManager. It
 * catches exceptions thrown while scrolling, laying out or starting a smooth scroll, and returns 0
 * or does nothing instead. When a horizontal scroll is cut short in the positive direction, it
 * clears the backwardEnabled flag of the attached EndlessScrollListener, if one is set. Its three
 * inner scroller classes differ only in where calculateDtToFit puts the target child (start, end
 * or centre), and all take their direction from this manager. Because they are inner classes, the
 * subclasses in the sibling files bind them to a manager through manager.super(context).
 */
package tr.com.obbetec.invidyo.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import adapter.EndlessScrollListener;

public class CenterLayoutManager extends LinearLayoutManager {
    /**
     * Optional; when null, scrollHorizontallyBy skips the flag handling.
     */
    public EndlessScrollListener scrollFlags;
    public final int fixedScrollExtent;
    public final Context context;

    public CenterLayoutManager(FragmentActivity context, boolean reverseLayout) {
        super(context, HORIZONTAL, reverseLayout);
        // Both constructors set -1, so computeHorizontalScrollExtent always defers to the base class.
        fixedScrollExtent = -1;
        this.context = context;
    }

    @Override
    public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            // Distance asked for but not consumed: with dx 40 and 25 scrolled, overScrolled is 15,
            // meaning the list hit its edge while moving in the positive direction.
            int overScrolled = dx - scrolled;
            if (scrollFlags != null) {
                if (overScrolled > 0) {
                    // Only a true Boolean is reset; null and false are left as they are.
                    if (scrollFlags.backwardEnabled != null && scrollFlags.backwardEnabled) {
                        scrollFlags.backwardEnabled = false;
                    }
                } else if (overScrolled < 0) {
                    if (scrollFlags.forwardEnabled != null) {
                        scrollFlags.forwardEnabled.booleanValue();
                    }
                }
            }
            return scrolled;
        } catch (Exception e) {
            // Returning 0 tells RecyclerView that nothing was scrolled.
            return 0;
        }
    }


    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                             int position) {
        // Uses the start-aligned scroller, so the target stops at the leading edge rather than the
        // centre; a failure to start is ignored.
        RecyclerView.SmoothScroller smoothScroller = new StartSmoothScroller(this, context);
        smoothScroller.setTargetPosition(position);
        try {
            startSmoothScroll(smoothScroller);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final int computeHorizontalScrollExtent(RecyclerView.State state) {
        if (fixedScrollExtent > 0) {
            return fixedScrollExtent;
        }
        return super.computeHorizontalScrollExtent(state);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception ignored) {
        }
    }

    /**
     * Adapter position of the laid-out child whose centre lies nearest the list's centre, or
     * RecyclerView.NO_POSITION when nothing is laid out.
     */
    public final int getCenterPosition() {
        int center = getWidth() / 2;
        int nearest = RecyclerView.NO_POSITION;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            android.view.View child = getChildAt(i);
            // Integer midpoint of the decorated bounds: left 100 and right 301 give 200, so with a
            // width of 1080 the distance is 340. Because the test is strict, the earlier child
            // wins a tie.
            int distance = Math.abs((getDecoratedLeft(child) + getDecoratedRight(child)) / 2 - center);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = getPosition(child);
            }
        }
        return nearest;
    }

    /**
     * Smoothly scrolls the child nearest the centre so that its centre meets the list's centre.
     */
    public final void snapToCenter() {
        int position = getCenterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(this, context);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        fixedScrollExtent = -1;
        this.context = context;
    }

    public class StartSnapScroller extends LinearSmoothScroller {
        public StartSnapScroller(Context context) {
            super(context);
        }

        @Override
        public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // A negative result moves the view toward the start: boxStart 0 and viewStart 120 give
            // -121, which leaves the view's start one pixel before the box start.
            return boxStart - viewStart - 1;
        }

        @Override
        public final PointF computeScrollVectorForPosition(int targetPosition) {
            // Direction comes from the enclosing manager, which these non-static inner classes
            // hold a reference to.
            return CenterLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }

    public class EndSnapScroller extends LinearSmoothScroller {
        public EndSnapScroller(Context context) {
            super(context);
        }

        @Override
        public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Reduces to boxEnd - viewEnd + 1: a box end of 1080 and a view end of 900 give 181,
            // which moves the view's end one pixel past the box end.
            return boxEnd - boxStart + boxStart - (viewEnd - viewStart + viewStart) + 1;
        }

        @Override
        public final PointF computeScrollVectorForPosition(int targetPosition) {
            return CenterLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }

    public class CenterSnapScroller extends LinearSmoothScroller {
        public CenterSnapScroller(Context context) {
            super(context);
        }

        @Override
        public final int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Box centre minus view centre, each halved with integer division: a box of 0..1080
            // gives 540 and a view of 100..300 gives 200, so dt is 340 and the view shifts right
            // into the centre.
            return (boxEnd - boxStart) / 2 + boxStart - ((viewEnd - viewStart) / 2 + viewStart);
        }

        @Override
        public final PointF computeScrollVectorForPosition(int targetPosition) {
            return CenterLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }
}
