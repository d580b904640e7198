// Stand-in for the pager that CardSlider (com.github.islamkhsh:CardSlider) builds on, its own copy of ViewPager2
// (not served by any registry): only the members this app calls.
package viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of a RecyclerView adapter one at a time, swiped horizontally and snapped to whole
 * pages, and tells its listeners when another page becomes the current one.
 */
public class CardSliderPager extends FrameLayout {

    /** Told when a page becomes the current one. */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    /** The listeners, in the order they are told. */
    public static final class PageChangeCallbacks {
        public final List<OnPageChangeListener> callbacks = new ArrayList<>();

        void onPageSelected(int position) {
            for (OnPageChangeListener callback : new ArrayList<>(callbacks)) {
                callback.onPageSelected(position);
            }
        }
    }

    public final PageChangeCallbacks pageChangeCallbacks = new PageChangeCallbacks();

    protected final RecyclerView recyclerView;
    protected final LinearLayoutManager layoutManager;
    protected final PagerSnapHelper snapHelper = new PagerSnapHelper();
    protected int currentItem;

    public CardSliderPager(Context context) {
        this(context, null);
    }

    public CardSliderPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardSliderPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapped = snapHelper.findSnapView(layoutManager);
                    if (snapped != null) {
                        pageReached(layoutManager.getPosition(snapped));
                    }
                }
            }
        });
        super.addView(recyclerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        currentItem = 0;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Scrolls (smoothly, when asked) to the page at item; the listeners hear of it when it settles. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (smoothScroll) {
            recyclerView.smoothScrollToPosition(item);
        } else {
            recyclerView.scrollToPosition(item);
            pageReached(item);
        }
    }

    public void registerOnPageChangeCallback(OnPageChangeListener callback) {
        pageChangeCallbacks.callbacks.add(callback);
    }

    protected void pageReached(int position) {
        if (position != RecyclerView.NO_POSITION && position != currentItem) {
            currentItem = position;
            pageChangeCallbacks.onPageSelected(position);
        }
    }
}
