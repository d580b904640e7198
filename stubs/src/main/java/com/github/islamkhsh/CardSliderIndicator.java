// Stand-in for com.github.islamkhsh.CardSliderIndicator (com.github.islamkhsh:CardSlider, not served by any
// registry): only the members this app calls.
package com.github.islamkhsh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import viewpager.CardSliderPager;

/**
 * A row of dots, one per card, with the dot of the current card drawn dark. It follows the first
 * CardSliderViewPager found beside it in its parent.
 */
public class CardSliderIndicator extends LinearLayout {

    /**
     * The dot size, margins and colours are fixed here, and the XML attributes reach only
     * LinearLayout, unlike the library's CardSliderIndicator, which reads its dot drawables and
     * margin from attributes.
     */
    private static final int DOT_DP = 8;
    private static final int SELECTED_COLOR = Color.DKGRAY;
    private static final int DEFAULT_COLOR = Color.LTGRAY;

    private CardSliderViewPager pager;
    private int selected;

    private final CardSliderPager.OnPageChangeListener follower = new CardSliderPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public CardSliderIndicator(Context context) {
        this(context, null);
    }

    public CardSliderIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardSliderIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows count dots, the current card's one selected. */
    public void setIndicatorsToShow(int count) {
        removeAllViews();
        int size = Math.round(DOT_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        select(pager != null ? pager.getCurrentItem() : selected);
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable circle = (GradientDrawable) getChildAt(i).getBackground();
            circle.setColor(i == position ? SELECTED_COLOR : DEFAULT_COLOR);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pager == null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof CardSliderViewPager) {
                    pager = (CardSliderViewPager) parent.getChildAt(i);
                    pager.registerOnPageChangeCallback(follower);
                    select(pager.getCurrentItem());
                    break;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pager != null) {
            pager.pageChangeCallbacks.callbacks.remove(follower);
            pager = null;
        }
        super.onDetachedFromWindow();
    }
}
