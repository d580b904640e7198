/*
 * A SurfaceView that the user can pinch to zoom between 1x and 6x and drag while zoomed, keeping a
 * 16:9 size derived from its width. The first layout records the width and the bounds the view
 * must keep covering. The scale listener, the drag handler, resize and resetZoom each resize or
 * move the view and then call clampTranslation to pull it back over those bounds. Touch events are
 * also forwarded to the gesture detectors of whichever host fragment was passed in, with a live
 * view host taking precedence over a face host.
 */
package app.render;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import tr.com.obbetec.invidyo.R;

import app.ui.FaceFragment;
import app.ui.LiveViewFragment;

public final class ZoomableVideoView extends SurfaceView {
    public final Context context;
    public FaceFragment fallbackHost;
    /**
     * Scale at the previous pinch step. It is null after construction or resetZoom, and the next
     * step then measures its ratio from scale 1.
     */
    public Float lastScale;
    public LiveViewFragment playerHost;
    /**
     * Allows dragging. It is set by a single-pointer ACTION_UP and cleared by any event with more
     * than one pointer, so it starts false, and dragging stays off after a pinch until the fingers
     * are lifted.
     */
    public boolean touching;
    /**
     * Sends touches to the live view host's swipe detector instead of its tap detector.
     */
    public final boolean useSecondary;
    /**
     * Unscaled width. It is 0 until the first layout, and resize does nothing until then.
     */
    public float baseWidth = 0.0f;
    /**
     * Last position written by a drag or by resize.
     */
    public float translateX;
    public float translateY;
    public float scale = 1.0f;
    public final float minScale;
    public final float maxScale;
    public ScaleGestureDetector scaleDetector;
    /**
     * Bounds captured in onLayout and scaled by resize. clampTranslation keeps x at or below maxX
     * and x plus the width at or above minX, and applies the same rules to y.
     */
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;

    /**
     * Used with a live view host; secondary chooses which of its detectors receives touches.
     */
    public ZoomableVideoView(FragmentActivity context, LiveViewFragment playerHost, boolean secondary) {
        super(context);
        this.minScale = 1.0f;
        this.maxScale = 6.0f;
        this.lastScale = null;
        this.context = context;
        this.playerHost = playerHost;
        this.useSecondary = secondary;
        setup();
    }

    /**
     * Used with a face host, whose gestureDetector receives the touches.
     */
    public ZoomableVideoView(FragmentActivity context, FaceFragment fallbackHost) {
        super(context);
        this.minScale = 1.0f;
        this.maxScale = 6.0f;
        this.lastScale = null;
        this.context = context;
        this.useSecondary = false;
        this.fallbackHost = fallbackHost;
        setup();
    }

    // Moves the view back so that it keeps covering its original bounds
    public void clampTranslation(float newWidth, float newHeight) {
        // Example: with maxX 0, minX 1080 and a width of 2160 at scale 2, x must lie in -1080..0.
        // At x = -1500 the right edge sits at 660, so x becomes 1080 - 2160 = -1080. The
        // right-edge test runs after the left-edge test, so it wins when both hold.
        boolean needsChange = false;
        float nextX = getX();
        float nextY = getY();
        if (getX() > this.maxX) {
            needsChange = true;
            nextX = this.maxX;
        }
        if (getX() + newWidth < this.minX) {
            needsChange = true;
            nextX = this.minX - newWidth;
        }
        if (getY() > this.maxY) {
            needsChange = true;
            nextY = this.maxY;
        }
        if (getY() + newHeight < this.minY) {
            needsChange = true;
            nextY = this.minY - newHeight;
        }
        if (needsChange) {
            // A zero-length animation jumps straight to the target position.
            animate().x(nextX).y(nextY).setDuration(0L).start();
        }
    }

    /**
     * Shared by both constructors. The layout listener added here does nothing, so the
     * first-layout work is done in onLayout.
     */
    public void setup() {
        setOnTouchListener(new TouchListener());
        this.scaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());
        getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener());
    }

    // Heights follow a 16:9 aspect ratio
    public void resetZoom() {
        // Clearing lastScale makes the next pinch step compute its ratio from scale 1 again.
        this.lastScale = null;
        this.scale = 1.0f;
        // At scale 1 the view returns to baseWidth by baseWidth * 9 / 16; for example, 1080 gives
        // 1080 by 607.
        setLayoutParams(new FrameLayout.LayoutParams((int) (this.baseWidth * this.scale), (int) (this.baseWidth * 9.0f / 16.0f * this.scale)));
        clampTranslation(this.baseWidth * this.scale, this.baseWidth * 9.0f / 16.0f * this.scale);
    }

    /**
     * Rescales width, position and bounds by the ratio of the new width to the old one while
     * keeping the zoom factor. For example, going from 1080 to 540 halves translateX, translateY
     * and all four bounds.
     */
    public void resize(float newWidth) {
        // Before the first layout there is no width to scale from, and this check also avoids
        // dividing by 0.
        if (this.baseWidth == 0.0f) {
            return;
        }
        float scaling = newWidth / this.baseWidth;
        this.baseWidth = newWidth;
        this.translateX *= scaling;
        this.translateY *= scaling;
        animate().x(this.translateX).y(this.translateY).setDuration(0L).start();
        this.maxX = (int) (this.maxX * scaling);
        this.minX = (int) (this.minX * scaling);
        this.maxY = (int) (this.maxY * scaling);
        this.minY = (int) (this.minY * scaling);
        // Only a zoomed view gets new layout params; an unzoomed view is only clamped.
        if (this.scale > 1.0f) {
            setLayoutParams(new FrameLayout.LayoutParams((int) (this.baseWidth * this.scale), (int) (this.baseWidth * 9.0f / 16.0f * this.scale)));
            clampTranslation(this.baseWidth * this.scale, this.baseWidth * 9.0f / 16.0f * this.scale);
            return;
        }
        clampTranslation(this.baseWidth, 9.0f * this.baseWidth / 16.0f);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Captures the base width and bounds once. If the width is still 0, the capture repeats on
        // the next layout.
        if (this.baseWidth == 0.0f) {
            this.baseWidth = getWidth();
            // The bounds come straight from the layout edges: maxX from left, minX from right,
            // maxY from top, and minY from right scaled by 9/16.
            this.maxX = left;
            this.minX = right;
            this.maxY = top;
            this.minY = (right * 9) / 16;
            clampTranslation(this.baseWidth * this.scale, this.baseWidth * 9.0f / 16.0f * this.scale);
        }
    }

    /**
     * Forwards every event to the host's detectors and to the scale detector, then drags the view
     * while touching is set.
     */
    public final class TouchListener implements View.OnTouchListener {
        /**
         * Offset from the finger's raw screen position to the view's position at ACTION_DOWN, so
         * the view keeps the point where it was grabbed while it is dragged.
         */
        public float offX = 0.0f;
        public float offY = 0.0f;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The live view host wins when both hosts are set. When neither is set, only the scale
            // detector sees the event.
            LiveViewFragment fragment = ZoomableVideoView.this.playerHost;
            if (fragment != null) {
                if (ZoomableVideoView.this.useSecondary) {
                    fragment.swipeDetector.onTouchEvent(event);
                } else {
                    fragment.tapDetector.onTouchEvent(event);
                }
            } else {
                FaceFragment fragment1 = ZoomableVideoView.this.fallbackHost;
                if (fragment1 != null) {
                    fragment1.gestureDetector.onTouchEvent(event);
                }
            }
            ZoomableVideoView.this.scaleDetector.onTouchEvent(event);
            if (event.getPointerCount() > 1) {
                ZoomableVideoView.this.touching = false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ZoomableVideoView.this.touching = true;
            }
            // getAction() is compared unmasked, so pointer-down and pointer-up events that carry a
            // pointer index fall into the default branch and return early.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Example: a view at x 100 touched at raw x 400 gives offX -300, and moving
                    // the finger to raw x 450 places the view at 150.
                    this.offX = ZoomableVideoView.this.getX() - event.getRawX();
                    this.offY = ZoomableVideoView.this.getY() - event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                default:
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (ZoomableVideoView.this.touching) {
                        ZoomableVideoView.this.translateX = event.getRawX() + this.offX;
                        ZoomableVideoView.this.translateY = event.getRawY() + this.offY;
                        ZoomableVideoView zoomableVideoView = ZoomableVideoView.this;
                        ZoomableVideoView zoomableVideoView2 = ZoomableVideoView.this;
                        zoomableVideoView.animate().x(zoomableVideoView2.translateX).y(zoomableVideoView2.translateY).setDuration(0L).start();
                        ZoomableVideoView zoomableVideoView3 = ZoomableVideoView.this;
                        // Clamping after each move keeps the zoomed view from being dragged off
                        // its bounds.
                        zoomableVideoView3.clampTranslation(zoomableVideoView3.baseWidth * ZoomableVideoView.this.scale, ZoomableVideoView.this.baseWidth * 9.0f / 16.0f * ZoomableVideoView.this.scale);
                        break;
                    }
                    break;
            }
            return true;
        }
    }

    public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Captured before the factor is applied, so the hint toast appears only on the step
            // that takes the scale above 1.
            boolean firstzoom = ZoomableVideoView.this.scale <= 1.0f;
            ZoomableVideoView.this.scale *= detector.getScaleFactor();
            // Keeps the scale between minScale and maxScale, which are 1 and 6.
            ZoomableVideoView.this.scale = Math.max(ZoomableVideoView.this.minScale, Math.min(ZoomableVideoView.this.scale, ZoomableVideoView.this.maxScale));
            // Reaching 1 restores the base size instead of zooming.
            if (ZoomableVideoView.this.scale <= 1.0f) {
                ZoomableVideoView.this.resetZoom();
            } else {
                if (firstzoom) {
                    Toast.makeText(ZoomableVideoView.this.context, R.string.doubletap_to_zoom_out, Toast.LENGTH_LONG).show();
                }
                // ratio is the change since the previous step; going from 1.2 to 1.44 gives 1.2.
                // Right after a reset, ratio is the whole scale.
                float ratio = ZoomableVideoView.this.scale;
                if (ZoomableVideoView.this.lastScale != null) {
                    ratio /= ZoomableVideoView.this.lastScale;
                }
                ZoomableVideoView.this.lastScale = ZoomableVideoView.this.scale;
                ZoomableVideoView.this.setLayoutParams(new FrameLayout.LayoutParams((int) (ZoomableVideoView.this.baseWidth * ZoomableVideoView.this.scale), (int) (ZoomableVideoView.this.baseWidth * 9.0f / 16.0f * ZoomableVideoView.this.scale)));
                // Keep the focus point in place while scaling
                float dx = ((detector.getFocusX() * ratio) - detector.getFocusX()) - ZoomableVideoView.this.getX();
                float dy = ((detector.getFocusY() * ratio) - detector.getFocusY()) - ZoomableVideoView.this.getY();
                // The new x is getX - focusX * (ratio - 1). With x at -100, focus at 500 and a
                // ratio of 1.2, the view moves to -200.
                ZoomableVideoView.this.animate().x(dx * (-1.0f)).y(dy * (-1.0f)).setDuration(0L).start();
                ZoomableVideoView zoomableVideoView = ZoomableVideoView.this;
                zoomableVideoView.clampTranslation(zoomableVideoView.baseWidth * ZoomableVideoView.this.scale, ZoomableVideoView.this.baseWidth * 9.0f / 16.0f * ZoomableVideoView.this.scale);
            }
            return true;
        }
    }
}
