package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Builds one ObjectAnimator for a view from the properties set on it: any float View property
 * (alpha, translation ...) and the layout width and height. Each value animates from the view's
 * current value to the one given. Nothing starts until the caller starts the built animator.
 */
public final class AnimatorBuilder {

    /**
     * Layout height in pixels, read from the view's current height and written to its
     * LayoutParams, so the parent lays it out again on every frame.
     */
    public static final Property<View, Integer> HEIGHT = new Property<View, Integer>(Integer.class, "height") {
        @Override
        public Integer get(View view) {
            return view.getHeight();
        }

        @Override
        public void set(View view, Integer value) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = value;
            view.setLayoutParams(params);
        }
    };

    /**
     * Layout width in pixels, the same way as HEIGHT.
     */
    public static final Property<View, Integer> WIDTH = new Property<View, Integer>(Integer.class, "width") {
        @Override
        public Integer get(View view) {
            return view.getWidth();
        }

        @Override
        public void set(View view, Integer value) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = value;
            view.setLayoutParams(params);
        }
    };

    public final View view;

    /**
     * Draws the view in a hardware layer while the animation runs; its previous layer type comes
     * back at the end.
     */
    public boolean withLayer = false;

    public Interpolator interpolator;

    private long duration = -1;
    private Runnable onEnd;
    private final ArrayList<PropertyValuesHolder> holders = new ArrayList<>();

    public AnimatorBuilder(View view) {
        this.view = view;
    }

    /**
     * Animates a float property, e.g. View.ALPHA, to the value.
     */
    public AnimatorBuilder animate(Property<View, Float> property, float value) {
        holders.add(PropertyValuesHolder.ofFloat(property, property.get(view), value));
        return this;
    }

    public AnimatorBuilder animateHeight(int height) {
        holders.add(PropertyValuesHolder.ofInt(HEIGHT, HEIGHT.get(view), height));
        return this;
    }

    public AnimatorBuilder setWidth(int width) {
        holders.add(PropertyValuesHolder.ofInt(WIDTH, WIDTH.get(view), width));
        return this;
    }

    /**
     * In milliseconds. Without it the animator keeps its default duration.
     */
    public AnimatorBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Runs on the UI thread once the animation has ended, cancelled or not.
     */
    public AnimatorBuilder setOnEnd(Runnable onEnd) {
        this.onEnd = onEnd;
        return this;
    }

    public ObjectAnimator build() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                holders.toArray(new PropertyValuesHolder[0]));
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if (withLayer) {
            animator.addListener(new AnimatorListenerAdapter() {
                private int previousLayerType;

                @Override
                public void onAnimationStart(Animator animation) {
                    previousLayerType = view.getLayerType();
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setLayerType(previousLayerType, null);
                }
            });
        }
        if (onEnd != null) {
            final Runnable endAction = onEnd;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }
            });
        }
        return animator;
    }
}
