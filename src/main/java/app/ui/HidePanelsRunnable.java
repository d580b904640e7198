/*
 * Hides the blink view, the filters header and the close button of a live view, using maxRetries
 * as a marker that this state was already applied.
 */
package app.ui;

import android.view.View;

public final class HidePanelsRunnable implements Runnable {
        public final LiveViewFragment panel;

        public HidePanelsRunnable(LiveViewFragment panel, int i) {
            this.panel = panel;
        }

        @Override public final void run() {
            // The value 3 marks this state, so a repeat run does nothing until
            // ShowHeaderPanelRunnable sets the marker to 1.
            if (panel.maxRetries == 3) return;
            panel.maxRetries = 3;
            if (panel.blinkView.getVisibility() == View.VISIBLE) {
                panel.blinkView.setVisibility(View.INVISIBLE);
            }
            if (panel.filtersHeader.getVisibility() == View.VISIBLE) {
                // INVISIBLE keeps the views' layout space, so nothing around them moves.
                panel.closeButton.setVisibility(View.INVISIBLE);
                panel.filtersHeader.setVisibility(View.INVISIBLE);
            }
        }
    }
