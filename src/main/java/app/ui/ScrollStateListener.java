/*
 * When the event list comes to rest, restores the item animator and event adapter. If the
 * play/pause wrapper is fully transparent, it is faded back in over 300 ms, the filter hint is
 * updated and the cursor view hidden. The work is posted to the host activity's UI thread; if the
 * host cannot be resolved, nothing happens.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.LoadException;
import app.api.SlideFadeItemAnimator;
import tr.com.obbetec.invidyo.R;

final class ScrollStateListener extends RecyclerView.OnScrollListener {
	final private LiveViewFragment.EventsLoadTask owner;

	ScrollStateListener(final LiveViewFragment.EventsLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		// Only the idle state triggers this; dragging and settling are ignored.
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			try {
				owner.fragment.getHostActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							owner.fragment.eventList.setItemAnimator(new SlideFadeItemAnimator());
						} catch (Exception e) {
						}

						owner.fragment.resetEventAdapter();

						// Only an alpha of exactly 0 starts the fade-in.
						if (owner.fragment.rootView.findViewById(R.id.play_pause_button_wrapper).getAlpha() == 0) {
							owner.fragment.rootView.findViewById(R.id.play_pause_button_wrapper).setVisibility(View.VISIBLE);
							owner.fragment.rootView.findViewById(R.id.play_pause_button_wrapper).animate().setDuration(300).alpha(1).start();

							// The hidden-filter hint is shown when not every event type is checked
							// and at least one filter is enabled.
							if (!owner.fragment.allEventsChecked() && owner.fragment.getEnabledFilters().size() > 0) {
								((TextView) owner.fragment.rootView.findViewById(R.id.expand_title_event_filters)).setText(owner.fragment.getResources().getText(R.string.tap_to_open_filter_hidden));
							} else {
								((TextView) owner.fragment.rootView.findViewById(R.id.expand_title_event_filters)).setText(owner.fragment.getResources().getString(R.string.tap_to_open_filter));
							}

							owner.fragment.cursorView.setVisibility(View.INVISIBLE);
						}
					}
				});
			} catch (final LoadException e) {
			}
		}
	}
}
