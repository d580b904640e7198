/*
 * Handles a tap on an event snapshot in one of two ways, chosen from the fragment's state at tap
 * time. On the clip card (cardIndex 1) with clipMode 3, it edits the range held in the fragment's
 * selectedEvent and endClip and redraws. In any other state, it scrolls the list to the tapped row
 * and, 301 ms later, posts PlaySnapshotRunnable to seek and play it. The adapter, item and
 * position are fixed when onBindViewHolder creates the listener.
 */
package adapter;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

import app.model.Playlist;
import app.ui.LiveViewFragment;
import app.ui.ScrollToBottomRunnable;

public final class ItemClickListener implements View.OnClickListener {
    public final EventAdapter adapter;
    public final int position;

    public ItemClickListener(EventAdapter liveViewAdapter, Playlist playlist, int i) {
        this.adapter = liveViewAdapter;
        this.item = playlist;
        this.position = i;
    }

    public final Playlist item;

    @Override
    public final void onClick(View view) {
        EventAdapter liveViewAdapter = this.adapter;
        LiveViewFragment liveViewFragment = liveViewAdapter.fragment;
        LiveViewFragment liveViewFragment2 = liveViewAdapter.fragment;
        // In clip mode a tap moves the start or end of the selected clip range
        if (liveViewFragment.cardIndex == 1 && liveViewFragment.clipMode == 3) {
            if (liveViewFragment.selectedEvent == null) {
                liveViewFragment.endClip = liveViewFragment.selectedEvent = item;
                // A one-event selection hides the save button, and VISIBLE below shows
                // it once a range exists.
                liveViewFragment.rootView.findViewById(R.id.clip_save_button).setVisibility(View.GONE);
                liveViewFragment.updateEventView(true);
            } else {
                liveViewFragment.rootView.findViewById(R.id.clip_save_button).setVisibility(View.VISIBLE);
                // Finds the indexes of both range ends and of the tapped row; the quota is checked
                // for the tapped index before any change.
                int indexOf = liveViewFragment.events.indexOf(liveViewFragment.selectedEvent);
                int indexOf2 = liveViewFragment.events.indexOf(liveViewFragment.endClip);
                int indexOf3 = liveViewFragment.events.indexOf(item);
                if (liveViewFragment.exceedsQuota(indexOf3)) {
                    Toast.makeText(InvidyoApplication.instance, liveViewFragment.getResources().getString(R.string.memory_quota_exceeded), Toast.LENGTH_SHORT).show();
                } else {
                    Playlist playlist = item;
                    // Example with a one-event range at index 4: tapping 4 again clears the
                    // selection, and tapping 6 makes the range 4..6. With start 2 and end 5:
                    // tapping 5 shrinks the end to 4, tapping 2 gives 5..3, tapping 7 gives 2..7,
                    // tapping 3 gives 2..3 and tapping 0 gives 5..0.
                    if (indexOf == indexOf2) {
                        if (indexOf == indexOf3) {
                            liveViewFragment.selectedEvent = null;
                            liveViewFragment.endClip = null;
                        } else {
                            liveViewFragment.endClip = playlist;
                        }
                    } else if (indexOf < indexOf2) {
                        if (indexOf3 == indexOf2) {
                            liveViewFragment.endClip = liveViewFragment.events.get(indexOf2 - 1);
                        } else if (indexOf3 == indexOf) {
                            Playlist playlist2 = liveViewFragment.events.get(indexOf + 1);
                            liveViewFragment.selectedEvent = liveViewFragment.endClip;
                            liveViewFragment.endClip = playlist2;
                        } else if (indexOf3 > indexOf) {
                            liveViewFragment.endClip = playlist;
                        } else {
                            liveViewFragment.selectedEvent = liveViewFragment.endClip;
                            liveViewFragment.endClip = playlist;
                        }
                    } else if (indexOf3 == indexOf2) {
                        liveViewFragment.endClip = liveViewFragment.events.get(indexOf2 + 1);
                    } else if (indexOf3 == indexOf) {
                        Playlist playlist3 = liveViewFragment.events.get(indexOf - 1);
                        liveViewFragment.selectedEvent = liveViewFragment.endClip;
                        liveViewFragment.endClip = playlist3;
                    } else if (indexOf3 < indexOf) {
                        liveViewFragment.endClip = playlist;
                    } else {
                        liveViewFragment.selectedEvent = liveViewFragment.endClip;
                        liveViewFragment.endClip = playlist;
                    }
                    liveViewFragment.updateEventView(true);
                    // Half a second after the redraw, ScrollToBottomRunnable runs on the
                    // fragment's handler.
                    liveViewFragment.handler.postDelayed(new ScrollToBottomRunnable(liveViewFragment), 500L);
                }
            }
        } else {
            try {
                // If the secondary player is showing a different event, that event's thumbnails
                // are animated out first; any exception here is dropped so the tap still proceeds.
                if (liveViewFragment.getWatchCameraActivity().secondaryPlayer != null && liveViewFragment2.getWatchCameraActivity().secondaryPlayer.currentEvent != null && !liveViewFragment2.getWatchCameraActivity().secondaryPlayer.currentEvent.equals(item)) {
                    liveViewFragment2.animateOutThumbnails(liveViewAdapter.events.indexOf(liveViewFragment2.getWatchCameraActivity().secondaryPlayer.currentEvent));
                }
            } catch (Exception ignored) {
            }
            liveViewFragment2.lastEventTime = System.currentTimeMillis();
            liveViewFragment2.lockTouchBriefly();
            RecyclerView eventList = liveViewFragment2.eventList;
            // After scrolling to the row, the list moves a further clipWidth - 1 pixels along x,
            // so a clipWidth of 200 gives 199, and a clipWidth of 1 skips the extra scroll.
            int offset = liveViewFragment2.clipWidth - 1;
            eventList.smoothScrollToPosition(position);
            if (offset != 0) {
                eventList.smoothScrollBy(offset, 0);
            }
            // Seeking and playback start 301 ms after the smooth scroll is started.
            liveViewFragment2.handler.postDelayed(new PlaySnapshotRunnable(this), 301L);
        }
    }
}
