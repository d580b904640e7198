/*
 * Lays out adapter items in a vertically scrolling grid of spanCount columns whose rows are
 * cellSize pixels tall, where an item may cover several columns and rows. onLayoutChildren first
 * derives the column offsets and cellSize from the width and aspect ratio. It then places every
 * item into the first free slot, storing a CellInfo per position and, in rowStarts, the first
 * position of each row block; rows covered by a taller item share their block's start. layoutRow
 * and recycleRow add or remove whole blocks, and scrollVerticallyBy calls them to fill and trim
 * the viewport before shifting the children. The four visible-range fields are shared by all of
 * these, and findViewByPosition and recycleRow rely on child indexes running in position order
 * from firstVisiblePosition.
 */
package tr.com.obbetec.invidyo.views;

import tr.com.obbetec.invidyo.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Grid placement of one adapter position: its top row and column, plus how many rows and
     * columns it covers.
     */
    public static final class CellInfo {
        public final int row;
        public final int rowSpan;
        public final int column;
        public final int columnSpan;

        public CellInfo(int row, int rowSpan, int column, int columnSpan) {
            this.row = row;
            this.rowSpan = rowSpan;
            this.column = column;
            this.columnSpan = columnSpan;
        }
    }

    public static final class SpanSize {
        /**
         * Shared 1x1 size, used for items that have no attached view at layout time.
         */
        public static final SpanSize DEFAULT_SPAN_SIZE = new SpanSize(1, 1);
        public int columnSpan;
        public final int rowSpan;

        public SpanSize(int columnSpan, int rowSpan) {
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }
    }

    /**
     * Carries each child's spans; layoutRow writes the computed spans back here, and the next
     * onLayoutChildren reads them from the attached children.
     */
    public static final class SpanLayoutParams extends RecyclerView.LayoutParams {

        public int columnSpan;
        public int rowSpan;

        public SpanLayoutParams() {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        public SpanLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public SpanLayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public SpanLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Left x of each column, with spanCount + 1 entries so that columnOffsets[c + span] -
     * columnOffsets[c] is the width of a span; the last entry is the right edge of the content.
     */
    public int[] columnOffsets;
    /**
     * Indexed by row; each entry is the first adapter position of the block that row belongs to,
     * stored as a boxed Integer.
     */
    public ArrayList rowStarts;
    /**
     * Keyed by adapter position and filled for 0 to item count - 1 on each layout.
     */
    public SparseArray<CellInfo> cellInfos;
    /**
     * Scratch rect reused for each child's decoration insets.
     */
    public final Rect decorRect = new Rect();

    /**
     * Inclusive range of the positions and rows currently attached as children; layoutRow widens
     * it and recycleRow narrows it.
     */
    public int firstVisiblePosition;
    public int firstVisibleRow;
    public int lastVisiblePosition;
    public int lastVisibleRow;
    public int spanCount = 1;
    /**
     * Row height in pixels, set by onLayoutChildren and 0 before the first layout.
     */
    public int cellSize;
    /**
     * scrollToPosition sets this, and the next onLayoutChildren consumes it.
     */
    public boolean pendingScrollRestore;
    /**
     * Cell width divided by cell height.
     */
    public float aspectRatio = 1f;
    /**
     * Number of rows in use, the deepest occupied row across all columns.
     */
    public int totalRows;

    @Keep
    public SpannedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpannedGridLayoutManager, defStyleAttr, defStyleRes);
        spanCount = ta.getInt(2, 1);
        String ratio = ta.getString(1);
        // any unparsable or missing ratio falls through to the exception below
        parse:
        {
            if (ratio != null) {
                int indexDelim = ratio.indexOf(':');
                // Rejects a missing colon and a trailing one such as "16:"; a leading colon such
                // as ":9" is caught by the length check below.
                if (indexDelim >= 0 && indexDelim < ratio.length() - 1) {
                    String numeratorString = ratio.substring(0, indexDelim);
                    String denominatorString = ratio.substring(indexDelim + 1);
                    if (numeratorString.length() > 0 && denominatorString.length() > 0) {
                        try {
                            float value1 = Float.parseFloat(numeratorString);
                            float value2 = Float.parseFloat(denominatorString);
                            // Written as !(x > 0) so that NaN is rejected along with zero and
                            // negative values.
                            if (!(value1 > 0) || !(value2 > 0)) {
                                break parse;
                            }
                            aspectRatio = Math.abs(value1 / value2);
                        } catch (NumberFormatException ignored) {
                            break parse;
                        }
                        ta.getInt(0, 1);
                        ta.recycle();
                        return;
                    }
                } // if
            } // if
        }
        throw new IllegalArgumentException("Could not parse aspect ratio: '" + ratio + "'");
    }

    @Override
    public final void scrollToPosition(int position) {
        // Positions at or past getItemCount() are clamped to getItemCount() - 1.
        int posCalc = position >= getItemCount() ? getItemCount() - 1 : position;
        // updateVisibleRange may pull this row back so the bottom of the grid fills the screen.
        // The flag makes the next onLayoutChildren place rows starting from it, and removeAllViews
        // detaches the old rows before that requested layout.
        firstVisibleRow = getRowForPosition(posCalc);
        updateVisibleRange();
        pendingScrollRestore = true;
        removeAllViews();
        requestLayout();
    }

    @Override
    public final int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // dx is the vertical delta here: a positive value moves content up to reveal later rows,
        // and the returned value is the amount actually consumed.
        if (getChildCount() == 0 || dx == 0) return 0;
        int decoratedStart = getDecoratedTop(getChildAt(0));
        // scrolling up
        if (dx < 0) {
            if (firstVisibleRow == 0) {
                // At row 0, dx is limited so decoratedStart cannot pass getPaddingTop(): with a start of -30
                // and getPaddingTop() 0, dx stays at -30 or above.
                dx = Math.max(dx, -(getPaddingTop() - decoratedStart));
            }
            // Lays out the previous row when the first child's top would sit at or below the top
            // edge after the move. The offset passed is the y of row 0, because layoutRow adds row
            // * cellSize: a top of -20 at row 3 with cellSize 300 gives -920, so row 2 starts at
            // -320.
            if (decoratedStart - dx >= 0 && firstVisibleRow - 1 >= 0) {
                layoutRow(firstVisibleRow - 1, decoratedStart - firstVisibleRow * cellSize, recycler, state);
            }
            // check if we need to recycle a row at the end
            View c = getChildAt(getRowStart(lastVisibleRow) - firstVisiblePosition);
            // Tests the first child of the last visible block; only when its top would move past
            // the bottom edge is that whole block recycled, and at most one block is recycled per
            // call.
            if (getDecoratedTop(c) - dx > getHeight()) recycleRow(lastVisibleRow, recycler, state);
        } else { // scrolling down
            int decoratedEnd = getDecoratedBottom(getChildAt(getChildCount() - 1));
            if (lastVisiblePosition == getItemCount() - 1) {
                int firstLineOverPadding = decoratedEnd - getHeight();
                // On the last position, dx is capped so the end cannot pull further in than
                // firstLineOverPadding plus getPaddingBottom(), and it never goes below 0.
                dx = Math.min(dx, Math.max((getPaddingBottom() + firstLineOverPadding), 0));
            }
            // Adds the next block when the last child's bottom would rise above the bottom edge,
            // using the same row-0 origin as the upward case.
            if (decoratedEnd - dx < getHeight() && lastVisibleRow + 1 < rowStarts.size())
                layoutRow(lastVisibleRow + 1, decoratedStart - firstVisibleRow * cellSize, recycler, state);
            // check if we need to recycle the first visible row
            View c = getChildAt(getRowEnd(firstVisibleRow, state) - firstVisiblePosition);
            // Checks the last child of the first visible block; once its bottom would pass above
            // 0, that block is recycled.
            if (getDecoratedBottom(c) - dx < 0) recycleRow(firstVisibleRow, recycler, state);
        }
        // Children move by -dx only after rows are added and removed, so new rows are placed at
        // the coordinates from before the move.
        offsetChildrenVertical(-dx);
        return dx;
    }

    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        position = position >= getItemCount() ? getItemCount() - 1 : position;
        RecyclerView.SmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public final PointF computeScrollVectorForPosition(int targetPosition) {
                // convert target position into row
                int targetRow = getRowForPosition(targetPosition);
                // LinearSmoothScroller uses only the direction and size of this vector: target row
                // 10 with firstVisibleRow 4 and cellSize 300 gives (0, 1800), a downward scroll.
                int rowDiff = targetRow - firstVisibleRow;
                return new PointF(0f, rowDiff * cellSize);
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public final int getRowStart(int row) {
        // The raw list holds boxed Integers, so the cast unboxes them.
        return (int) rowStarts.get(row);
    }

    public final int getRowEnd(int row, RecyclerView.State state) {
        int rowStart = getRowStart(row);
        int i = row + 1;
        while (i < rowStarts.size() && getRowStart(i) == rowStart) i++;
        // Skips rows that share this start because they are covered by taller items. For rowStarts
        // [0,3,3,5], row 1 ends at 4. The last block ends at state.getItemCount() - 1.
        return i == rowStarts.size() ? state.getItemCount() - 1 : getRowStart(i) - 1;
    }

    @Override
    public final boolean canScrollVertically() {
        return true;
    }

    public final int getRowForPosition(int position) {
        // Returns -1 for a position past the last one placed; this relies on cellInfos having keys
        // 0 to n-1, so that size() equals the count.
        return position < cellInfos.size() ? cellInfos.get(position).row : -1;
    }

    /**
     * Adds, measures and places every view of the block containing row, widens the visible range,
     * and returns the block height in pixels, which onLayoutChildren subtracts from the space left
     * to fill.
     */
    public final int layoutRow(int row, int offsetY, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int firstPosition = getRowStart(row);
        int lastPosition = getRowEnd(row, state);
        boolean haveSizeDependentCells = false;
        // Blocks above the first visible row are inserted from index 0 and later ones are
        // appended, which keeps child order equal to position order.
        int desiredIdx = row < firstVisibleRow ? 0 : getChildCount();
        int position = firstPosition;
        while (position <= lastPosition) {
            View view = recycler.getViewForPosition(position);
            SpanLayoutParams params = (SpanLayoutParams) view.getLayoutParams();
            // Set when any view in the block is a removed item during a layout pass.
            haveSizeDependentCells |= params.isItemRemoved();
            CellInfo cell = cellInfos.get(position);
            addView(view, desiredIdx++);
            int w = cell.column + cell.columnSpan;
            // 1073741824 is View.MeasureSpec.EXACTLY. The width spans the covered columns, so
            // offsets [0, 333, 666, 1000] with column 1 and span 2 give 667; the height is rowSpan
            // times cellSize.
            int widthSpec = RecyclerView.LayoutManager.getChildMeasureSpec(columnOffsets[w] - columnOffsets[cell.column], 1073741824, 0, params.width, false);
            int heightSpec = RecyclerView.LayoutManager.getChildMeasureSpec(cellSize * cell.rowSpan, 1073741824, 0, params.height, true);
            calculateItemDecorationsForChild(view, decorRect);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Margins and decoration insets are taken out of the spec so that the decorated
            // measured size fits the cell.
            widthSpec = updateSpecWithExtra(widthSpec, lp.leftMargin + decorRect.left,
                    lp.rightMargin + decorRect.right);
            heightSpec = updateSpecWithExtra(heightSpec, lp.topMargin + decorRect.top,
                    lp.bottomMargin + decorRect.bottom);
            view.measure(widthSpec, heightSpec);
            // The top is the row-0 origin plus this cell's row, so every cell lines up with the
            // grid no matter which block is being laid out.
            int left = columnOffsets[cell.column] + params.leftMargin;
            int top = offsetY + (cell.row * cellSize) + params.topMargin;
            int right = left + getDecoratedMeasuredWidth(view);
            int bottom = top + getDecoratedMeasuredHeight(view);
            layoutDecorated(view, left, top, right, bottom);
            params.columnSpan = cell.columnSpan;
            params.rowSpan = cell.rowSpan;
            position++;
        }
        // The range only grows here; recycleRow is what shrinks it.
        if (firstPosition < firstVisiblePosition) {
            firstVisiblePosition = firstPosition;
            firstVisibleRow = getRowForPosition(firstPosition);
        }
        if (lastPosition > lastVisiblePosition) {
            lastVisiblePosition = lastPosition;
            lastVisibleRow = getRowForPosition(lastPosition);
        }
        // If any cell reports isItemRemoved(), the height is reported as 0.
        if (haveSizeDependentCells) return 0;
        CellInfo firstCellInfo = cellInfos.get(firstPosition);
        CellInfo lastCellInfo = cellInfos.get(lastPosition);
        // Height from the first item's row to the bottom of the last item: a first row of 2 and a
        // last item at row 3 with rowSpan 2 give 3 * cellSize.
        return cellSize * ((lastCellInfo.row + lastCellInfo.rowSpan) - firstCellInfo.row);
    }

    public final void addRowStart(int rowIndex, int position) {
        // Appends position only while the list has fewer than rowIndex + 1 entries, so the first
        // call for a row wins and later calls for that row do nothing.
        if (rowStarts.size() < rowIndex + 1) rowStarts.add(position);
    }

    public final void recycleRow(int row, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int rowStart = getRowStart(row);
        int rowEnd = getRowEnd(row, state);
        // Removes from the highest position down, so that position - firstVisiblePosition still
        // points at the right child after each removal.
        int position = rowEnd;
        while (position >= rowStart) {
            removeAndRecycleViewAt((position - firstVisiblePosition), recycler);
            position--;
        }
        // Recycling the top block moves the range start to the next position; recycling the bottom
        // block moves the end to the position before it.
        if (row == firstVisibleRow) {
            firstVisiblePosition = rowEnd + 1;
            firstVisibleRow = getRowForPosition(firstVisiblePosition);
        }
        if (row == lastVisibleRow) {
            lastVisiblePosition = rowStart - 1;
            lastVisibleRow = getRowForPosition(lastVisiblePosition);
        }
    }

    public final void updateVisibleRange() {
        // ceil(getHeight() / cellSize) + 1 rows, e.g. getHeight() 1000 with cellSize 300 gives 5.
        int visibleRowCount = ((int) Math.ceil((getHeight() / (float) cellSize))) + 1;
        // adjust the first visible row if the bottom gets exposed
        int firstRow;
        // When every row fits on screen, the list starts at row 0. Otherwise firstRow is the block
        // start for totalRows - visibleRowCount; for example, 12 rows with 5 visible give row 7's
        // block. firstVisibleRow is capped to it so that scrolling near the end leaves no gap
        // below.
        if (totalRows < visibleRowCount) {
            firstRow = 0;
        } else {
            firstRow = getRowForPosition(getRowStart(totalRows - visibleRowCount));
        }
        firstVisibleRow = Math.min(firstVisibleRow, firstRow);
        firstVisiblePosition = getRowStart(firstVisibleRow);
        // The last range collapses onto the first, and the layoutRow calls that follow widen it
        // again.
        lastVisibleRow = firstVisibleRow;
        lastVisiblePosition = firstVisiblePosition;
    }

    public final int updateSpecWithExtra(int spec, int startInset, int endInset) {
        if (startInset != 0 || endInset != 0) {
            int mode = View.MeasureSpec.getMode(spec);
            // Integer.MIN_VALUE is View.MeasureSpec.AT_MOST, and UNSPECIFIED specs come back
            // unchanged. An exact 333 with insets of 8 on each side becomes an exact 317.
            if (mode != Integer.MIN_VALUE && mode != 1073741824) return spec;
            return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(spec) - startInset - endInset, mode);
        }
        return spec;
    }

    @Override
    public final void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Clearing the caches and counters makes the next onLayoutChildren rebuild the placement
        // for the new adapter.
        removeAllViews();
        cellInfos = null;
        rowStarts = null;
        firstVisiblePosition = firstVisibleRow =
                lastVisiblePosition = lastVisibleRow = cellSize = 0;
        pendingScrollRestore = false;
    }

    @Override
    public final boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // RecyclerView converts any other params through generateLayoutParams, so every child ends
        // up with SpanLayoutParams.
        return lp instanceof SpanLayoutParams;
    }

    @Override
    public final int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public final int computeVerticalScrollOffset(RecyclerView.State state) {
        int scrolled = 0;
        if (getChildCount() != 0) {
            // Pixels scrolled past the top: padding 0, firstVisibleRow 3, cellSize 300 and a first
            // child top of -50 give 950.
            scrolled = getPaddingTop() + (firstVisibleRow * cellSize) -
                    getDecoratedTop(getChildAt(0));
        }
        return scrolled;
    }

    @Override
    public final int computeVerticalScrollRange(RecyclerView.State state) {
        // Rows times cellSize plus getPaddingTop() and getPaddingBottom().
        return (rowStarts.size() * cellSize) + getPaddingTop() + getPaddingBottom();
    }

    @Override
    public final View findViewByPosition(int position) {
        // Maps a position to a child index by its offset from firstVisiblePosition, which holds
        // only while children stay in position order.
        if (position >= firstVisiblePosition && position <= lastVisiblePosition)
            return getChildAt(position - firstVisiblePosition);
        return null;
    }

    @Override
    public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new SpanLayoutParams();
    }

    @Override
    public final RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new SpanLayoutParams(c, attrs);
    }

    @Override
    public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Column width and row height: a content width of 1080 with spanCount 3 gives 360, and a
        // 16:9 ratio then gives 360 / 1.78, floored to 202.
        int gridSize = (int) Math.floor((getWidth() - getPaddingLeft() - getPaddingRight()) / spanCount);
        cellSize = (int) Math.floor(gridSize * (1 / aspectRatio));
        columnOffsets = new int[spanCount + 1];
        // Base column width and the pixels left over, which the loop below spreads across the
        // columns.
        int totalSpace = (getWidth() - getPaddingLeft() - getPaddingRight()) / spanCount;
        int extraSpace = (getWidth() - getPaddingLeft() - getPaddingRight()) % spanCount;
        columnOffsets[0] = getPaddingLeft();
        int prevColumn = getPaddingLeft();
        int extraPrevSum = 0;
        for (int i = 1; i <= spanCount; i++) {
            int itemSize = totalSpace;
            extraPrevSum += extraSpace;
            // Spreads the spare pixels one per column so that the last offset lands on getPaddingLeft() plus
            // the full width. 1000 over 3 gives widths 333, 333, 334; 1001 gives 334, 333, 334.
            if (extraPrevSum > 0 && spanCount - extraPrevSum < extraSpace) {
                itemSize += 1;
                extraPrevSum -= spanCount;
            }
            prevColumn += itemSize;
            columnOffsets[i] = prevColumn;
        }
        int itemCount = state.getItemCount();
        cellInfos = new SparseArray<>(itemCount);
        rowStarts = new ArrayList();
        addRowStart(0, 0);
        // columnRows[c] is the first row at which column c is free again; column and row form the
        // placement cursor.
        int[] columnRows = new int[spanCount];
        int column = 0;
        int row = 0;
        for (int i = 0; i < itemCount; i++) {
            int pos = recycler.convertPreLayoutPositionToPostLayout(i);
            // a position that no longer maps to a post-layout position fails here
            if (pos == -1)
                throw null;
            SpanSize spanSize = SpanSize.DEFAULT_SPAN_SIZE;
            // Searches the attached children for the one showing position i and takes the spans
            // stored in its params; for views placed by layoutRow these are the CellInfo spans
            // written back there.
            for (int j = 0; j < getChildCount(); j++) {
                View view = getChildAt(j);
                if (i == getPosition(view)) {
                    SpanLayoutParams spanLayoutParams = (SpanLayoutParams) view.getLayoutParams();
                    spanSize = new SpanSize(spanLayoutParams.columnSpan, spanLayoutParams.rowSpan);
                    break;
                }
            }
            // Items wider than the grid are narrowed to spanCount columns.
            if (spanSize.columnSpan > spanCount)
                spanSize.columnSpan = spanCount;
            // An item that does not fit in the columns left on the current row starts a new row at
            // column 0.
            if (column + spanSize.columnSpan > spanCount) {
                ++row;
                addRowStart(row, i);
                column = 0;
            }
            // Steps past columns still covered by taller items from earlier rows, and wraps to a
            // new row when the span no longer fits. With spanCount 3 and an item of rowSpan 2 at
            // column 0 of row 0, columnRows[0] is 2, so the first item placed on row 1 moves to
            // column 1.
            do {
                if (columnRows[column] <= row) break;
                ++column;
                if (column + spanSize.columnSpan > spanCount) {
                    ++row;
                    addRowStart(row, i);
                    column = 0;
                }
            } while (true);
            cellInfos.put(i, new CellInfo(row, spanSize.rowSpan, column, spanSize.columnSpan));
            int k = 0;
            // Marks each spanned column busy up to the row just below the item.
            while (k < spanSize.columnSpan) {
                columnRows[column + k] = row + spanSize.rowSpan;
                k++;
            }
            // Rows the item reaches down into get the same start as its first row, when not yet
            // recorded, which makes getRowEnd treat them as one block. For example, an item at row
            // 1 with rowSpan 2, whose row starts at position 3, also records 3 for row 2.
            if (spanSize.rowSpan > 1) {
                int rowStart = getRowStart(row);
                int k2 = 1;
                while (k2 < spanSize.rowSpan) {
                    addRowStart((row + k2), rowStart);
                    k2++;
                }
            }
            column += spanSize.columnSpan;
        }
        // The deepest busy row across all columns gives the number of rows used.
        totalRows = columnRows[0];
        for (int k = 1; k < spanCount; k++)
            if (columnRows[k] > totalRows) totalRows = columnRows[k];
        // With no items, detachAndScrapAttachedViews(recycler) runs and the range resets to row 0.
        if (state.getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            firstVisibleRow = 0;
            updateVisibleRange();
            return;
        }
        // decoratedStart ends up as the y of row 0, from which layoutRow offsets every row.
        int decoratedStart = getPaddingTop();
        int firstChildTop;
        // After scrollToPosition, row 0 is placed so that firstVisibleRow lands at y 0.
        if (pendingScrollRestore) {
            pendingScrollRestore = false;
            decoratedStart = -(firstVisibleRow * cellSize);
            firstChildTop = 0;
        } else {
            if (getChildCount() != 0) {
                firstChildTop = getDecoratedTop(getChildAt(0));
                // Otherwise the current scroll is kept by deriving the row-0 origin from the first
                // child's top, before updateVisibleRange resets the range and possibly moves the
                // first row back.
                decoratedStart = firstChildTop - firstVisibleRow * cellSize;
                updateVisibleRange();
            } else firstChildTop = 0;
        }
        // Attached views are scrapped here and fetched back through recycler.getViewForPosition
        // inside layoutRow.
        detachAndScrapAttachedViews(recycler);
        int firstLayoutRow = firstVisibleRow;
        // Fills from the first child's old top down to the view height, one block at a time, until
        // the space is used up or the last position is placed; a block that returns 0 does not
        // reduce the space.
        int spaceToFill = getHeight() - firstChildTop;
        int maxPos = state.getItemCount() - 1;
        while (spaceToFill > 0 && lastVisiblePosition < maxPos) {
            spaceToFill -= layoutRow(firstLayoutRow, decoratedStart, recycler, state);
            // make sure we skip to the next row start
            int row_ = getRowStart(firstLayoutRow);
            do {
                firstLayoutRow++;
            } while (firstLayoutRow < rowStarts.size() && getRowStart(firstLayoutRow) == row_);
        }
    }

    @Override
    public final RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Margins are kept when the source params carry them.
        return lp instanceof ViewGroup.MarginLayoutParams ?
                new SpanLayoutParams((ViewGroup.MarginLayoutParams) lp) : new SpanLayoutParams(lp);
    }
}
