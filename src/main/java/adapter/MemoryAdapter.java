/*
 * Binds a list of Episode memories into RecyclerView rows and plays at most one of them inline.
 * onBindViewHolder puts each row in one of two states: pending, when endTime is null, with a
 * refresh button; or ready, with a thumbnail, action buttons and reactions. The listener classes
 * it attaches capture the adapter and the Episode. toggleVideo sends thumbnail and play-button
 * taps to the activity's secondaryPlayer and records the playing row in selectedPosition.
 * onViewRecycled releases that player when the playing row is recycled. seenMemories and the
 * fragment's lastSeenTime decide which rows are highlighted as new.
 */
package adapter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScroller;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

import app.api.ApiConstants;
import app.api.LoadException;
import app.model.Episode;
import app.player.VideoPlayer;
import app.reactions.ReactionHelper;

import escape.TextTranslator;

import util.HtmlUtils;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import app.ui.MemoryFragment;
import app.ui.PlayerFragment;

public final class MemoryAdapter extends RecyclerView.Adapter implements FastScroller.SectionIndexer {
    /**
     * Episodes the user has touched while they were highlighted as new. contains() uses equals,
     * and the list only grows, so a touched memory is never highlighted again while this adapter
     * lives.
     */
    public final ArrayList seenMemories = new ArrayList();
    public final List<Episode> memories;
    public final MemoryFragment fragment;
    /**
     * Adapter position of the row whose surface is playing, or -1 when none is.
     */
    public int selectedPosition = -1;

    public MemoryAdapter(MemoryFragment fragment, ArrayList memoryList) {
        this.fragment = fragment;
        this.memories = memoryList;
    }

    /**
     * Starts, pauses or resumes inline playback for one row. If the secondaryPlayer already holds
     * this memory and the shared static exoPlayer exists, the tap only toggles play state. In
     * every other case the memory is attached to the row's surface. The previously selected row is
     * then rebound, which hides its surface, and this row becomes selected. LoadException from any
     * step is swallowed, which leaves the views as they were set before the failure.
     */
    public static void toggleVideo(MemoryAdapter memoryAdapter, final MemoryViewHolder holder, final Episode memory, final int position) {
        HashMap hashMap;
        try {
            if (memoryAdapter.fragment.getWatchCameraActivity().secondaryPlayer != null && memoryAdapter.fragment.getWatchCameraActivity().secondaryPlayer.currentEpisode.equals(memory)) {
                VideoPlayer videoPlayer = memoryAdapter.fragment.getWatchCameraActivity().secondaryPlayer;
                if (!(VideoPlayer.exoPlayer == null)) {
                    VideoPlayer videoPlayer2 = memoryAdapter.fragment.getWatchCameraActivity().secondaryPlayer;
                    // The isPlaying() result picks the branch: setPlayWhenReady(false) goes with showing the play
                    // button, setPlayWhenReady(true) with hiding it.
                    if (VideoPlayer.exoPlayer.isPlaying()) {
                        VideoPlayer videoPlayer3 = memoryAdapter.fragment.getWatchCameraActivity().secondaryPlayer;
                        VideoPlayer.exoPlayer.setPlayWhenReady(false);
                        holder.playButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    VideoPlayer videoPlayer4 = memoryAdapter.fragment.getWatchCameraActivity().secondaryPlayer;
                    VideoPlayer.exoPlayer.setPlayWhenReady(true);
                    holder.playButton.setVisibility(View.GONE);
                    return;
                }
                // Same episode but no ExoPlayer instance: the surface is attached again instead of
                // toggled.
                holder.playButton.setVisibility(View.GONE);
                holder.videoSurface.setVisibility(View.VISIBLE);
                try {
                    // If attachSurfaces throws LoadException, the event is not logged, but the row
                    // still becomes the selected one.
                    memoryAdapter.fragment.attachSurfaces(memory, holder.videoSurface, null, 0L, true, false);
                    HashMap hashMap2 = new HashMap();
                    hashMap2.put("ageInHours", ApiConstants.hoursSince(memory.playCount));
                    InvidyoApplication.logEvent("MemoryViewWatchMemoryClick", memoryAdapter.fragment.getHostContext(), hashMap2);
                } catch (LoadException e) {
                }
                // For example, with row 3 selected and row 5 tapped, row 3 is rebound and
                // selectedPosition becomes 5; tapping 5 again leaves 5 selected and rebinds
                // nothing.
                if (memoryAdapter.selectedPosition >= 0 && memoryAdapter.selectedPosition != position) {
                    memoryAdapter.notifyItemChanged(memoryAdapter.selectedPosition);
                }
                memoryAdapter.selectedPosition = position;
                return;
            }
            int height = (((BaseActivity) memoryAdapter.fragment.getActivity()).getScreenWidth() - (memoryAdapter.fragment.getResources().getDimensionPixelSize(R.dimen.memory_video_padding) * 2)) * 9 / 16;
            // A different or absent episode in the secondary player: this row's surface is shown
            // and the memory is attached to it.
            holder.playButton.setVisibility(View.GONE);
            holder.videoSurface.setVisibility(View.VISIBLE);
            try {
                MemoryFragment memoryFragment = memoryAdapter.fragment;
                SurfaceView surfaceView = holder.videoSurface;
                memoryFragment.attachSurfaces(memory, surfaceView, null, 0L, true, false);
                hashMap = new HashMap();
                hashMap.put("ageInHours", ApiConstants.hoursSince(memory.playCount));
                InvidyoApplication.logEvent("MemoryViewWatchMemoryClick", memoryAdapter.fragment.getHostContext(), hashMap);
            } catch (LoadException e2) {
            }
            if (memoryAdapter.selectedPosition >= 0 && memoryAdapter.selectedPosition != position) {
                memoryAdapter.notifyItemChanged(memoryAdapter.selectedPosition);
            }
            memoryAdapter.selectedPosition = position;
        } catch (LoadException e3) {
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final long getItemId(int position) {
        // A null list entry gets the id -1; otherwise the id is the Episode's id2.
        Episode episode = (Episode) this.memories.get(position);
        if (episode == null) {
            return -1;
        }
        return episode.id2;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.memories.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MemoryViewHolder(androidx.activity.m_2.k(viewGroup, R.layout.memory_item, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        MemoryViewHolder memoryViewHolder = (MemoryViewHolder) viewHolder;
        if (memoryViewHolder.videoSurface.getVisibility() == View.VISIBLE) {
            PlayerFragment playerFragment = this.fragment;
            if (playerFragment != null) {
                try {
                    if (playerFragment.getWatchCameraActivity().secondaryPlayer != null) {
                        playerFragment.getWatchCameraActivity().secondaryPlayer.release(true, false);
                    }
                } catch (LoadException e) {
                }
                // A separate try, so the player reference is still cleared when the release
                // attempt throws.
                try {
                    playerFragment.getWatchCameraActivity().secondaryPlayer = null;
                } catch (LoadException e2) {
                }
            }
            this.selectedPosition = -1;
        }
        // Returns every per-row view to its default state, so a reused holder does not carry
        // video, header, pending or new-memory state into its next binding.
        memoryViewHolder.videoSurface.setVisibility(View.GONE);
        memoryViewHolder.dateHeader.setVisibility(View.GONE);
        memoryViewHolder.topSeparator.setVisibility(View.VISIBLE);
        memoryViewHolder.prepText.setVisibility(View.GONE);
        memoryViewHolder.refreshButton.setVisibility(View.GONE);
        memoryViewHolder.rootLayout.setBackgroundColor(InvidyoApplication.instance.getResources().getColor(R.color.window_background));
        memoryViewHolder.newMemoryText.setVisibility(View.GONE);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        boolean hasDuration;
        boolean showDateHeader;
        // With a null or empty list nothing is bound.
        if (this.memories != null && this.memories.size() > 0) {
            List<Episode> list = this.memories;
            final Episode memory = list.get(position);
            final MemoryViewHolder memoryViewHolder = (MemoryViewHolder) viewHolder;
            memoryViewHolder.wrapper.setVisibility(View.VISIBLE);
            final TextView textView = memoryViewHolder.dateText;
            ImageView playButton = memoryViewHolder.playButton;
            // The play button starts hidden and only toggleVideo shows it again, after a pause.
            playButton.setVisibility(View.GONE);
            // A row is highlighted as new when a last-seen time is set, the memory started after
            // it and the user has not touched it yet.
            if (this.fragment.lastSeenTime > 0 && memory.startTime > this.fragment.lastSeenTime && !this.seenMemories.contains(memory)) {
                memoryViewHolder.rootLayout.setBackgroundColor(InvidyoApplication.instance.getResources().getColor(R.color.new_memory_background));
                memoryViewHolder.newMemoryText.setVisibility(View.VISIBLE);
                // The first touch clears the highlight and removes the listener. It returns false,
                // so the touch still reaches the row's own click handling.
                memoryViewHolder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override // android.view.View.OnTouchListener
                    public final boolean onTouch(View view, MotionEvent motionEvent) {
                        memoryViewHolder.rootLayout.setBackgroundColor(InvidyoApplication.instance.getResources().getColor(R.color.window_background));
                        memoryViewHolder.newMemoryText.setVisibility(View.GONE);
                        memoryViewHolder.rootLayout.setOnTouchListener(null);
                        MemoryAdapter.this.seenMemories.add(memory);
                        return false;
                    }
                });
                // Writes the memory's startTime under latestMemory with a synchronous commit. Each
                // newer memory that is bound overwrites the key, so it holds the startTime of the
                // last new memory bound.
                if (this.fragment.lastSeenTime != null && this.fragment.lastSeenTime.longValue() > 0 && this.fragment.lastSeenTime.longValue() < memory.startTime) {
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);
                    SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                    edit.putLong("latestMemory", memory.startTime);
                    edit.commit();
                }
            } else {
                // Explicit reset for rows that are not new, since holders are reused.
                memoryViewHolder.rootLayout.setBackgroundColor(InvidyoApplication.instance.getResources().getColor(R.color.window_background));
                memoryViewHolder.newMemoryText.setVisibility(View.GONE);
            }
            final SurfaceView surfaceView = memoryViewHolder.videoSurface;
            surfaceView.setVisibility(View.GONE);
            final ImageView thumbnail = memoryViewHolder.thumbnail;
            final ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
            // 16:9 height for the screen width minus the side padding
            layoutParams.height = (((BaseActivity) this.fragment.getActivity()).getScreenWidth() - (this.fragment.getResources().getDimensionPixelSize(R.dimen.memory_video_padding) * 2)) * 9 / 16;
            // With a 1080 px screen and 24 px padding the height is (1080 − 48) × 9 / 16 = 580
            // after integer division; setting the params again applies the changed height.
            thumbnail.setLayoutParams(layoutParams);
            // When playCount is null, the time text and date header keep what the view already
            // shows.
            if (memory.playCount != null) {
                if (memory.duration2 != null) {
                    hasDuration = true;
                } else {
                    hasDuration = false;
                }
                // Formats the time of playCount and appends " - " plus the formatted duration2
                // only when duration2 is set.
                memoryViewHolder.timeText.setText(new StringBuilder().append(BaseActivity.timeFormat.format(memory.playCount)).append(hasDuration ? " - " + ReactionHelper.formatDuration(memory.duration2) : "").toString());
                try {
                    // A date header opens each day. It shows for the first item and whenever the
                    // previous item's playCount falls on a different LocalDate. indexOf returns
                    // the first equal element, so a duplicated Episode is compared by its first
                    // occurrence.
                    if (this.memories.indexOf(memory) == 0) {
                        showDateHeader = true;
                    } else {
                        Episode previous = this.memories.get(this.memories.indexOf(memory) - 1);
                        showDateHeader = !new LocalDate(previous.playCount).equals(new LocalDate(memory.playCount));
                    }
                    if (showDateHeader) {
                        memoryViewHolder.dateHeader.setVisibility(View.VISIBLE);
                        textView.setText(BaseActivity.fullDateWeekdayFormat.format(memory.playCount));
                        memoryViewHolder.topSeparator.setVisibility(View.VISIBLE);
                    } else {
                        memoryViewHolder.dateHeader.setVisibility(View.GONE);
                        memoryViewHolder.topSeparator.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
            // A null, empty or whitespace-only caption clears and hides the title.
            if (memory.title3 == null || memory.title3.trim().equals("")) {
                memoryViewHolder.titleText.setText("");
                memoryViewHolder.titleText.setVisibility(View.GONE);
            } else {
                String caption = memory.title3;
                TextTranslator translator = HtmlUtils.TRANSLATOR;
                String translated;
                if (caption == null) {
                    translated = null;
                } else {
                    try {
                        // Characters the translator does not consume are copied as they are, surrogate pairs kept together
                        StringWriter writer = new StringWriter(caption.length() * 2);
                        // translate returns how many code points it consumed at index and writes
                        // its output to writer itself.
                        int length = caption.length();
                        int index = 0;
                        while (index < length) {
                            int consumed = translator.translate(caption, index, writer);
                            // Nothing consumed: one char is copied, plus the following low
                            // surrogate when the char is a high surrogate. This keeps an emoji's
                            // two chars together.
                            if (consumed == 0) {
                                char current = caption.charAt(index);
                                writer.write(current);
                                index++;
                                if (Character.isHighSurrogate(current) && index < length) {
                                    char next = caption.charAt(index);
                                    if (Character.isLowSurrogate(next)) {
                                        writer.write(next);
                                        index++;
                                    }
                                }
                                continue;
                            }
                            // Advances by code points, not chars. For example, if 2 code points
                            // are consumed at index 0 of a string that starts with a two-char
                            // emoji followed by "x", index moves by 2 and then by 1, to 3.
                            for (int i = 0; i < consumed; i++) {
                                index += Character.charCount(Character.codePointAt(caption, index));
                            }
                        }
                        translated = writer.toString();
                    } catch (IOException e) {
                        // translate declares IOException, so it is rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                }
                memoryViewHolder.titleText.setText(translated);
                memoryViewHolder.titleText.setVisibility(View.VISIBLE);
            }
            // Pending memory without an endTime: the untranslated caption replaces the translated
            // one. The prep text and refresh button are shown, the video and download/share areas
            // are hidden, and the method returns before any ready-state listeners are set.
            if (memory.endTime == null) {
                memoryViewHolder.titleText.setText(memory.title3);
                memoryViewHolder.prepText.setVisibility(View.VISIBLE);
                memoryViewHolder.titleText.setVisibility(View.VISIBLE);
                memoryViewHolder.refreshButton.setVisibility(View.VISIBLE);
                memoryViewHolder.wrapper.setVisibility(View.GONE);
                memoryViewHolder.downloadShareWrapper.setVisibility(View.GONE);
                memoryViewHolder.refreshButton.setOnClickListener(new HideButtonClickListener(this, memoryViewHolder.refreshButton, memory));
                return;
            }
            memoryViewHolder.prepText.setVisibility(View.GONE);
            memoryViewHolder.refreshButton.setVisibility(View.GONE);
            memoryViewHolder.wrapper.setVisibility(View.VISIBLE);
            memoryViewHolder.downloadShareWrapper.setVisibility(View.VISIBLE);
            // Same 16:9 height as the thumbnail, so the surface and the thumbnail occupy the same
            // box.
            int videoHeight = (((BaseActivity) this.fragment.getActivity()).getScreenWidth() - (this.fragment.getResources().getDimensionPixelSize(R.dimen.memory_video_padding) * 2)) * 9 / 16;
            ViewGroup.LayoutParams surfaceParams = surfaceView.getLayoutParams();
            surfaceParams.height = videoHeight;
            surfaceView.setLayoutParams(surfaceParams);
            memoryViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ((WatchCameraActivity) MemoryAdapter.this.fragment.getActivity()).saveVideo(String.valueOf(memory.endTime), "v");
                    HashMap hashMap = new HashMap();
                    hashMap.put("ageInHours", ApiConstants.hoursSince(memory.playCount));
                    InvidyoApplication.logEvent("MemoryViewDownloadMemoryClick", MemoryAdapter.this.fragment.getHostContext(), hashMap);
                }
            });
            memoryViewHolder.shareButtonWrapper.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ((WatchCameraActivity) MemoryAdapter.this.fragment.getActivity()).shareVideo(String.valueOf(memory.endTime), "v");
                    HashMap hashMap = new HashMap();
                    hashMap.put("ageInHours", ApiConstants.hoursSince(memory.playCount));
                    InvidyoApplication.logEvent("MemoryViewShareMemoryClick", MemoryAdapter.this.fragment.getHostContext(), hashMap);
                }
            });
            // Delete opens the confirmation flow handled by ConfirmDeleteListener; edit opens the
            // shared edit panel.
            memoryViewHolder.deleteButton.setOnClickListener(new DeleteMemoryClickListener(this, memory));
            memoryViewHolder.editButton.setOnClickListener(new EditClickListener(this, memory));
            // Thumbnail and play button both call toggleVideo with the position captured at bind
            // time.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    MemoryAdapter.toggleVideo(MemoryAdapter.this, memoryViewHolder, memory, position);
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    MemoryAdapter.toggleVideo(MemoryAdapter.this, memoryViewHolder, memory, position);
                }
            });
            // false binds the reactions read-only, unlike the edit panel.
            ReactionHelper.bindReactions(memoryViewHolder.reactionsLayout, memory.note, false, null, null);
            try {
                // The thumbnail URL is built from memory.subtitle, with dark_loader as the
                // placeholder; a LoadException leaves the image as it was.
                this.fragment.getInvidyoActivity().sessionHelper.loadImage("https://media.example/vms/" + memory.subtitle, thumbnail, R.drawable.dark_loader, true);
            } catch (LoadException e2) {
            }
        }
    }

    /**
     * Looks up every row view once per holder so binding does not search the layout again.
     */
    public final class MemoryViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView timeText;
        public final TextView titleText;
        public final SurfaceView videoSurface;
        public final ImageView playButton;
        public final RelativeLayout downloadShareWrapper;
        public final ImageButton downloadButton;
        public final RelativeLayout shareButtonWrapper;
        public final ImageButton deleteButton;
        public final RelativeLayout wrapper;
        public final RelativeLayout reactionsLayout;
        public final ImageButton editButton;
        public final RelativeLayout dateHeader;
        public final TextView dateText;
        public final RelativeLayout topSeparator;
        public final TextView prepText;
        public final RelativeLayout rootLayout;
        public final TextView newMemoryText;
        public final ImageButton refreshButton;

        public MemoryViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.memory_image);
            this.timeText = (TextView) view.findViewById(R.id.memory_time_text);
            this.titleText = (TextView) view.findViewById(R.id.memory_title_text);
            AspectRatioFrameLayout videoWrapper = (AspectRatioFrameLayout) view.findViewById(R.id.memory_video_wrapper);
            this.videoSurface = (SurfaceView) view.findViewById(R.id.memory_surface);
            this.playButton = (ImageView) view.findViewById(R.id.memory_play_button);
            this.downloadShareWrapper = (RelativeLayout) view.findViewById(R.id.download_share_wrapper);
            this.downloadButton = (ImageButton) view.findViewById(R.id.vid_download_button);
            this.shareButtonWrapper = (RelativeLayout) view.findViewById(R.id.vid_share_button_wrapper);
            this.deleteButton = (ImageButton) view.findViewById(R.id.vid_delete_button);
            this.wrapper = (RelativeLayout) view.findViewById(R.id.memory_wrapper);
            this.reactionsLayout = (RelativeLayout) view.findViewById(R.id.reactions_layout);
            this.editButton = (ImageButton) view.findViewById(R.id.vid_edit_button);
            this.dateHeader = (RelativeLayout) view.findViewById(R.id.memory_item_date_header);
            this.dateText = (TextView) view.findViewById(R.id.memory_item_date_text);
            RelativeLayout bottomSeparator = (RelativeLayout) view.findViewById(R.id.memory_item_bottom_seperator);
            this.topSeparator = (RelativeLayout) view.findViewById(R.id.memory_item_top_seperator);
            this.prepText = (TextView) view.findViewById(R.id.memory_prep_text);
            // The item layout's root must be a RelativeLayout, since the view itself is cast.
            this.rootLayout = (RelativeLayout) view;
            this.newMemoryText = (TextView) view.findViewById(R.id.new_memory_text);
            this.refreshButton = (ImageButton) view.findViewById(R.id.single_memory_refresh);
        }
    }
}
