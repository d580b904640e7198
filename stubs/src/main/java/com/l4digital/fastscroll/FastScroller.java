// Stand-in for com.l4digital.fastscroll.FastScroller (com.l4digital.fastscroll:fastscroll, not served by any
// registry): only the members this app calls.
package com.l4digital.fastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A handle beside a RecyclerView: it moves down the scroller's height as the list scrolls, and
 * dragging it scrolls the list to the matching item.
 */
public class FastScroller extends LinearLayout {

    /** Gives the text of the section an item belongs to; the adapter of the list implements it. */
    public interface SectionIndexer {
    }

    private static final int HANDLE_WIDTH_DP = 6;
    private static final int HANDLE_HEIGHT_DP = 48;

    private final View handle;
    private RecyclerView recyclerView;
    private SectionIndexer sectionIndexer;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!handle.isSelected()) {
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                setHandlePosition(range > 0 ? rv.computeVerticalScrollOffset() / (float) range : 0f);
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        handle = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.GRAY);
        shape.setCornerRadius(HANDLE_WIDTH_DP * density / 2);
        handle.setBackground(shape);
        addView(handle, new LayoutParams(Math.round(HANDLE_WIDTH_DP * density), Math.round(HANDLE_HEIGHT_DP * density)));
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        detachRecyclerView();
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void detachRecyclerView() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
    }

    /**
     * The indexer is only stored; this stub shows no section bubble, unlike the library's
     * FastScroller, which shows the indexer's section text while the handle is dragged.
     */
    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle starts a drag.
                if (event.getY() < handle.getY() || event.getY() > handle.getY() + handle.getHeight()) {
                    return super.onTouchEvent(event);
                }
                handle.setSelected(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (handle.isSelected()) {
                    float proportion = getHeight() > 0 ? Math.max(0f, Math.min(1f, event.getY() / getHeight())) : 0f;
                    setHandlePosition(proportion);
                    scrollListTo(proportion);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handle.isSelected()) {
                    handle.setSelected(false);
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void setHandlePosition(float proportion) {
        handle.setY(proportion * Math.max(0, getHeight() - handle.getHeight()));
    }

    private void scrollListTo(float proportion) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        if (count > 0) {
            recyclerView.scrollToPosition(Math.round(proportion * (count - 1)));
        }
    }
}
