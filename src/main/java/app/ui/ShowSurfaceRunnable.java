/*
 * Makes the given surface visible and, when a second zoomable video surface was supplied, hides it
 * as INVISIBLE, which keeps its layout space; a null second surface only shows the first.
 */
package app.ui;

import android.view.SurfaceView;
import android.view.View;

import app.render.ZoomableVideoView;

public final class ShowSurfaceRunnable implements Runnable {
    public final SurfaceView otherSurface;
    public final SurfaceView surface;

    public ShowSurfaceRunnable(SurfaceView surface, ZoomableVideoView otherSurface) {
        this.surface = surface;
        this.otherSurface = otherSurface;
    }

    @Override
    public void run() {
        surface.setVisibility(View.VISIBLE);
        if(otherSurface != null) {
            otherSurface.setVisibility(View.INVISIBLE);
        }
    }
}
