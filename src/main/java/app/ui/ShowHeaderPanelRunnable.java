/*
 * Switches the live view to showing the blink view with the close button and filters header
 * hidden, recording this state in maxRetries.
 */
package app.ui;

import android.view.View;

public final class ShowHeaderPanelRunnable implements Runnable {
        public final LiveViewFragment panel;

        public ShowHeaderPanelRunnable(LiveViewFragment panel) {
            this.panel = panel;
        }

        @Override public final void run() {
            // The value 1 marks this state, so repeated posts do nothing until HidePanelsRunnable
            // sets the marker to 3.
            if (panel.maxRetries == 1) return;
            panel.maxRetries = 1;
            panel.closeButton.setVisibility(View.INVISIBLE);
            panel.filtersHeader.setVisibility(View.INVISIBLE);
            panel.blinkView.setVisibility(View.VISIBLE);
        }
    }
