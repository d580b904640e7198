// Stand-in for com.github.islamkhsh.CardSliderViewPager (com.github.islamkhsh:CardSlider, not served by any
// registry): only the members this app calls.
package com.github.islamkhsh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import viewpager.CardSliderPager;

/**
 * Card pager that can move on to the next card by itself every few seconds, wrapping round to the
 * first card after the last.
 */
public class CardSliderViewPager extends CardSliderPager {

    /** setAutoSlideTime value that stops the automatic sliding. */
    public static final int STOP_AUTO_SLIDE = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int autoSlideTime = STOP_AUTO_SLIDE;

    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter.getItemCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getItemCount(), true);
            }
            scheduleSlide();
        }
    };

    public CardSliderViewPager(Context context) {
        super(context);
    }

    public CardSliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardSliderViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Seconds between automatic slides; STOP_AUTO_SLIDE (-1) stops them. */
    public void setAutoSlideTime(int seconds) {
        autoSlideTime = seconds;
        scheduleSlide();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        scheduleSlide();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleSlide();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(slide);
        super.onDetachedFromWindow();
    }

    private void scheduleSlide() {
        handler.removeCallbacks(slide);
        if (autoSlideTime > 0 && isAttachedToWindow()) {
            handler.postDelayed(slide, autoSlideTime * 1000L);
        }
    }
}
