/*
 * Binds a list of Playlist events into RecyclerView rows for a LiveViewFragment. Each row shows
 * one of three things: a snapshot with optional strip frames, a snapshot with a duration label and
 * tag icons, or, for items flagged as loaded, an end-of-list promo card. The adapter keeps no
 * selection state of its own. Its long-press and clip-mark listeners read and write the fragment's
 * selectedEvent, endClip, currentIndex and cardIndex and then call updateEventView to redraw,
 * while taps on the snapshot go to ItemClickListener. onViewRecycled and the default bind branch
 * set the same snapshot sizes and offsets, so a reused holder starts from the standard layout.
 */
package adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import app.api.ApiConstants;
import app.api.ImageLoader;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.model.Media;
import app.model.Playlist;
import app.ui.LiveViewFragment;

import util.FlagUtils;

/**
 * Uses the raw RecyclerView.Adapter type, so every method casts its holder to EventViewHolder;
 * this works because onCreateViewHolder only ever creates that type.
 */
public final class EventAdapter extends RecyclerView.Adapter {

    /**
     * Rows in adapter order: the positions passed to binding and to ItemClickListener index into
     * this list, and getItemId maps a null entry to -1.
     */
    public final List<Playlist> events;
    /**
     * Owner of the clip-selection and playback state that the row listeners read and change; its
     * resources also supply every size this adapter sets.
     */
    public final LiveViewFragment fragment;

    /**
     * Keeps a reference to the caller's list itself, so later changes to that list show up in
     * getItemCount and binding once the matching notify call is made.
     */
    public EventAdapter(LiveViewFragment liveViewFragment, ArrayList<Playlist> arrayList) {
        Color.argb(155, 0, 0, 0);
        this.fragment = liveViewFragment;
        this.events = arrayList;
    }

    @Override
    public final int getItemCount() {
        return this.events.size();
    }

    /**
     * Uses the event's id as the stable row id, for example an event with id 42 gives 42L, or -1
     * when the entry or its id is null. RecyclerView only uses this value when stable ids are
     * enabled for the adapter.
     */
    @Override
    public final long getItemId(int i) {
        Media media = events.get(i);
        return media != null && media.getId() != null ? media.getId() : -1L;
    }

    /**
     * Ignores payloads: the base implementation forwards to the two-argument onBindViewHolder, so
     * a partial update rebinds the whole row.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        super.onBindViewHolder(viewHolder, i, list);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Changes the RecyclerView's own layout params each time a holder is created, which needs
        // the parent to sit in a RelativeLayout or the cast throws; adding the same rule again
        // leaves it as it was.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewGroup.getLayoutParams();
        layoutParams.addRule(12);
        viewGroup.setLayoutParams(layoutParams);
        // The row is inflated without attaching it to the parent because RecyclerView adds the
        // view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_item, viewGroup, false);
        EventViewHolder eventViewHolder = new EventViewHolder(itemView);
        // The image starts with no click listener; onBindViewHolder attaches one for event rows,
        // since that listener captures the bound item and position.
        eventViewHolder.eventImage.setOnClickListener(null);
        return eventViewHolder;
    }

    /**
     * Returns a holder to the default layout before reuse. The outer layout is set one pixel wider
     * than the snapshot, and all eight images get snapshot size, with frames 2 to 8 also
     * unshifted. Every tag icon, clip marker and mark button is hidden, the time label is made
     * invisible but keeps its space, and the main image's opacity and the time color are reset.
     * Without this, a reused holder could keep the promo width, frame offsets or markers of its
     * previous item. Any exception stops the reset at that point and is dropped.
     */
    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        Fragment fragment = this.fragment;
        super.onViewRecycled(viewHolder);
        try {
            // The cast to RecyclerView.LayoutParams holds only while eventImageLayout is the row's
            // root view, whose params the RecyclerView supplies.
            ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerView.LayoutParams) ((EventViewHolder) viewHolder).eventImageLayout.getLayoutParams();
            // getDimension returns a float that the cast truncates before one is added, so a
            // 120.6px snapshot gives a 121px layout.
            marginLayoutParams.width = ((int) fragment.getResources().getDimension(R.dimen.event_snapshot_size)) + 1;
            ((EventViewHolder) viewHolder).eventImageLayout.setLayoutParams(marginLayoutParams);
            // The main image gets the same size as the strip frames, but its translation is not
            // touched, unlike frames 2 to 8 below.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((EventViewHolder) viewHolder).eventImage.getLayoutParams();
            layoutParams.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
            layoutParams.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
            ((EventViewHolder) viewHolder).eventImage.setLayoutParams(layoutParams);
            // Frames 2 to 8 also have their horizontal translation cleared, so a reused frame
            // starts unshifted.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) ((EventViewHolder) viewHolder).eventImage2.getLayoutParams();
            layoutParams2.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
            layoutParams2.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
            ((EventViewHolder) viewHolder).eventImage2.setTranslationX(0.0f);
            ((EventViewHolder) viewHolder).eventImage2.setLayoutParams(layoutParams2);
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) ((EventViewHolder) viewHolder).eventImage3.getLayoutParams();
            layoutParams3.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
            layoutParams3.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
            ((EventViewHolder) viewHolder).eventImage3.setTranslationX(0.0f);
            ((EventViewHolder) viewHolder).eventImage3.setLayoutParams(layoutParams3);
            RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) ((EventViewHolder) viewHolder).eventImage4.getLayoutParams();
            layoutParams4.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
            layoutParams4.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
            ((EventViewHolder) viewHolder).eventImage4.setTranslationX(0.0f);
            ((EventViewHolder) viewHolder).eventImage4.setLayoutParams(layoutParams4);
            RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) ((EventViewHolder) viewHolder).eventImage5.getLayoutParams();
            layoutParams5.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
            layoutParams5.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
            ((EventViewHolder) viewHolder).eventImage5.setTranslationX(0.0f);
            ((EventViewHolder) viewHolder).eventImage5.setLayoutParams(layoutParams5);
            RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) ((EventViewHolder) viewHolder).eventImage6.getLayoutParams();
            layoutParams6.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
            layoutParams6.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
            ((EventViewHolder) viewHolder).eventImage6.setTranslationX(0.0f);
            ((EventViewHolder) viewHolder).eventImage6.setLayoutParams(layoutParams6);
            RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) ((EventViewHolder) viewHolder).eventImage7.getLayoutParams();
            layoutParams7.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
            layoutParams7.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
            ((EventViewHolder) viewHolder).eventImage7.setTranslationX(0.0f);
            ((EventViewHolder) viewHolder).eventImage7.setLayoutParams(layoutParams7);
            RelativeLayout.LayoutParams layoutParams8 = (RelativeLayout.LayoutParams) ((EventViewHolder) viewHolder).eventImage8.getLayoutParams();
            layoutParams8.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
            layoutParams8.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
            ((EventViewHolder) viewHolder).eventImage8.setTranslationX(0.0f);
            ((EventViewHolder) viewHolder).eventImage8.setLayoutParams(layoutParams8);
            ((EventViewHolder) viewHolder).motionIcon.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).audioIcon.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).faceIcon.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).smileIcon.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).cryIcon.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).impulseIcon.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).coughIcon.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).eventTime.setVisibility(View.INVISIBLE);
            ((EventViewHolder) viewHolder).clipSelectionLeft.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).clipSelectionCenter.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).clipSelectionTop.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).clipSelectionRight.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).eventItemMarkClipLeft.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).eventItemMarkClipRight.setVisibility(View.GONE);
            ((EventViewHolder) viewHolder).eventImage.setImageAlpha(255);
            ((EventViewHolder) viewHolder).eventTime.setTextColor(
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1));
            ((EventViewHolder) viewHolder).midItemMarker.setVisibility(View.GONE);
        }catch (Exception ignored){}
    }

    /**
     * Lets the fragment refresh the row first and then fills it in one of three ways. A loaded
     * item becomes the end-of-list promo. An event row whose viewMode has flag 2 gets its main
     * snapshot and up to eight strip frames. Any other event row, while the fragment is attached,
     * gets the default layout, the main snapshot and its tag icons.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Playlist item = this.events.get(position);
        LiveViewFragment fragment = this.fragment;
        // refreshItem runs before the branches below, so wherever both set the same view property,
        // the setting made below wins.
        if (item != null) {
            fragment.refreshItem(item, (EventViewHolder) holder);
        }
        // A loaded item is drawn as a promo card rather than an event: no time text, listeners or
        // snapshot are set for it in this branch.
        if (item.loaded) {
            ViewGroup.LayoutParams layoutParams = ((EventViewHolder) holder).endEventSubscriptionPromo.getLayoutParams();
            try {
                // The promo spans the screen width less 20 pixels, so 1080 gives 1060. The cast
                // requires the host activity to be a WatchCameraActivity, and a LoadException
                // skips the rest of the promo setup.
                layoutParams.width = ((WatchCameraActivity) fragment.getHostActivity()).getScreenWidth() - 20;
                ((EventViewHolder) holder).endEventSubscriptionPromo.setLayoutParams(layoutParams);
                ((EventViewHolder) holder).endEventSubscriptionPromo.setVisibility(View.VISIBLE);
                // At position 0 the promo is the first row, so it gets the no-events background;
                // at any later position it gets the no-more-events one.
                if (position == 0) {
                    ((EventViewHolder) holder).endEventSubscriptionPromo.setBackgroundResource(R.drawable.no_events_bg);
                } else {
                    ((EventViewHolder) holder).endEventSubscriptionPromo.setBackgroundResource(R.drawable.no_more_events_bg);
                }
                // The outer layout is widened to the promo width plus one pixel, the same
                // one-pixel margin used for snapshots; onViewRecycled shrinks it back.
                ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerView.LayoutParams) ((EventViewHolder) holder).eventImageLayout.getLayoutParams();
                marginLayoutParams.width = fragment.getResources().getDimensionPixelSize(R.dimen.event_subscriptionpromo_w) + 1;
                ((EventViewHolder) holder).eventImageLayout.setLayoutParams(marginLayoutParams);
            } catch (LoadException ignored) {
            }
        } else {
            ((EventViewHolder) holder).eventTime.setVisibility(View.VISIBLE);
            // The label hidden by onViewRecycled is shown again with item.duration, passed as a
            // Long to the shared time-with-seconds format from BaseActivity.
            String format = BaseActivity.timeWithSecondsFormat.format(Long.valueOf(item.duration));
            ((EventViewHolder) holder).eventTime.setText(format);
            ((EventViewHolder) holder).endEventSubscriptionPromo.setVisibility(View.GONE);
            // The listener captures this item and position as bound, so a row whose position
            // changes must be rebound for a tap to scroll to and play the right event.
            ItemClickListener itemClickListener = new ItemClickListener(this, item, position);
            ((EventViewHolder) holder).eventImage.setOnClickListener(itemClickListener);
            ((EventViewHolder) holder).eventImage.setOnLongClickListener(new View.OnLongClickListener() {
                // A long press starts a one-event clip only when cardIndex is above 0: start and
                // end both become this item, the view redraws and the press is consumed. Otherwise
                // false lets the press fall through.
                @Override
                public final boolean onLongClick(View v) {
                    EventAdapter liveViewAdapter = EventAdapter.this;
                    if (liveViewAdapter.fragment.cardIndex > 0) {
                        liveViewAdapter.fragment.refreshThumbnails();
                        LiveViewFragment liveViewFragment = liveViewAdapter.fragment;
                        liveViewFragment.endClip = liveViewFragment.selectedEvent = item;
                        liveViewFragment.updateEventView(true);
                        return true;
                    }
                    return false;
                }
            });
            ((EventViewHolder) holder).eventItemMarkClipLeft.setOnClickListener(new View.OnClickListener() {
                // With no selection yet, the event at currentIndex becomes both start and end.
                // Otherwise, after the quota check, the current event replaces one end of the
                // range, and when the current index lies before both ends the range collapses onto
                // it.
                @Override
                public final void onClick(View v) {
                    LiveViewFragment liveViewFragment = EventAdapter.this.fragment;
                    if (liveViewFragment.selectedEvent == null) {
                        // currentIndex must be a valid index into the fragment's events, or get
                        // throws.
                        liveViewFragment.endClip = liveViewFragment.selectedEvent = liveViewFragment.events.get(liveViewFragment.currentIndex);
                    } else {
                        // When exceedsQuota reports the current index, a short toast shows the
                        // quota message and the method returns with the selection unchanged and no
                        // redraw.
                        if (liveViewFragment.exceedsQuota(liveViewFragment.currentIndex)) {
                            Toast.makeText(InvidyoApplication.instance, liveViewFragment.getResources().getString(R.string.memory_quota_exceeded), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // indexOf gives -1 for an event missing from the list, which makes the
                        // test below true for any current index.
                        int indexOf = liveViewFragment.events.indexOf(liveViewFragment.selectedEvent);
                        int indexOf2 = liveViewFragment.events.indexOf(liveViewFragment.endClip);
                        Playlist playlist = liveViewFragment.events.get(liveViewFragment.currentIndex);
                        int i = liveViewFragment.currentIndex;
                        // Example with start 2 and end 5: current 3 passes, and since the end lies
                        // after the start the end moves, giving 2..3. Current 1 fails both tests
                        // and collapses the range to 1..1. With start 5 and end 2, current 3 moves
                        // the start, giving 3..2.
                        if (i >= indexOf || i >= indexOf2) {
                            if (indexOf2 > indexOf) {
                                liveViewFragment.endClip = playlist;
                            } else {
                                liveViewFragment.selectedEvent = playlist;
                            }
                        } else {
                            liveViewFragment.selectedEvent = playlist;
                            liveViewFragment.endClip = playlist;
                        }
                    }
                    // The redraw runs on every path except the quota rejection above.
                    liveViewFragment.updateEventView(true);
                }
            });
            ((EventViewHolder) holder).eventItemMarkClipRight.setOnClickListener(new View.OnClickListener() {
                // Mirror of the left mark: the tests use <= instead of >=, and the range collapses
                // when the current index lies after both ends.
                @Override
                public final void onClick(View v) {
                    LiveViewFragment liveViewFragment = EventAdapter.this.fragment;
                    if (liveViewFragment.selectedEvent == null) {
                        liveViewFragment.endClip = liveViewFragment.selectedEvent = liveViewFragment.events.get(liveViewFragment.currentIndex);
                    } else {
                        if (liveViewFragment.exceedsQuota(liveViewFragment.currentIndex)) {
                            Toast.makeText(InvidyoApplication.instance, liveViewFragment.getResources().getString(R.string.memory_quota_exceeded), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int indexOf = liveViewFragment.events.indexOf(liveViewFragment.selectedEvent);
                        int indexOf2 = liveViewFragment.events.indexOf(liveViewFragment.endClip);
                        Playlist playlist = liveViewFragment.events.get(liveViewFragment.currentIndex);
                        int i = liveViewFragment.currentIndex;
                        // Example with start 2 and end 5: current 3 passes, and since the end is
                        // not before the start the start moves, giving 3..5. Current 7 collapses
                        // the range to 7..7. With start 5 and end 2, current 3 moves the end,
                        // giving 5..3.
                        if (i <= indexOf || i <= indexOf2) {
                            if (indexOf2 < indexOf) {
                                liveViewFragment.endClip = playlist;
                            } else {
                                liveViewFragment.selectedEvent = playlist;
                            }
                        } else {
                            liveViewFragment.selectedEvent = playlist;
                            liveViewFragment.endClip = playlist;
                        }
                    }
                    liveViewFragment.updateEventView(true);
                }
            });
            // In this mode the frame sizes are left as they already are, and no tag icons or sizes
            // are updated for the row.
            if (FlagUtils.hasFlag(fragment.viewMode, 2)) {
                // Main snapshot, then the strip frames of multi-frame events
                try {
                    // The loader is fetched from the activity for each image, so a LoadException
                    // from that lookup or the load skips only that one image.
                    ImageLoader imageLoader = fragment.getInvidyoActivity().sessionHelper;
                    // The snapshot address is a fixed base followed by item.getSmallUrl(), loaded
                    // into the main image with the dark loader drawable as placeholder.
                    String url = "https://media.example/vms/" + item.getSmallUrl();
                    ImageView imageView = ((EventViewHolder) holder).eventImage;
                    Integer timeout = ApiConstants.requestTimeout;
                    imageLoader.loadImage(url, imageView, R.drawable.dark_loader, true);
                } catch (LoadException ignored) {
                }
                // Frame k, for k from 1 to 8, is loaded only when retryLimit exceeds k, using the
                // same address plus an index of the form k-retryLimit. With retryLimit 3, this
                // loads index=1-3 and index=2-3 into the second and third images and leaves the
                // rest unchanged.
                if (item.retryLimit > 1) {
                    // Each frame has its own try, so a LoadException on one frame does not stop
                    // the later ones.
                    try {
                        ImageLoader imageLoader2 = fragment.getInvidyoActivity().sessionHelper;
                        StringBuilder urlBuilder = new StringBuilder("https://media.example/vms/").append(item.getSmallUrl()).append("&index=");
                        urlBuilder.append("1").append("-").append(item.retryLimit);
                        String url2 = urlBuilder.toString();
                        ImageView imageView2 = ((EventViewHolder) holder).eventImage2;
                        Integer timeout = ApiConstants.requestTimeout;
                        imageLoader2.loadImage(url2, imageView2, R.drawable.dark_loader, true);
                    } catch (LoadException ignored) {
                    }
                }
                if (item.retryLimit > 2) {
                    try {
                        ImageLoader imageLoader3 = fragment.getInvidyoActivity().sessionHelper;
                        StringBuilder urlBuilder2 = new StringBuilder("https://media.example/vms/").append(item.getSmallUrl()).append("&index=");
                        urlBuilder2.append("2").append("-").append(item.retryLimit);
                        String url3 = urlBuilder2.toString();
                        ImageView imageView3 = ((EventViewHolder) holder).eventImage3;
                        Integer timeout = ApiConstants.requestTimeout;
                        imageLoader3.loadImage(url3, imageView3, R.drawable.dark_loader, true);
                    } catch (LoadException ignored) {
                    }
                }
                if (item.retryLimit > 3) {
                    try {
                        ImageLoader imageLoader4 = fragment.getInvidyoActivity().sessionHelper;
                        StringBuilder urlBuilder3 = new StringBuilder("https://media.example/vms/").append(item.getSmallUrl()).append("&index=");
                        urlBuilder3.append("3").append("-").append(item.retryLimit);
                        String url4 = urlBuilder3.toString();
                        ImageView imageView4 = ((EventViewHolder) holder).eventImage4;
                        Integer timeout = ApiConstants.requestTimeout;
                        imageLoader4.loadImage(url4, imageView4, R.drawable.dark_loader, true);
                    } catch (LoadException ignored) {
                    }
                }
                if (item.retryLimit > 4) {
                    try {
                        ImageLoader imageLoader5 = fragment.getInvidyoActivity().sessionHelper;
                        StringBuilder urlBuilder4 = new StringBuilder("https://media.example/vms/").append(item.getSmallUrl()).append("&index=");
                        urlBuilder4.append("4").append("-").append(item.retryLimit);
                        String url5 = urlBuilder4.toString();
                        ImageView imageView5 = ((EventViewHolder) holder).eventImage5;
                        Integer timeout = ApiConstants.requestTimeout;
                        imageLoader5.loadImage(url5, imageView5, R.drawable.dark_loader, true);
                    } catch (LoadException ignored) {
                    }
                }
                if (item.retryLimit > 5) {
                    try {
                        ImageLoader imageLoader6 = fragment.getInvidyoActivity().sessionHelper;
                        StringBuilder urlBuilder5 = new StringBuilder("https://media.example/vms/").append(item.getSmallUrl()).append("&index=");
                        urlBuilder5.append("5").append("-").append(item.retryLimit);
                        String url6 = urlBuilder5.toString();
                        ImageView imageView6 = ((EventViewHolder) holder).eventImage6;
                        Integer timeout = ApiConstants.requestTimeout;
                        imageLoader6.loadImage(url6, imageView6, R.drawable.dark_loader, true);
                    } catch (LoadException ignored) {
                    }
                }
                if (item.retryLimit > 6) {
                    try {
                        ImageLoader imageLoader7 = fragment.getInvidyoActivity().sessionHelper;
                        StringBuilder urlBuilder6 = new StringBuilder("https://media.example/vms/").append(item.getSmallUrl()).append("&index=");
                        urlBuilder6.append("6").append("-").append(item.retryLimit);
                        String url7 = urlBuilder6.toString();
                        ImageView imageView7 = ((EventViewHolder) holder).eventImage7;
                        Integer timeout = ApiConstants.requestTimeout;
                        imageLoader7.loadImage(url7, imageView7, R.drawable.dark_loader, true);
                    } catch (LoadException ignored) {
                    }
                }
                if (item.retryLimit > 7) {
                    try {
                        ImageLoader imageLoader8 = fragment.getInvidyoActivity().sessionHelper;
                        StringBuilder urlBuilder7 = new StringBuilder("https://media.example/vms/").append(item.getSmallUrl()).append("&index=");
                        urlBuilder7.append("7").append("-").append(item.retryLimit);
                        String url8 = urlBuilder7.toString();
                        ImageView imageView8 = ((EventViewHolder) holder).eventImage8;
                        Integer timeout = ApiConstants.requestTimeout;
                        imageLoader8.loadImage(url8, imageView8, R.drawable.dark_loader, true);
                    } catch (LoadException ignored) {
                    }
                }
                if (item.retryLimit > 8) {
                    try {
                        ImageLoader imageLoader9 = fragment.getInvidyoActivity().sessionHelper;
                        StringBuilder urlBuilder8 = new StringBuilder("https://media.example/vms/").append(item.getSmallUrl()).append("&index=");
                        urlBuilder8.append("8").append("-").append(item.retryLimit);
                        String url9 = urlBuilder8.toString();
                        ImageView imageView9 = ((EventViewHolder) holder).eventImage8;
                        Integer timeout = ApiConstants.requestTimeout;
                        imageLoader9.loadImage(url9, imageView9, R.drawable.dark_loader, true);
                    } catch (LoadException ignored) {
                    }
                }
            } else if (fragment.isAdded()) {
                // Reached only while the fragment is attached, since getResources on a detached
                // fragment throws; when detached, the row's images and icons are left as they
                // were.
                try {
                    // Sets the same default sizes as onViewRecycled, so this mode shows a single
                    // snapshot at standard size whatever the holder showed before.
                    ViewGroup.MarginLayoutParams marginLayoutParams2 = (RecyclerView.LayoutParams) ((EventViewHolder) holder).eventImageLayout.getLayoutParams();
                    marginLayoutParams2.width = ((int) fragment.getResources().getDimension(R.dimen.event_snapshot_size)) + 1;
                    ((EventViewHolder) holder).eventImageLayout.setLayoutParams(marginLayoutParams2);
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) ((EventViewHolder) holder).eventImage.getLayoutParams();
                    layoutParams2.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
                    layoutParams2.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
                    ((EventViewHolder) holder).eventImage.setLayoutParams(layoutParams2);
                    RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) ((EventViewHolder) holder).eventImage2.getLayoutParams();
                    layoutParams3.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
                    layoutParams3.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
                    ((EventViewHolder) holder).eventImage2.setTranslationX(0.0f);
                    ((EventViewHolder) holder).eventImage2.setLayoutParams(layoutParams3);
                    RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) ((EventViewHolder) holder).eventImage3.getLayoutParams();
                    layoutParams4.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
                    layoutParams4.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
                    ((EventViewHolder) holder).eventImage3.setTranslationX(0.0f);
                    ((EventViewHolder) holder).eventImage3.setLayoutParams(layoutParams4);
                    RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) ((EventViewHolder) holder).eventImage4.getLayoutParams();
                    layoutParams5.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
                    layoutParams5.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
                    ((EventViewHolder) holder).eventImage4.setTranslationX(0.0f);
                    ((EventViewHolder) holder).eventImage4.setLayoutParams(layoutParams5);
                    RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) ((EventViewHolder) holder).eventImage5.getLayoutParams();
                    layoutParams6.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
                    layoutParams6.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
                    ((EventViewHolder) holder).eventImage5.setTranslationX(0.0f);
                    ((EventViewHolder) holder).eventImage5.setLayoutParams(layoutParams6);
                    RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) ((EventViewHolder) holder).eventImage6.getLayoutParams();
                    layoutParams7.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
                    layoutParams7.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
                    ((EventViewHolder) holder).eventImage6.setTranslationX(0.0f);
                    ((EventViewHolder) holder).eventImage6.setLayoutParams(layoutParams7);
                    RelativeLayout.LayoutParams layoutParams8 = (RelativeLayout.LayoutParams) ((EventViewHolder) holder).eventImage7.getLayoutParams();
                    layoutParams8.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
                    layoutParams8.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
                    ((EventViewHolder) holder).eventImage7.setTranslationX(0.0f);
                    ((EventViewHolder) holder).eventImage7.setLayoutParams(layoutParams8);
                    RelativeLayout.LayoutParams layoutParams9 = (RelativeLayout.LayoutParams) ((EventViewHolder) holder).eventImage8.getLayoutParams();
                    layoutParams9.width = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size);
                    layoutParams9.height = (int) fragment.getResources().getDimension(R.dimen.event_snapshot_size_h);
                    ((EventViewHolder) holder).eventImage8.setTranslationX(0.0f);
                    ((EventViewHolder) holder).eventImage8.setLayoutParams(layoutParams9);
                    // Only the main snapshot is loaded here; the strip frames are not requested in
                    // this mode.
                    ImageLoader imageLoader10 = fragment.getInvidyoActivity().sessionHelper;
                    String url10 = "https://media.example/vms/" + item.getSmallUrl();
                    ImageView imageView10 = ((EventViewHolder) holder).eventImage;
                    Integer timeout = ApiConstants.requestTimeout;
                    imageLoader10.loadImage(url10, imageView10, R.drawable.dark_loader, true);
                    // Each flag records whether a tag type appears at least once in item.tags;
                    // repeated tags and tags matching none of the seven types change nothing.
                    boolean hasAudioPeak = false;
                    boolean hasImpulse = false;
                    boolean hasFace = false;
                    boolean hasCry = false;
                    boolean hasMotion = false;
                    boolean hasSmile = false;
                    boolean hasCough = false;
                    // The loop needs a non-null list of EventType values; a null list, a null
                    // element or an element of another type throws, and the outer catch then skips
                    // every icon update below.
                    for (InvidyoApi.EventType eventType : (ArrayList<InvidyoApi.EventType>) item.tags) {
                        if (eventType.equals(InvidyoApi.EventType.MOTION)) {
                            hasMotion = true;
                        }
                        if (eventType.equals(InvidyoApi.EventType.CRY)) {
                            hasCry = true;
                        }
                        if (eventType.equals(InvidyoApi.EventType.AUDIO_PEAK)) {
                            hasAudioPeak = true;
                        }
                        if (eventType.equals(InvidyoApi.EventType.FACE)) {
                            hasFace = true;
                        }
                        if (eventType.equals(InvidyoApi.EventType.SMILE)) {
                            hasSmile = true;
                        }
                        if (eventType.equals(InvidyoApi.EventType.COUGHING)) {
                            hasCough = true;
                        }
                        if (eventType.equals(InvidyoApi.EventType.AUDIO_IMPULSE)) {
                            hasImpulse = true;
                        }
                    }
                    // Each icon is set both ways, so a reused holder never keeps an icon from its
                    // previous item.
                    if (hasMotion) {
                        ((EventViewHolder) holder).motionIcon.setVisibility(View.VISIBLE);
                    } else {
                        ((EventViewHolder) holder).motionIcon.setVisibility(View.GONE);
                    }
                    // The generic audio icon only shows when no more specific sound was detected
                    if (!hasAudioPeak || hasCry || hasCough || hasImpulse) {
                        ((EventViewHolder) holder).audioIcon.setVisibility(View.GONE);
                    } else {
                        ((EventViewHolder) holder).audioIcon.setVisibility(View.VISIBLE);
                    }
                    if (hasCry) {
                        ((EventViewHolder) holder).cryIcon.setVisibility(View.VISIBLE);
                    } else {
                        ((EventViewHolder) holder).cryIcon.setVisibility(View.GONE);
                    }
                    if (hasCough) {
                        ((EventViewHolder) holder).coughIcon.setVisibility(View.VISIBLE);
                    } else {
                        ((EventViewHolder) holder).coughIcon.setVisibility(View.GONE);
                    }
                    if (hasImpulse) {
                        ((EventViewHolder) holder).impulseIcon.setVisibility(View.VISIBLE);
                    } else {
                        ((EventViewHolder) holder).impulseIcon.setVisibility(View.GONE);
                    }
                    // Smile takes precedence over face: with both tags only the smile icon shows,
                    // so at most one of the two is visible after this block.
                    if (hasFace && hasSmile) {
                        ((EventViewHolder) holder).faceIcon.setVisibility(View.GONE);
                        ((EventViewHolder) holder).smileIcon.setVisibility(View.VISIBLE);
                    } else if (hasFace) {
                        ((EventViewHolder) holder).faceIcon.setVisibility(View.VISIBLE);
                        ((EventViewHolder) holder).smileIcon.setVisibility(View.GONE);
                    } else if (hasSmile) {
                        ((EventViewHolder) holder).faceIcon.setVisibility(View.GONE);
                        ((EventViewHolder) holder).smileIcon.setVisibility(View.VISIBLE);
                    } else {
                        ((EventViewHolder) holder).faceIcon.setVisibility(View.GONE);
                        ((EventViewHolder) holder).smileIcon.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * Looks up every child of the event_item layout once, so binding and recycling only touch
     * fields. The eight images are the main snapshot and the strip frames 2 to 8 used by the
     * multi-frame view mode.
     */
    public final class EventViewHolder extends RecyclerView.ViewHolder {
        public final ImageView eventImage;
        public final ImageView eventImage2;
        public final ImageView eventImage3;
        public final ImageView eventImage4;
        public final ImageView eventImage5;
        public final ImageView eventImage6;
        public final ImageView eventImage7;
        public final ImageView eventImage8;
        public final RelativeLayout eventImageLayout;
        public final RelativeLayout midItemMarker;
        public final RelativeLayout endEventSubscriptionPromo;

        /**
         * Tag icons are containers whose visibility alone marks which tags the event carries.
         */
        public final RelativeLayout motionIcon, audioIcon, faceIcon, cryIcon, coughIcon, impulseIcon, smileIcon;

        public final TextView eventTime;
        /**
         * Clip-selection markers: this adapter only ever hides them, in onViewRecycled.
         */
        public final RelativeLayout clipSelectionLeft;
        public final RelativeLayout clipSelectionCenter;
        public final RelativeLayout clipSelectionRight;
        public final RelativeLayout clipSelectionTop;
        /**
         * The two mark buttons get their click handlers in onBindViewHolder and are hidden on
         * recycle.
         */
        public final RelativeLayout eventItemMarkClipLeft;
        public final RelativeLayout eventItemMarkClipRight;

        public EventViewHolder(View view) {
            super(view);
            this.midItemMarker = (RelativeLayout) view.findViewById(R.id.mid_item_marker);
            this.eventImage = (ImageView) view.findViewById(R.id.event_image);
            this.eventImage2 = (ImageView) view.findViewById(R.id.event_image_2);
            this.eventImage3 = (ImageView) view.findViewById(R.id.event_image_3);
            this.eventImage4 = (ImageView) view.findViewById(R.id.event_image_4);
            this.eventImage5 = (ImageView) view.findViewById(R.id.event_image_5);
            this.eventImage6 = (ImageView) view.findViewById(R.id.event_image_6);
            this.eventImage7 = (ImageView) view.findViewById(R.id.event_image_7);
            this.eventImage8 = (ImageView) view.findViewById(R.id.event_image_8);
            this.eventImageLayout = (RelativeLayout) view.findViewById(R.id.event_image_layout);
            this.endEventSubscriptionPromo = (RelativeLayout) view.findViewById(R.id.end_event_subscription_promo);

            this.motionIcon = (RelativeLayout) view.findViewById(R.id.item_event_motion_icon);
            this.audioIcon = (RelativeLayout) view.findViewById(R.id.item_event_audio_icon);
            this.faceIcon = (RelativeLayout) view.findViewById(R.id.item_event_face_icon);
            this.cryIcon = (RelativeLayout) view.findViewById(R.id.item_event_cry_icon);
            this.coughIcon = (RelativeLayout) view.findViewById(R.id.item_event_cough_icon);
            this.impulseIcon = (RelativeLayout) view.findViewById(R.id.item_event_impulse_icon);
            this.smileIcon = (RelativeLayout) view.findViewById(R.id.item_event_smile_icon);

            this.eventTime = (TextView) view.findViewById(R.id.eventTime);

            this.clipSelectionLeft = (RelativeLayout) view.findViewById(R.id.clip_selection_left);
            this.clipSelectionCenter = (RelativeLayout) view.findViewById(R.id.clip_selection_center);
            this.clipSelectionRight = (RelativeLayout) view.findViewById(R.id.clip_selection_right);
            this.clipSelectionTop = (RelativeLayout) view.findViewById(R.id.clip_selection_top);
            this.eventItemMarkClipLeft = (RelativeLayout) view.findViewById(R.id.event_item_mark_clip_left);
            this.eventItemMarkClipRight = (RelativeLayout) view.findViewById(R.id.event_item_mark_clip_right);
        }

    }

}
