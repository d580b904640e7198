/*
 * Appends one batch of loaded events to the host activity's shared media item list while holding
 * that list's lock, then posts an adapter insert notification to the UI thread. A LoadException
 * while resolving the host ends the run with nothing added.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import app.api.LoadException;
import app.model.Results;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

final class AddEventsRunnable implements Runnable {
	final private SummaryFragment.LoadEventsTask holder;
	final private List events;

	AddEventsRunnable(final SummaryFragment.LoadEventsTask holder, final List events) {
		this.holder = holder;
		this.events = events;
	}

	@Override
	public void run() {
		try {
			synchronized (((WatchCameraActivity) holder.fragment.getHostActivity()).mediaItems) {
				// With no current resource the batch is dropped.
				if (holder.fragment.getWatchCameraActivity().currentResource == null) {
					return;
				}

				final List newEvents = new ArrayList();

				newEvents.addAll(events);

				// A batch of fewer than 10 items for a resource that is not 720p gets one extra
				// Results marked ready, with the category of the batch's first event.
				if (newEvents.size() < 10 && !holder.fragment.getWatchCameraActivity().currentResource.is720p()) {
					final Results dummyVideo = new Results();
					dummyVideo.ready = true;
					dummyVideo.category = ((Results) newEvents.get(0)).category;
					newEvents.add(dummyVideo);
				}

				((WatchCameraActivity) holder.fragment.getHostActivity()).mediaItems.addAll(newEvents);

				holder.fragment.getWatchCameraActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The batch went on the end of the list, so its first index is the
							// size minus the batch size; e.g. 25 items after adding 6 gives a
							// start of 19.
							final int initialSize = ((WatchCameraActivity) holder.fragment.getHostActivity()).mediaItems.size() - newEvents.size();
							holder.fragment.adapter.notifyItemRangeInserted(initialSize, newEvents.size());
						} catch (final Exception ignored) {
						}
					}
				});
			}
		} catch (LoadException e) {
		}
	}
}
