package tr.com.obbetec.invidyo.carousel;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays fixed-size items out in one row (RecyclerView.HORIZONTAL) or one column (RecyclerView.VERTICAL), centred on the
 * current item, and scrolls along that axis. Every item takes the size of the first one. The item nearest the middle
 * of the view is the centre item; its selection listeners hear each time it changes.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager
{

    /**
     * Hears of the centre item's adapter position whenever another item takes the middle.
     */
    public interface OnCenterItemSelectionListener
    {
        void onCenterItemChanged(int position);
    }

    private final int orientation;
    private final List<OnCenterItemSelectionListener> selectionListeners = new ArrayList<>();
    private CarouselPostLayoutListener postLayoutListener;

    /** Scroll distance along the carousel axis; item i is centred when it equals i * itemSize. */
    private int scrollOffset;
    private int itemWidth;
    private int itemHeight;
    private int centerItemPosition = RecyclerView.NO_POSITION;
    private int pendingScrollPosition = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation)
    {
        this.orientation = orientation;
    }

    public final void setPostLayoutListener(CarouselPostLayoutListener postLayoutListener)
    {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public final void addOnItemSelectionListener(OnCenterItemSelectionListener listener)
    {
        selectionListeners.add(listener);
    }

    /**
     * @return adapter position of the item nearest the middle, or RecyclerView.NO_POSITION (-1) when there is none
     */
    public final int getCenterItemPosition()
    {
        return centerItemPosition;
    }

    public final int getOrientation()
    {
        return orientation;
    }

    /**
     * @return the scroll along the carousel axis that brings the centre item exactly to the middle
     */
    public final int getOffsetToCenter()
    {
        if (centerItemPosition == RecyclerView.NO_POSITION)
            return 0;
        return centerItemPosition * itemSize() - scrollOffset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled()
    {
        return true;
    }

    @Override
    public boolean canScrollHorizontally()
    {
        return orientation == RecyclerView.HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically()
    {
        return orientation == RecyclerView.VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (state.getItemCount() == 0)
        {
            removeAndRecycleAllViews(recycler);
            scrollOffset = 0;
            setCenterItem(RecyclerView.NO_POSITION);
            return;
        }
        if (itemWidth == 0 || itemHeight == 0 || getChildCount() == 0)
        {
            // Measures the first item once; all items share its size.
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(first);
            itemHeight = getDecoratedMeasuredHeight(first);
            removeAndRecycleView(first, recycler);
        }
        if (pendingScrollPosition != RecyclerView.NO_POSITION)
        {
            scrollOffset = pendingScrollPosition * itemSize();
            pendingScrollPosition = RecyclerView.NO_POSITION;
        }
        fill(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        return scrollBy(dy, recycler, state);
    }

    @Override
    public void scrollToPosition(int position)
    {
        if (position < 0)
            return;
        pendingScrollPosition = position;
        scrollOffset = position * itemSize();
        requestLayout();
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (getChildCount() == 0 || delta == 0)
            return 0;
        int newOffset = Math.max(0, Math.min(maxOffset(state), scrollOffset + delta));
        int consumed = newOffset - scrollOffset;
        scrollOffset = newOffset;
        fill(recycler, state);
        return consumed;
    }

    private int itemSize()
    {
        return orientation == RecyclerView.HORIZONTAL ? itemWidth : itemHeight;
    }

    private int maxOffset(RecyclerView.State state)
    {
        return Math.max(0, (state.getItemCount() - 1) * itemSize());
    }

    /**
     * Lays out the items that show at the current scroll, each centred on the cross axis, and recycles the rest.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        int size = itemSize();
        if (size <= 0)
            return;
        scrollOffset = Math.max(0, Math.min(maxOffset(state), scrollOffset));
        boolean horizontal = orientation == RecyclerView.HORIZONTAL;
        int start = horizontal ? getPaddingLeft() : getPaddingTop();
        int extent = horizontal ? getWidth() - getPaddingRight() : getHeight() - getPaddingBottom();
        int middle = (start + extent) / 2;
        int crossStart = horizontal ? getPaddingTop() : getPaddingLeft();
        int crossExtent = horizontal ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight();
        int crossSize = horizontal ? itemHeight : itemWidth;
        int crossTop = crossStart + (crossExtent - crossStart - crossSize) / 2;

        // Item i's leading edge sits at middle - size / 2 + i * size - scrollOffset.
        int lead = middle - size / 2 - scrollOffset;
        int first = Math.max(0, (int) Math.floor((start - lead - size) / (double) size) + 1);
        int last = Math.min(state.getItemCount() - 1, (int) Math.ceil((extent - lead) / (double) size) - 1);

        detachAndScrapAttachedViews(recycler);
        for (int position = first; position <= last; position++)
        {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int edge = lead + position * size;
            if (horizontal)
                layoutDecoratedWithMargins(child, edge, crossTop, edge + itemWidth, crossTop + itemHeight);
            else
                layoutDecoratedWithMargins(child, crossTop, edge, crossTop + itemWidth, edge + itemHeight);
            if (postLayoutListener != null)
                postLayoutListener.transformChild(child, (position * size - scrollOffset) / (float) size);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList()))
            recycler.recycleView(holder.itemView);

        setCenterItem(Math.round(scrollOffset / (float) size));
    }

    private void setCenterItem(int position)
    {
        if (position == centerItemPosition)
            return;
        centerItemPosition = position;
        for (OnCenterItemSelectionListener listener : new ArrayList<>(selectionListeners))
            listener.onCenterItemChanged(position);
    }
}
