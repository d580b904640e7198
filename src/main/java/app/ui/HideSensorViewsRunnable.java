/*
 * Sets the second to eighth event images of one event row to GONE, so they take no layout space;
 * the first image keeps its visibility.
 */
package app.ui;

import android.view.View;

import adapter.EventAdapter;

final class HideSensorViewsRunnable implements Runnable {
	final private EventAdapter.EventViewHolder holder;

	HideSensorViewsRunnable(final EventAdapter.EventViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		holder.eventImage2.setVisibility(View.GONE);
		holder.eventImage3.setVisibility(View.GONE);
		holder.eventImage4.setVisibility(View.GONE);
		holder.eventImage5.setVisibility(View.GONE);
		holder.eventImage6.setVisibility(View.GONE);
		holder.eventImage7.setVisibility(View.GONE);
		holder.eventImage8.setVisibility(View.GONE);
	}
}
