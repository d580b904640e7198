/*
 * Scrolls the event list to the item's index in the fragment's events and starts the thumbnail
 * animation at that index. An item not in the list passes -1 to both calls.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.MediaSource;

final class ScrollToItemRunnable implements Runnable {
	private final LiveViewFragment fragment;
	private final MediaSource item;

	ScrollToItemRunnable(final LiveViewFragment fragment, final MediaSource item) {
		this.fragment = fragment;
		this.item = item;
	}


	@Override
	public void run() {
		RecyclerView view = fragment.eventList;
		ArrayList list = fragment.events;
		view.scrollToPosition(list.indexOf(item));
		fragment.animateInThumbnails(list.indexOf(item));
	}
}
