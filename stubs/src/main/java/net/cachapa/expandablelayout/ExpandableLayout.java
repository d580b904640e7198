// Stand-in for ExpandableLayout (net.cachapa.expandablelayout, not served by any registry): only the members this app calls.
// Its animator listener (expandable.ExpansionUpdateListener) and attribute array (expandable.ExpandableAttrs) are in the project.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import expandable.ExpandableAttrs;
import expandable.ExpansionUpdateListener;

/**
 * A layout that shows a share of its content, from 0 (collapsed) to 1 (expanded), and animates
 * between the two over the set duration.
 */
public class ExpandableLayout extends FrameLayout {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int duration = 300;
    private float expansion;
    private int orientation = VERTICAL;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // ExpandableAttrs: orientation, duration, expanded, parallax.
            TypedArray a = context.obtainStyledAttributes(attrs, ExpandableAttrs.attrs);
            orientation = a.getInt(0, VERTICAL);
            duration = a.getInt(1, duration);
            expansion = a.getBoolean(2, false) ? 1f : 0f;
            a.recycle();
        }
    }

    public boolean isExpanded() {
        return expansion == 1f;
    }

    public void setExpanded(boolean expand) {
        float target = expand ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (target == expansion) {
            return;
        }
        if (!isLaidOut()) {
            setExpansion(target);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ExpansionUpdateListener(this));
        animator.start();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExpansion(float expansion) {
        if (this.expansion == expansion) {
            return;
        }
        this.expansion = expansion;
        setVisibility(expansion == 0f ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (orientation == HORIZONTAL) {
            setMeasuredDimension(Math.round(width * expansion), height);
        } else {
            setMeasuredDimension(width, Math.round(height * expansion));
        }
    }
}
