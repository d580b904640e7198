/*
 * Installs a slide-and-fade item animator on the event list, resets the event adapter, and brings
 * back the play/pause controls and cursor if they are fully transparent.
 */
package app.ui;

import android.view.View;

import app.api.SlideFadeItemAnimator;
import tr.com.obbetec.invidyo.R;

public final class ShowControlsRunnable implements Runnable {
    public final LiveViewFragment.CenterEventsTask holder;

    public ShowControlsRunnable(LiveViewFragment.CenterEventsTask task) {
        this.holder = task;
    }

    @Override
    public final void run() {
        try {
            this.holder.fragment.eventList.setItemAnimator(new SlideFadeItemAnimator());
        } catch (Exception ex) {
        }

        this.holder.fragment.resetEventAdapter();
        // Only an alpha of exactly 0 counts as hidden. The wrapper is then made visible and faded
        // to full opacity over 300 ms, and the cursor appears at once.
        if (this.holder.fragment.rootView.findViewById(R.id.play_pause_button_wrapper).getAlpha() == 0.0F) {
            this.holder.fragment.rootView.findViewById(R.id.play_pause_button_wrapper).setVisibility(View.VISIBLE);
            this.holder.fragment.rootView.findViewById(R.id.play_pause_button_wrapper).animate().setDuration(300L).alpha(1.0F).start();
            this.holder.fragment.cursorView.setVisibility(View.VISIBLE);
        }

    }
}
