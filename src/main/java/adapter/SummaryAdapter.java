/*
 * Binds a list of recorded clips to RecyclerView rows and handles inline playback of one clip at a
 * time. onBindViewHolder picks one of two layouts for each row. A promotional subscription panel
 * is shown when the list is null or empty, or when the clip's ready flag is set. Otherwise the row
 * shows the clip's thumbnail with download, share, delete and play controls. togglePlayback
 * attaches the tapped clip to the activity's shared secondaryPlayer through the fragment and
 * records its row in selectedPosition, so the row selected before it can be rebound.
 * onViewRecycled releases that player when a row with a visible surface is recycled.
 */
package adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import animation.AnimatorBuilder;
import app.api.ApiConstants;
import app.api.LoadException;
import app.model.Results;
import app.player.VideoPlayer;
import app.ui.SummaryFragment;

import java.util.HashMap;
import java.util.List;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class SummaryAdapter extends RecyclerView.Adapter {
    /**
     * Adapter position of the row whose clip was last attached for playback, or -1 for none.
     * togglePlayback sets it and onViewRecycled resets it.
     */
    public int selectedPosition = -1;
    /**
     * This same list instance is passed to DeleteItemTask together with this adapter when a
     * deletion is confirmed.
     */
    public final List<Results> videos;
    public final SummaryFragment fragment;

    public SummaryAdapter(SummaryFragment fragment, List<Results> list) {
        this.fragment = fragment;
        this.videos = list;
    }

    /**
     * Holds the summary_item views each row needs: the thumbnail and playback surface, the play
     * button, the share strip with its three buttons, and the promo panel with its background.
     */
    public final class SummaryViewHolder extends RecyclerView.ViewHolder {
        public final ImageView playButton;
        public final ImageButton downloadButton, shareButton, deleteButton;
        public final ImageView promoBackground;
        public final RelativeLayout promoLayout, shareWrapper, summaryWrapper;
        public final SurfaceView surfaceView;
        public final TextView timeText;
        public final ImageView thumbnailImage;

        public SummaryViewHolder(View view) {
            super(view);
            this.thumbnailImage = (ImageView) view.findViewById(R.id.summary_image);
            this.timeText = (TextView) view.findViewById(R.id.summary_time_text);
            AspectRatioFrameLayout videoWrapper = view.findViewById(R.id.summary_video_wrapper);
            surfaceView = view.findViewById(R.id.summary_surface);
            this.playButton = view.findViewById(R.id.summary_play_button);
            this.shareWrapper = view.findViewById(R.id.download_share_wrapper);
            this.downloadButton = view.findViewById(R.id.vid_download_button);
            this.shareButton = view.findViewById(R.id.vid_share_button);
            this.deleteButton = view.findViewById(R.id.vid_delete_button);
	        promoLayout = view.findViewById(R.id.summary_promo);
            summaryWrapper = view.findViewById(R.id.summary_wrapper);
            promoBackground = view.findViewById(R.id.summary_promo_background_image);
        }
    }

    /**
     * The stable id is the clip's id. A null entry or a null id maps to -1, so such rows share
     * that same id.
     */
    @Override
    public final long getItemId(int i) {
        Long l;
        Results media = videos.get(i);
        if (!(media == null || (l = media.id) == null)) {
            return l;
        }
        return -1;
    }

    @Override
    public final int getItemCount() {
        return videos.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ImageView imageView;
        ViewGroup.LayoutParams layoutParams;
        ImageView backgroundImage;
        ViewGroup.LayoutParams layoutParams2;
        // Null or empty list: show only the promo panel, with the current camera resource's base
        // image as its background.
        if (videos == null || videos.size() <= 0) {
            try {
                SummaryFragment summaryFragment = fragment;
                // A LoadException here is ignored and binding continues, so the panel still
                // appears.
                summaryFragment.getInvidyoActivity().sessionHelper.load(
                        "https://media.example/vms/" + summaryFragment.getWatchCameraActivity().currentResource.baseUrl,
                        ((SummaryViewHolder) viewHolder).promoBackground,
                        Integer.valueOf(R.drawable.dark_loader), true, true, false);
            } catch (LoadException e) {
            }
            SummaryViewHolder summaryViewHolder = (SummaryViewHolder) viewHolder;
            // Hides the clip layout so that a recycled row that showed a clip does not keep
            // showing it under the panel.
            summaryViewHolder.summaryWrapper.setVisibility(View.GONE);
            View promoView = summaryViewHolder.promoLayout;
            promoView.setVisibility(View.VISIBLE);
            // The promo button logs the tap, pauses the players and opens the subscription screen.
            // A LoadException at any step skips the steps after it.
            promoView.findViewById(R.id.summary_promo_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            SummaryFragment fragment3 = fragment;
                            try {
                                fragment3.getWatchCameraActivity().trackEvent(
                                        "SummaryViewGetSubscriptionClick", null);
                                SummaryFragment fragment52 = fragment;
                                fragment52.getWatchCameraActivity().pausePlayers(true);
                                fragment52.openSubscription();
                            } catch (LoadException e) {
                            }
                        }
                    });
        } else {
            // A clip whose ready flag is false gets the full thumbnail row. Ready clips fall to
            // the else branch below, which shows the promo panel instead.
            Results media = videos.get(i);
            if (!media.ready) {
                SummaryViewHolder summaryViewHolder2 = (SummaryViewHolder) viewHolder;
                summaryViewHolder2.summaryWrapper.setVisibility(View.VISIBLE);
                // Playback views start hidden; togglePlayback reveals the surface when the
                // thumbnail or play button is tapped.
                summaryViewHolder2.playButton.setVisibility(View.GONE);
                summaryViewHolder2.surfaceView.setVisibility(View.GONE);
                imageView = summaryViewHolder2.thumbnailImage;
                layoutParams2 = imageView.getLayoutParams();
                BaseActivity baseActivity = (BaseActivity) fragment.getActivity();
        		// The height is 9/16 of the screen width, giving a 16:9 frame. With integer
        		// division, 1080 px wide gives 9720 / 16 = 607 px.
        		layoutParams2.height = baseActivity.getScreenWidth() * 9 / 16;
                imageView.setLayoutParams(layoutParams2);
                // Both the start and the end of the clip are formatted with the activity's shared
                // short date-time format.
                summaryViewHolder2.timeText.setText(BaseActivity.shortDateTimeFormat.format(media.timestamp) + " - " + BaseActivity.shortDateTimeFormat.format(media.endTime));
                ViewGroup.LayoutParams surfaceLayoutParams = summaryViewHolder2.surfaceView.getLayoutParams();
                // The surface gets the same 16:9 height, so the row keeps its size when video
                // replaces the thumbnail.
                surfaceLayoutParams.height = ((WatchCameraActivity) fragment.getActivity()).getScreenWidth() * 9 / 16;
                summaryViewHolder2.surfaceView.setLayoutParams(surfaceLayoutParams);
                // Touches on the video surface open or close the share strip.
                summaryViewHolder2.surfaceView.setOnTouchListener(new SummaryTouchListener(summaryViewHolder2));
                // Download asks the activity to save the clip by its id with type "v", then logs
                // the clip's age in hours.
                summaryViewHolder2.downloadButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                SummaryFragment fragment2 = fragment;
                                ((WatchCameraActivity) fragment2.getActivity()).saveVideo(String.valueOf(media.id), "v");
                                HashMap parameters = new HashMap<>();
                                parameters.put("ageInHours", ApiConstants
                                		.hoursSince(media.timestamp));
                                InvidyoApplication.logEvent("SummaryViewDownloadSummaryVideoClick",
                                		fragment2.getHostContext(), parameters);                         }
                        });
                // Share works the same way as download but calls shareVideo and logs a different
                // event name.
                summaryViewHolder2.shareButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                SummaryFragment fragment2 = fragment;
                                ((WatchCameraActivity) fragment2.getActivity()).shareVideo(String.valueOf(media.id), "v");
                                HashMap parameters = new HashMap<>();
                                parameters.put("ageInHours", ApiConstants
                                		.hoursSince(media.timestamp));
                                InvidyoApplication.logEvent("SummaryViewShareSummaryVideoClick",
                                		fragment2.getHostContext(), parameters);                            }
                        });
                // Delete opens the confirmation dialog; removal happens only if the user confirms.
                summaryViewHolder2.deleteButton.setOnClickListener(new DeleteClickListener(this, media));
                // The thumbnail and the play button both call togglePlayback with the position i
                // as captured when this row was last bound.
                imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                togglePlayback(
                                        SummaryAdapter.this,
                                        (SummaryViewHolder) viewHolder,
                                        media,
                                        i);
                            }
                        });
                summaryViewHolder2.playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                togglePlayback(
                                        SummaryAdapter.this,
                                        (SummaryViewHolder) viewHolder,
                                        media,
                                        i);
                            }
                        });
                try {
                    // Loads the large image into the thumbnail and dims it with a semi-transparent
                    // tint. If the load throws, the tint is skipped too.
                    fragment.getInvidyoActivity().sessionHelper.loadImage("https://media.example/vms/" + media.getLargeUrl(), imageView, Integer.valueOf(R.drawable.dark_loader), true);
                    imageView.setColorFilter(InvidyoApplication.instance.getResources().getColor(R.color.semi_transparent));
                } catch (LoadException e) {
                }
            } else {
                // Ready clip: the row shows the promo panel instead of the clip controls.
                SummaryViewHolder summaryViewHolder3 = (SummaryViewHolder) viewHolder;
                backgroundImage = summaryViewHolder3.promoBackground;
                layoutParams = backgroundImage.getLayoutParams();
                BaseActivity baseActivity2 = (BaseActivity) fragment.getActivity();
                // The promo background gets the same 9/16-of-screen-width height as the clip rows.
                layoutParams.height = baseActivity2.getScreenWidth() * 9 / 16;
                backgroundImage.setLayoutParams(layoutParams);
                try {
                    // This branch uses the current resource's small image, where the empty-list
                    // branch uses its base URL.
                    fragment.getInvidyoActivity().sessionHelper.load(
                            "https://media.example/vms/" + fragment.getWatchCameraActivity().currentResource.getSmallUrl(),
                            backgroundImage, Integer.valueOf(R.drawable.dark_loader), true, true, false);
                } catch (LoadException e2) {
                }
                summaryViewHolder3.summaryWrapper.setVisibility(View.GONE);
                View promoView = summaryViewHolder3.promoLayout;
                promoView.setVisibility(View.VISIBLE);
                // Same handler as the empty-list promo button: log, pause players, open
                // subscription, stopping at the first LoadException.
                promoView.findViewById(R.id.summary_promo_button).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                SummaryFragment fragment2 = fragment;
                                try {
                                    fragment2.getWatchCameraActivity().trackEvent("SummaryViewGetSubscriptionClick", null);
                                    SummaryFragment fragment3 = fragment;
                                    fragment3.getWatchCameraActivity().pausePlayers(true);
                                    fragment3.openSubscription();
                                } catch (LoadException e) {
                                }
                            }
                        });

            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the summary_item layout and the same holder type, whatever the i view
        // type argument is.
        return new SummaryViewHolder(
        		androidx.activity.m_2.k(viewGroup,
                        R.layout.summary_item,
                        viewGroup,
                        false));
    }

    /**
     * Opens or closes the share strip from touches on the video surface. While the play button is
     * visible the strip is hidden; otherwise it is shown.
     */
    public final class SummaryTouchListener implements View.OnTouchListener {
        public final SummaryViewHolder holder;

        public SummaryTouchListener(SummaryViewHolder summaryViewHolder) {
            this.holder = summaryViewHolder;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            MotionEvent.actionToString(motionEvent.getAction());
            int action = motionEvent.getAction();
            // 0 and 2 are MotionEvent.ACTION_DOWN and ACTION_MOVE, so a drag calls the helper many
            // times. Each helper starts an animation only when the strip is not already at its
            // target height.
            if (action == 0 || action == 2) {
                SummaryViewHolder summaryViewHolder = holder;
                int visibility = summaryViewHolder.playButton.getVisibility();
                try {
                    if (visibility == View.VISIBLE) {
                        SummaryAdapter.this.hideShareWrapper(summaryViewHolder.shareWrapper);
                    } else {
                        SummaryAdapter.this.showShareWrapper(summaryViewHolder.shareWrapper);
                    }
                } catch (LoadException e) {
                }
            }
            // Returning false leaves the event unconsumed, so other handlers on the surface still
            // receive it.
            return false;
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        SummaryViewHolder summaryViewHolder = (SummaryViewHolder) viewHolder;
        // A visible surface means this row held the attached clip. The shared secondaryPlayer is
        // released and cleared, and selectedPosition is reset, before the holder is reused.
        if (summaryViewHolder.surfaceView.getVisibility() == View.VISIBLE) {
            if (fragment != null) {
                try {
                    if (fragment.getWatchCameraActivity().secondaryPlayer != null) {
                        fragment.getWatchCameraActivity().secondaryPlayer.release(true, false);
                    }
                } catch (LoadException e) {
                }
                try {
                    // With the field null, the next togglePlayback treats any clip as new and
                    // attaches it again.
                    fragment.getWatchCameraActivity().secondaryPlayer = null;
                } catch (LoadException e) {
                }
            }
            selectedPosition = -1;
        }
        // Returns the holder to a neutral state (surface and promo hidden, share strip collapsed),
        // so the next bind shows only what its item needs.
        summaryViewHolder.surfaceView.setVisibility(View.GONE);
        summaryViewHolder.promoLayout.setVisibility(View.GONE);
        try {
            hideShareWrapper(((SummaryViewHolder) viewHolder).shareWrapper);
        } catch (LoadException e2) {
        }
    }

    /** Pauses or resumes the clip already attached to this item, otherwise starts playing this item's clip. */
    public static void togglePlayback(
            SummaryAdapter summaryAdapter, SummaryViewHolder viewHolder, Results media, int i) {
        int itemPosition;
        int surfaceHeight;
        itemPosition = i;
        SummaryViewHolder viewHolder2 = viewHolder;
        SummaryAdapter summaryAdapter2 = summaryAdapter;
        Results clip = media;
        SummaryFragment fragment2 = summaryAdapter2.fragment;
        try {
            // Case of no player or a different clip: show the surface, attach this clip through
            // the fragment starting at 0 ms, and log its age.
            if (fragment2.getWatchCameraActivity().secondaryPlayer == null || !fragment2.getWatchCameraActivity().secondaryPlayer.currentMedia.equals(clip)) {
                surfaceHeight = ((WatchCameraActivity) fragment2.getActivity()).getScreenWidth() * 9 / 16;
                viewHolder2.playButton.setVisibility(View.GONE);
                SurfaceView surfaceView3 = viewHolder2.surfaceView;
                surfaceView3.setVisibility(View.VISIBLE);

                try {
                    fragment2.attachSurfaces(clip, surfaceView3, null, 0L, true, false);
                    HashMap parameters = new HashMap<>();
                    parameters.put("ageInHours", ApiConstants
                    		.hoursSince(clip.timestamp));
                    InvidyoApplication.logEvent("SummaryViewWatchSummaryVideoClick", fragment2.getHostContext(), parameters);                 } catch(LoadException e) {
                    }
                // If another row was selected, it is rebound so its surface is hidden again. For
                // example, with row 2 playing, tapping row 5 rebinds row 2 and then sets
                // selectedPosition to 5. Tapping the same row does not rebind it.
                if (summaryAdapter2.selectedPosition >= 0 && summaryAdapter2.selectedPosition != itemPosition) {
                    summaryAdapter2.notifyItemChanged(summaryAdapter2.selectedPosition);
                }
                summaryAdapter2.selectedPosition = i;
            } else {
                // Same clip already attached: if the static VideoPlayer.player is null, the clip
                // is attached again as on first play. Otherwise the static exoPlayer is paused or
                // resumed.
                VideoPlayer videoPlayer = summaryAdapter2.fragment.getWatchCameraActivity().secondaryPlayer;
                if (VideoPlayer.player == null) {
                    viewHolder2.playButton.setVisibility(View.GONE);
                    try {
                        fragment2.attachSurfaces(clip,
                        		viewHolder2.surfaceView, null, 0L, true, false);
                        HashMap parameters = new HashMap<>();
                        parameters.put("ageInHours", ApiConstants
                        		.hoursSince(clip.timestamp));
                        InvidyoApplication.logEvent("SummaryViewWatchSummaryVideoClick", fragment2.getHostContext(), parameters);
                    } catch(LoadException e) {
                        }
                    if (summaryAdapter2.selectedPosition >= 0 && summaryAdapter2.selectedPosition != itemPosition) {
                        summaryAdapter2.notifyItemChanged(summaryAdapter2.selectedPosition);
                    }
                    summaryAdapter2.selectedPosition = i;
                } else {
                    VideoPlayer videoPlayer2 = summaryAdapter2.fragment.getWatchCameraActivity().secondaryPlayer;
                    // The play button follows the setPlayWhenReady argument: it is shown after
                    // setPlayWhenReady(false) and hidden after setPlayWhenReady(true).
                    if (VideoPlayer.exoPlayer.isPlaying()) {
                        VideoPlayer videoPlayer3 = summaryAdapter2.fragment.getWatchCameraActivity().secondaryPlayer;
                        VideoPlayer.exoPlayer.setPlayWhenReady(false);
                        viewHolder2.playButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    VideoPlayer videoPlayer4 = summaryAdapter2.fragment.getWatchCameraActivity().secondaryPlayer;
                    VideoPlayer.exoPlayer.setPlayWhenReady(true);
                    viewHolder2.playButton.setVisibility(View.GONE);
                    return;
                }
            }

        } catch (LoadException e2) {
        }
    }

    /**
     * Collapses the strip to height 0 over 300 ms with deceleration, and only when it is taller
     * than 0. getHostActivity runs outside the try, so its LoadException reaches the caller, while
     * anything thrown inside the try is ignored.
     */
    public final void hideShareWrapper(RelativeLayout relativeLayout) throws LoadException {
        fragment.getHostActivity();
        try {
            if (((RelativeLayout.LayoutParams) relativeLayout.getLayoutParams()).height > 0) {
            	AnimatorBuilder builder = new AnimatorBuilder(relativeLayout);
                builder.animateHeight(0);
                builder.setDuration(300L);
                builder.interpolator = new DecelerateInterpolator();
                ObjectAnimator animator = builder.build();
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animator);
                animatorSet.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expands the strip to the share_wrapper_height dimension over 300 ms, and only when it is
     * shorter than that. Unlike hideShareWrapper, exceptions propagate; for example, layout params
     * that are not RelativeLayout.LayoutParams make the cast throw ClassCastException.
     */
    public final void showShareWrapper(RelativeLayout relativeLayout) throws LoadException {
        SummaryFragment fragment = this.fragment;
        fragment.getHostActivity();
        if (((RelativeLayout.LayoutParams) relativeLayout.getLayoutParams()).height < fragment.getResources().getDimensionPixelSize(R.dimen.share_wrapper_height)) {
            AnimatorBuilder builder = new AnimatorBuilder(relativeLayout);
            builder.animateHeight(fragment.getResources().getDimensionPixelSize(R.dimen.share_wrapper_height));
            builder.setDuration(300L);
            builder.interpolator = new DecelerateInterpolator();
            ObjectAnimator animator = builder.build();
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animator);
            animatorSet.start();
        }
    }
}
