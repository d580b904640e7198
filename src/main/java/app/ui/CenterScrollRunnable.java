/*
 * Stores the event list's center item position in the fragment's firstVisiblePos, then snaps the
 * list so that item is centered; the list must use a CenterLayoutManager or the casts fail.
 */
package app.ui;

import tr.com.obbetec.invidyo.views.CenterLayoutManager;

public final class CenterScrollRunnable implements Runnable {
	public final LiveViewFragment fragment;

	public CenterScrollRunnable(LiveViewFragment f) {
		fragment = f;
	}

	@Override
	public void run() {
		fragment.firstVisiblePos = ((CenterLayoutManager) fragment.eventList.getLayoutManager()).getCenterPosition();
		((CenterLayoutManager) fragment.eventList.getLayoutManager()).snapToCenter();
	}
}
