/*
 * Runs the camera watch screen: onCreateView wires the views, two stacked ZoomableVideoView
 * surfaces and the event strip, and the lifecycle methods restart the live stream when the camera
 * allows it. One events list, newest at index 0, backs the strip: EventsLoadTask appends older
 * pages as EventScrollListener nears the end, CenterEventsTask refills it around a time, and a
 * trailing Playlist with loaded set marks that nothing older remains. startPlayback switches
 * between the live stream (the activity's primaryPlayer on this fragment's secondaryPlayer
 * surface) and an event clip (the activity's secondaryPlayer on the primaryPlayer surface, with
 * eventMode true). currentIndex, selectedEvent and endClip drive the strip's markers and the
 * clip-to-memory flow through updateStepLayout and endClipSelection. Most load tasks are
 * registered with the activity's addTask and call removeTask in onPostExecute.
 */
package app.ui;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.view.SurfaceView;
import android.view.TextureView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerControlView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import adapter.EndlessScrollListener;
import adapter.EventAdapter;
import adapter.TutorialCardAdapter;
import app.api.BaseAsyncTask;
import app.api.ApiConstants;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.http.CameraRepository;
import app.http.HttpHelper;
import app.model.CryInsightCard;
import app.model.Episode;
import app.model.IntRange;
import app.model.MediaSource;
import app.model.Playlist;
import app.model.Settings;
import app.model.Subscription;
import app.model.SyncSettings;
import app.model.Tag;
import app.model.VideoQuality;
import app.player.PlayerTask;
import app.player.PlaylistHolder;
import app.player.VideoPlayer;
import app.reactions.ReactionHelper;
import app.render.ZoomableVideoView;
import app.service.SleepTracker;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import tr.com.obbetec.invidyo.views.CenterLayoutManager;
import tr.com.obbetec.invidyo.views.EventRecyclerView;

/**
 * The live view ("watch"): the camera's live stream with pan/tilt, the day's event strip below it
 * with clip selection, the glance cards of the last 24 hours, the sleep panel, the offline and
 * firmware banners and the trial onboarding panel.
 */
public class LiveViewFragment extends PlayerFragment {

    /** Card index of the clip selection step. */
    public static int CLIP_TAG = 1;

    /** Events are loaded in pages of this size. */
    public static final int PAGE_SIZE = 20;

    /**
     * The same list object is handed to EventAdapter and PlaylistHolder. The code here only clears
     * and refills it and never reassigns it, and it is what every index field below points into.
     */
    public final ArrayList<Playlist> events = new ArrayList<>();
    /**
     * Filled by RecentsLoadTask; ClipGestureHandler.rebuild creates one card view per entry, in
     * list order.
     */
    public final ArrayList<CryInsightCard> recentCards = new ArrayList<>();
    /**
     * Set by RecentsLoadTask only when a CRY_INSIGHT card arrives; the label of its first entry
     * names the baby on that card.
     */
    public ArrayList babies;
    public EventAdapter adapter;
    public boolean adapterEnabled = true;
    public EventRecyclerView eventList;
    /**
     * The camera this fragment shows. onResume, onContentShown and CameraSetupTask refresh it from
     * the activity's currentResource, and it may be null, which the load tasks and filters check.
     */
    public Settings stream;
    /**
     * The player last built by startPlayback, live or event. onDestroyView releases it only while
     * it is still the activity's live player.
     */
    public VideoPlayer videoPlayer;
    public PlaylistHolder playlistHolder;
    public ClipGestureHandler clipHandler;

    public RelativeLayout dateWrapper;
    public ImageView bottomCenterIcon;
    public View playbackBar;
    public View bottomPanel2;
    public View contentLayout;
    public View cursorView;
    public View offlineOverlay;
    public View controlsLayout2;
    public TextView camOfflineText;
    public TextView airText;
    public View offlineHelpButton;
    public ImageView snapshotView;
    public View controlPanel;
    public TextView titleText;
    public Button firmwareUpdateButton;
    public TextView firmwareCloseText;
    public View filtersHeader;
    public View blinkView;
    public View closeButton;
    public ImageView actionButton;
    public View activeSleepPanel;
    public TextView durationText;
    public Chronometer elapsedTimer;
    public Chronometer elapsedTimer2;
    public LottieAnimationView animationView;
    public LottieAnimationView faceAnimation;
    public LottieAnimationView faceAnimation2;
    public LottieAnimationView loadingAnimation;
    public View leftLoader;
    public View eventPanel;
    public View offlinePanel;
    public View overlayLayout;
    public ImageView lullabyButton;
    public TextView lullabyButtonText;
    public View bottomBar;
    public View backIcon;
    public ImageView frontImage;
    public ImageView backImage;
    public View panUpButton;
    public View panDownButton;
    public LinearLayout recentCardsContainer;

    public GestureDetector swipeDetector;
    public GestureDetector tapDetector;
    /**
     * Posted by scheduleHide 5 s ahead; fadeOutOverlays and onDestroyView remove it.
     */
    public final Runnable hideControlsTask = new AutoHideRunnable(this);
    /**
     * True from EventsLoadTask.onPreExecute to its onPostExecute, so
     * EventScrollListener.loadForward starts no second page while one is loading.
     */
    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    /**
     * A SlideshowRunnable reposts itself every second, so onDestroyView removes this one from the
     * handler when it is set.
     */
    public SlideshowRunnable hideSleepTask;

    /** 0 live, 1 clip selection, higher values are the later steps of the card flow. */
    public int cardIndex = 0;
    /** 3 while a clip range is being marked. */
    public int clipMode = 0;
    /** Number of thumbnails one event takes in the strip. */
    public int clipWidth = 1;
    /** Flags of the strip; flag 2 shows every frame of an event. */
    public int viewMode = 0;
    /**
     * Index into events of the event at the strip's centre, or -1 when none is chosen. The delete
     * listeners read it when they are clicked, and refreshItem marks its row.
     */
    public int currentIndex = -1;
    /**
     * The previous currentIndex, saved by seekToEvent before it moves.
     */
    public int lastIndex = -1;
    public int firstVisiblePos = 0;
    public int lastOffset = 0;
    /** The state of the filter panel: 1 collapsed to its header, 2 open, 3 hidden. */
    public int maxRetries = 0;
    public long lastEventTime;
    /**
     * Follows autoStart when an event clip starts, and is cleared when the live stream starts.
     */
    public boolean isPlaybackActive;
    /**
     * Set when the tracker button closes the sleep panel, and cleared by showSleepPanel.
     */
    public boolean panelsHidden;
    /**
     * True from an event's startPlayback until the next live start. While it is true, onResume and
     * onContentShown start no live stream and updateVideoOverlay keeps the offline overlay hidden.
     */
    public boolean eventMode;
    /**
     * One end of the clip range. Together with endClip it can be in either order, because
     * refreshItem, exceedsQuota and endClipSelection take the min and max of their indices.
     */
    public Playlist selectedEvent;
    public Playlist endClip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every field below comes from this layout; the later setOnClickListener and setVisibility
        // calls depend on these ids being present in it.
        rootView = inflater.inflate(R.layout.fragment_watch, container, false);
        WatchCameraActivity activity = (WatchCameraActivity) getActivity();
        // May be null here; the later checks on stream cover that case.
        stream = activity.currentResource;

        videoFrame = rootView.findViewById(R.id.video_frame);
        topLayout = rootView.findViewById(R.id.top_layout);
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        leftIcon = rootView.findViewById(R.id.left_icon);
        rightIcon = rootView.findViewById(R.id.right_icon);
        dateWrapper = rootView.findViewById(R.id.date_wrapper);
        bottomCenterIcon = rootView.findViewById(R.id.bottom_center_icon);
        playbackBar = rootView.findViewById(R.id.playback_bar);
        bottomPanel2 = rootView.findViewById(R.id.bottom_panel);
        contentLayout = rootView.findViewById(R.id.content_layout);
        cursorView = rootView.findViewById(R.id.cursor_view);
        offlineOverlay = rootView.findViewById(R.id.offline_overlay);
        controlsLayout2 = rootView.findViewById(R.id.offline_controls_layout);
        camOfflineText = rootView.findViewById(R.id.cam_offline_text);
        airText = rootView.findViewById(R.id.tap_to_retry_text);
        offlineHelpButton = rootView.findViewById(R.id.offline_help_button);
        snapshotView = rootView.findViewById(R.id.snapshot_view);
        controlPanel = rootView.findViewById(R.id.firmware_panel);
        titleText = rootView.findViewById(R.id.firmware_title_text);
        firmwareUpdateButton = rootView.findViewById(R.id.firmware_update_button);
        firmwareCloseText = rootView.findViewById(R.id.firmware_close_text);
        filtersHeader = rootView.findViewById(R.id.filters_header);
        blinkView = rootView.findViewById(R.id.blink_view);
        closeButton = rootView.findViewById(R.id.close_filters_button);
        actionButton = rootView.findViewById(R.id.sleep_tracker_button);
        activeSleepPanel = rootView.findViewById(R.id.active_sleep_panel);
        durationText = rootView.findViewById(R.id.sleep_duration_text);
        elapsedTimer = rootView.findViewById(R.id.sleep_chronometer);
        elapsedTimer2 = rootView.findViewById(R.id.sleep_chronometer_2);
        animationView = rootView.findViewById(R.id.sleep_animation);
        faceAnimation = rootView.findViewById(R.id.face_animation);
        faceAnimation2 = rootView.findViewById(R.id.face_animation_2);
        loadingAnimation = rootView.findViewById(R.id.events_loading_animation);
        leftLoader = rootView.findViewById(R.id.left_loader);
        eventPanel = rootView.findViewById(R.id.sleep_prepare_panel);
        offlinePanel = rootView.findViewById(R.id.sleep_sleep_panel);
        overlayLayout = rootView.findViewById(R.id.sleep_wake_panel);
        lullabyButton = rootView.findViewById(R.id.lullaby_button);
        lullabyButtonText = rootView.findViewById(R.id.lullaby_button_text);
        bottomBar = rootView.findViewById(R.id.event_bottom_bar);
        backIcon = rootView.findViewById(R.id.back_icon);
        frontImage = rootView.findViewById(R.id.front_image);
        backImage = rootView.findViewById(R.id.back_image);
        panUpButton = rootView.findViewById(R.id.pan_up_button);
        panDownButton = rootView.findViewById(R.id.pan_down_button);
        recentCardsContainer = rootView.findViewById(R.id.recent_cards_container);
        eventList = rootView.findViewById(R.id.event_list);

        // Events play on the primary view, the live stream on the secondary one.
        RelativeLayout videoWrapper = rootView.findViewById(R.id.video_wrapper);
        // The boolean tells the two surfaces apart. The primary one, used for events, starts
        // invisible until startPlayback shows it.
        primaryPlayer = new ZoomableVideoView(activity, this, true);
        secondaryPlayer = new ZoomableVideoView(activity, this, false);
        primaryPlayer.setVisibility(View.INVISIBLE);
        // The secondary (live) surface is added at index 0 and the primary at 1, so the primary
        // draws on top and covers the live picture while an event plays.
        videoWrapper.addView(secondaryPlayer, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoWrapper.addView(primaryPlayer, 1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeDetector = new GestureDetector(activity, new SwipeGestureListener(this));
        tapDetector = new GestureDetector(activity, new PanGestureListener(this));

        // Newest at the right; scrolling left reaches the older events (EventScrollListener).
        CenterLayoutManager strip = new CenterLayoutManager(activity, true);
        // The scroll listener is kept on the layout manager so that EventsLoadTask.onPostExecute
        // can fetch it again after it clears the strip's scroll listeners.
        strip.scrollFlags = new EventScrollListener(strip);
        eventList.setLayoutManager(strip);
        adapter = new EventAdapter(this, events);
        eventList.setAdapter(adapter);
        // Room for the newest and the oldest event to reach the centre (the cursor), one event wide.
        int side = (activity.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.event_snapshot_size)) / 2;
        eventList.setPadding(side, 0, side, 0);
        eventList.setClipToPadding(false);

        clipHandler = new ClipGestureHandler();
        // PlaylistHolder gets the same events list, which skipToAdjacentEvent relies on when it
        // asks for the next event.
        playlistHolder = new PlaylistHolder(this, events);

        panUpButton.setOnClickListener(new PanUpClickListener(this));
        panDownButton.setOnClickListener(new PanDownClickListener(this));
        rootView.findViewById(R.id.tap_to_reconnect_button).setOnClickListener(new ReconnectClickListener(this));
        controlPanel.setOnClickListener(new FirmwareUpdateClickListener(this));
        rootView.findViewById(R.id.glance_close_button).setOnClickListener(new GlancePanelCloseListener(this));
        rootView.findViewById(R.id.clip_dismiss_button).setOnClickListener(new DismissClickListener(this));
        rootView.findViewById(R.id.tutorial_hide_button).setOnClickListener(new TutorialHideClickListener(this));
        // This listener checks currentIndex against -1 when it is clicked.
        rootView.findViewById(R.id.event_delete_button).setOnClickListener(new DeleteEventClickListener(this));
        rootView.findViewById(R.id.clip_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving ends the clip step and, when a range is selected, creates a memory from
                // it.
                endClipSelection(true);
            }
        });
        rootView.findViewById(R.id.current_date_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchCameraActivity host = (WatchCameraActivity) getActivity();
                // The time sheet is built for the host activity and shown under the "set_time"
                // tag.
                new SetTimeBottomSheet(host).show(host.getSupportFragmentManager(), "set_time");
            }
        });
        // The sleep tracker and lullaby buttons show on the cameras the portrait layout shows them for; the first opens and closes the sleep panel.
        if (ApiConstants.isSupportedDevice(stream)) {
            ((View) actionButton.getParent()).setVisibility(View.VISIBLE);
            ((View) lullabyButton.getParent()).setVisibility(View.VISIBLE);
        }
        // The button toggles the sleep tracker panel; closing it through this button also reloads
        // the sleep state.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's current visibility decides the direction, so the view itself holds
                // the open or closed state.
                if (rootView.findViewById(R.id.sleep_tracker_panel).getVisibility() == View.VISIBLE) {
                    panelsHidden = true;
                    rootView.findViewById(R.id.sleep_tracker_panel).setVisibility(View.GONE);
                    startBackgroundLoad();
                } else {
                    showSleepPanel();
                }
            }
        });
        // The lullaby button opens the lullaby panel with the camera's lullaby state, and closes it (as back does).
        lullabyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is the only state: a panel that is not VISIBLE opens, and anything
                // else closes.
                View panel = rootView.findViewById(R.id.lullaby_panel);
                boolean open = panel.getVisibility() != View.VISIBLE;
                panel.setVisibility(open ? View.VISIBLE : View.GONE);
                lullabyButton.setImageResource(open ? R.drawable.ic_menu_lullaby_selected_v3 : R.drawable.ic_menu_lullaby_v3);
                if (open) {
                    // Only opening polls the camera's lullaby state, through a new GlanceOwner
                    // each time.
                    new GlanceOwner().start();
                }
            }
        });
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // force is true, so a live player already on the live surface is restarted in
                // place instead of being rebuilt.
                refreshLiveView(LiveViewFragment.this, true);
            }
        });

        RecyclerView tutorialList = rootView.findViewById(R.id.tutorial_recycler);
        // Layouts without the tutorial recycler skip the whole tutorial setup.
        if (tutorialList != null) {
            ArrayList<IntRange> tutorialCards = new ArrayList<>();
            // Until the user is done with it: what the glance cards and the strip do, the last card the done button.
            if (!InvidyoApplication.isTutorialDone()) {
                tutorialCards.add(new IntRange(null, R.string.tutorial_play_clip, false));
                tutorialCards.add(new IntRange(null, R.string.tutorial_hide_card, false));
                tutorialCards.add(new IntRange(null, R.string.tutorial_go_to_time, false));
                // Only the last card has an icon and true in its third argument, matching the done
                // card the comment above describes.
                tutorialCards.add(new IntRange(R.drawable.ic_permission_check, R.string.tutorial_done, true));
                rootView.findViewById(R.id.tutorial_panel).setVisibility(View.VISIBLE);
            }
            // Horizontal and not reversed, so the cards read left to right in the order added.
            tutorialList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            // Once the tutorial is done the list is empty, and nothing here makes the panel
            // visible.
            tutorialList.setAdapter(new TutorialCardAdapter(tutorialCards, this));
        }
        // Sizes the video once for the current orientation before the view is returned.
        updateLayout();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If this throws LoadException, the catch at the end skips the whole resume sequence,
            // including the loads.
            WatchCameraActivity activity = getWatchCameraActivity();
            stream = activity.currentResource;
            updateVideoOverlay();
            // Fullscreen or disabled cameras are the cases updateVideoOverlay treats as offline or
            // turned off, so the stream is started only for the remaining ones and only outside
            // event mode.
            if (stream != null && stream.enabled && !stream.fullscreen && !eventMode) {
                startPlayback(null, secondaryPlayer, null, 0L, true, true, false);
            }
            // The strip is filled only when it is empty, so returning to the fragment keeps the
            // loaded pages and the position.
            if (events.isEmpty()) {
                // A passed "initalTimestamp" argument opens the strip around that time; without it
                // the newest page is loaded.
                Long initial = getArguments() != null ? (Long) getArguments().getSerializable("initalTimestamp") : null;
                if (initial != null) {
                    loadSummary(initial, false);
                } else {
                    startDayLoad(false, false);
                }
            }
            // The sleep state is reloaded on every resume, even when the strip is kept.
            startBackgroundLoad();
            updateFirmwareBanner();
            new GlanceOwner().start();
            // Only trial cameras query the subscription products for the onboarding panel.
            if (stream != null && stream.isTrial) {
                ProductQueryTask task = new ProductQueryTask(true);
                activity.addTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // ReviewFlow returns at once when less than 90 days have passed since the stored
            // review time.
            new ReviewFlow().start();
        } catch (LoadException ignored) {
        }
    }

    /** Back on the live view (after the screens added over it): its menus, toolbar, title and overlay. */
    @Override
    public void onContentShown() {
        try {
            WatchCameraActivity activity = getWatchCameraActivity();
            activity.showBottomMenu();
            activity.refreshMenu();
            resetToolbar();
            applyThemeColors();
            activity.camSettingsButton.setVisibility(View.VISIBLE);
            Settings camera = activity.currentResource;
            if (camera != null) {
                activity.setTitleText(camera.title);
            }
            // Shown again over a paused or stopped stream: the overlay of a camera turned off meanwhile, else the stream.
            if (isResumed() && camera != null) {
                // The activity's current entry replaces stream first, so the overlay check below
                // sees the camera's present state.
                stream = camera;
                updateVideoOverlay();
                if (camera.enabled && !camera.fullscreen && !eventMode) {
                    startPlayback();
                }
            }
        } catch (LoadException ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending hide and slideshow runnables are dropped so that they don't run against the
        // views of a destroyed layout.
        handler.removeCallbacks(hideControlsTask);
        if (hideSleepTask != null) {
            handler.removeCallbacks(hideSleepTask);
        }
        // Left (Back restarts the live player just before): this view's own live player is released, so a stream
        // its load brings before or after the change of screen plays on no hidden player.
        WatchCameraActivity activity = (WatchCameraActivity) getActivity();
        // All three conditions must hold: the player exists, it is still the activity's live
        // player, and it is the VideoPlayer.instance. An event player held in videoPlayer is not
        // released here.
        if (activity != null && videoPlayer != null && videoPlayer == activity.primaryPlayer && VideoPlayer.instance == videoPlayer) {
            videoPlayer.release(false, false);
        }
    }

    /** The host activity, which logEvent uses to attach the camera's properties. */
    public final BaseActivity getAnalyticsParams() {
        return (BaseActivity) getActivity();
    }

    /** Starts the live stream of the current camera on the live view. */
    public final void startPlayback() {
        try {
            // A LoadException from the full form is swallowed, so a failed start leaves the view
            // as it was.
            startPlayback(null, secondaryPlayer, null, 0L, true, true, false);
        } catch (LoadException ignored) {
        }
    }

    /**
     * Plays item on surface, or the live stream of the current camera when item is null. With
     * restart the running live player is restarted in place (stall or local-connection switch).
     */
    public final synchronized void startPlayback(MediaSource item, SurfaceView surface, SurfaceView minimized, long offset, boolean autoStart, boolean adaptive, boolean restart) throws LoadException {
        // Synchronized on the fragment, the same monitor as attachSurfaces and attachTextures, so
        // two starts cannot interleave their release-and-create steps.
        WatchCameraActivity activity = getWatchCameraActivity();
        // A null item selects the live branch, which always returns before the event code below.
        if (item == null) {
            Settings camera = activity.currentResource;
            // Without a current camera nothing changes, not even the visibility of the surfaces.
            if (camera == null) {
                return;
            }
            if (camera.getImageUrl() == null) {
                camera.imageUrl = "s";
            }
            // A restart applies only when the running live player already draws on this surface.
            // It is then restarted from 0 with VideoPlayer.skipRestart set, and eventMode and the
            // visibility are left as they are.
            if (restart && activity.primaryPlayer != null && activity.primaryPlayer.surfaceView == surface) {
                VideoPlayer.skipRestart = true;
                activity.primaryPlayer.restartPlayback(0L);
                return;
            }
            // A full live start first releases the old live player and releases and clears the
            // event player, so afterwards only the new live player exists.
            if (activity.primaryPlayer != null) {
                activity.primaryPlayer.release(false, false);
            }
            if (activity.secondaryPlayer != null) {
                activity.secondaryPlayer.release(true, false);
                activity.secondaryPlayer = null;
            }
            // Leaving event mode hides the event surface and the playback bar and shows the live
            // surface.
            eventMode = false;
            isPlaybackActive = false;
            primaryPlayer.setVisibility(View.INVISIBLE);
            surface.setVisibility(View.VISIBLE);
            playbackBar.setVisibility(View.GONE);
            // The camera itself is the source, and no playback control view is attached to the
            // live player.
            activity.primaryPlayer = new VideoPlayer(camera, surface, null, this, autoStart, null, null, false);
            activity.primaryPlayer.loadingView = rootView.findViewById(R.id.video_loading);
            activity.primaryPlayer.thumbnail = snapshotView;
            videoPlayer = activity.primaryPlayer;
            activity.primaryPlayer.start();
            // The date bar shows the present moment for the live stream.
            showDate(System.currentTimeMillis());
            return;
        }
        // For an event the live player is only paused, while the previous event player is released
        // before the field is overwritten below.
        if (activity.primaryPlayer != null) {
            activity.primaryPlayer.pause(false, false);
        }
        if (activity.secondaryPlayer != null) {
            activity.secondaryPlayer.release(true, false);
        }
        eventMode = true;
        // indexOf gives -1 for an item that is not in events, such as a clip opened from
        // elsewhere. animateInThumbnails then returns early, and refreshItem marks no row.
        currentIndex = events.indexOf(item);
        // With eventMode now true, updateVideoOverlay takes its else branch and hides any offline
        // overlay.
        updateVideoOverlay();
        surface.setVisibility(View.VISIBLE);
        // When called from seekToEvent, the minimized surface is the live one, which is hidden
        // behind the event.
        if (minimized != null) {
            minimized.setVisibility(View.INVISIBLE);
        }
        // offset is the start position handed to the player, and the event_playback_control view
        // becomes its controls.
        activity.secondaryPlayer = new VideoPlayer(item, surface, offset, this, autoStart, (PlayerControlView) rootView.findViewById(R.id.event_playback_control), null, false);
        activity.secondaryPlayer.loadingView = rootView.findViewById(R.id.video_loading);
        activity.secondaryPlayer.thumbnail = snapshotView;
        videoPlayer = activity.secondaryPlayer;
        isPlaybackActive = autoStart;
        playbackBar.setVisibility(View.VISIBLE);
        // Watching an event opens the clip selection step, where a long press starts a clip.
        updateStepLayout(Math.max(cardIndex, CLIP_TAG));
        // The step was just raised with Math.max(cardIndex, CLIP_TAG): from 0 it becomes 1, while
        // a later step such as 3 stays 3. Only then is the player started.
        activity.secondaryPlayer.start();
        // An event without a timestamp leaves the date bar as it was.
        if (item.getTimestamp() != null) {
            showDate(item.getTimestamp());
        }
        animateInThumbnails(currentIndex);
        updateEventView(false);
    }

    /** The date bar: the date and time of what the live view shows. */
    public final void showDate(long time) {
        ((TextView) rootView.findViewById(R.id.current_date_text)).setText(BaseActivity.dateTimeFormat.format(new Date(time)));
    }

    /** Same as startPlayback with the arguments in the PlayerFragment order. */
    @Override
    public final synchronized void attachSurfaces(MediaSource op, SurfaceView primary, SurfaceView secondary, Long seek, boolean isPrimary, boolean useCnTunnel) throws LoadException {
        // A null seek becomes 0. isPrimary is passed as autoStart and useCnTunnel as adaptive, and
        // restart is always false.
        startPlayback(op, primary, secondary, seek == null ? 0L : seek, isPrimary, useCnTunnel, false);
    }

    /** Opens a glance clip in the modal video panel. */
    @Override
    public final synchronized void attachTextures(MediaSource op, TextureView primary, PlayerControlView playerControlView, ImageView leftIcon, ImageView rightIcon) {
        try {
            WatchCameraActivity activity = getWatchCameraActivity();
            // The other players are paused first, so the modal clip plays alone.
            activity.pausePlayers(true);
            // Any earlier modal clip player is released before a new one replaces it.
            if (activity.tertiaryPlayer != null) {
                activity.tertiaryPlayer.release(false);
            }
            primary.setVisibility(View.VISIBLE);
            activity.tertiaryPlayer = new PlayerTask(op, primary, playerControlView, activity);
            activity.tertiaryPlayer.start();
        } catch (LoadException ignored) {
        }
    }

    /** Stops the live stream and hides the live surface, for the offline and turned-off states. */
    public final void stopLiveView() throws LoadException {
        WatchCameraActivity activity = getWatchCameraActivity();
        if (activity.primaryPlayer != null) {
            // The live player is stopped, released and cleared, so the next live start builds a
            // fresh one and has nothing to release.
            activity.primaryPlayer.stopPlayback(true, false);
            activity.primaryPlayer.release(false, false);
            activity.primaryPlayer = null;
        }
        // Only the live surface is hidden; the event surface is left as it was.
        secondaryPlayer.setVisibility(View.INVISIBLE);
    }

    /** Shows the offline overlay for an offline or turned-off camera, and hides it otherwise and while an event clip plays; a camera come online plays. */
    public final void updateVideoOverlay() {
        try {
            Settings camera = getWatchCameraActivity().currentResource;
            if (camera == null) {
                return;
            }
            // An offline or turned-off camera hands the overlay to CameraStatusUpdater, which runs
            // on the spot rather than being posted; during event playback that branch is skipped.
            if ((camera.fullscreen || !camera.enabled) && !eventMode) {
                new CameraStatusUpdater(this).run();
            } else {
                // Come online while its offline overlay showed and nothing played: the shown live view starts its stream, as Tap to retry does.
                boolean stopped = offlineOverlay.getVisibility() == View.VISIBLE && secondaryPlayer.getVisibility() != View.VISIBLE;
                offlineOverlay.setVisibility(View.GONE);
                controlsLayout2.setVisibility(View.GONE);
                // The restart needs a resumed, visible fragment outside event mode, so a
                // background or covered fragment starts no stream.
                if (stopped && isResumed() && !isHidden() && !eventMode) {
                    startPlayback();
                }
            }
        } catch (LoadException ignored) {
        }
    }

    /** Sizes the video to the screen width at 16:9, or to the whole screen in landscape. */
    public final void updateLayout() {
        View videoWrapper = rootView.findViewById(R.id.video_wrapper);
        ViewGroup.LayoutParams params = videoWrapper.getLayoutParams();
        int width = ((WatchCameraActivity) getActivity()).getScreenWidth();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // For example, a 1080 px width gives 1080 * 9 / 16 = 607 px, with integer division
            // dropping the fraction.
            params.height = width * 9 / 16;
        }
        videoWrapper.setLayoutParams(params);
    }

    public final void scheduleHide() {
        // Removing the task first makes repeated calls restart the 5 s countdown instead of
        // stacking several hides.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5000L);
    }

    /** Shows the live controls, with the pan buttons on cameras that can pan. */
    public final void showControls2() {
        // The inherited controls are shown first, then the top layout.
        showControls();
        topLayout.setVisibility(View.VISIBLE);
        // The pan buttons appear only on cameras that ApiConstants.isInv3OrInv400 accepts, while
        // the rest of the controls show on every camera.
        if (ApiConstants.isInv3OrInv400(stream)) {
            panUpButton.setVisibility(View.VISIBLE);
            panDownButton.setVisibility(View.VISIBLE);
        }
        scheduleHide();
    }

    /** Brings the date bar, playback bar and cursor back over the video. */
    public final void showOverlay() {
        dateWrapper.setVisibility(View.VISIBLE);
        dateWrapper.animate().alpha(1f);
        // The playback bar comes back only while an event clip plays.
        if (eventMode) {
            playbackBar.setVisibility(View.VISIBLE);
            playbackBar.animate().alpha(1f);
        }
        cursorView.setVisibility(View.VISIBLE);
        scheduleHide();
    }

    /** Hides the pan buttons and controls, and in landscape (where they lie over the video) the date and playback bars. */
    public final void fadeOutOverlays() {
        // The pending hide is cancelled because this method hides at once.
        handler.removeCallbacks(hideControlsTask);
        // In portrait the date and playback bars stay visible.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dateWrapper.animate().alpha(0f);
            playbackBar.animate().alpha(0f);
        }
        panUpButton.setVisibility(View.GONE);
        panDownButton.setVisibility(View.GONE);
        // bottomLayout may be missing from the layout, so it is checked before use.
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public static void showPanningToast(LiveViewFragment fragment, String direction) {
        // The panning_camera string is formatted with the direction passed in.
        Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.panning_camera, direction), Toast.LENGTH_SHORT).show();
    }

    /** Starts the live stream again; with force the running player is restarted in place. */
    public static void refreshLiveView(LiveViewFragment fragment, boolean force) {
        try {
            // With force false a full live start is made, and with true the running live player is
            // restarted in place when it is on this surface.
            fragment.startPlayback(null, fragment.secondaryPlayer, null, 0L, true, true, force);
        } catch (LoadException ignored) {
        }
    }

    public static void hidePanel(LiveViewFragment fragment) {
        // The panel changes run later on the fragment's handler rather than at once; 0 is the
        // argument given to HidePanelsRunnable.
        fragment.handler.post(new HidePanelsRunnable(fragment, 0));
    }

    public static void expandPanel(LiveViewFragment fragment) {
        fragment.handler.post(new ShowPanelRunnable(fragment));
    }

    public static void collapsePanelToMid(LiveViewFragment fragment) {
        fragment.handler.post(new ShowHeaderPanelRunnable(fragment));
    }

    /** Marks the rows of the clip range and the row of the current event. */
    public final void refreshItem(Playlist item, EventAdapter.EventViewHolder holder) {
        // For example, with selectedEvent at 5 and endClip at 2, low is 2 and high is 5: rows 2 to
        // 5 get the centre and top marks, row 2 the left edge and row 5 the right edge.
        int index = events.indexOf(item);
        int start = selectedEvent == null ? -1 : events.indexOf(selectedEvent);
        // While one end is unset its index is -1, so low is -1 and no row shows range marks.
        int end = endClip == null ? -1 : events.indexOf(endClip);
        int low = Math.min(start, end);
        int high = Math.max(start, end);
        boolean inRange = cardIndex == CLIP_TAG && low >= 0 && index >= low && index <= high;
        holder.clipSelectionCenter.setVisibility(inRange ? View.VISIBLE : View.GONE);
        holder.clipSelectionTop.setVisibility(inRange ? View.VISIBLE : View.GONE);
        holder.clipSelectionLeft.setVisibility(inRange && index == low ? View.VISIBLE : View.GONE);
        holder.clipSelectionRight.setVisibility(inRange && index == high ? View.VISIBLE : View.GONE);
        // The clip edge marks on the current row appear only in the clip step, while the middle
        // marker below shows in every step.
        holder.eventItemMarkClipLeft.setVisibility(cardIndex == CLIP_TAG && index == currentIndex ? View.VISIBLE : View.GONE);
        holder.eventItemMarkClipRight.setVisibility(cardIndex == CLIP_TAG && index == currentIndex ? View.VISIBLE : View.GONE);
        holder.midItemMarker.setVisibility(index == currentIndex ? View.VISIBLE : View.GONE);
    }

    /** Redraws the strip; with scroll the current event is brought to the centre. */
    public final void updateEventView(boolean scroll) {
        if (adapter != null) {
            // The whole strip is rebound, not only the changed rows.
            adapter.notifyDataSetChanged();
        }
        // The index is checked against both bounds, so the -1 of "none chosen" or a stale index
        // after a reload never reaches the scroll call.
        if (scroll && currentIndex >= 0 && currentIndex < events.size()) {
            eventList.smoothScrollToPosition(currentIndex);
        }
        // The position runnable is posted after the scroll request, so it runs once that request
        // is queued.
        handler.post(new ScrollPositionRunnable(this));
    }

    public final void updateEventView() {
        updateEventView(false);
    }

    public final void refreshThumbnails() {
        // Enters the clip step with clipMode 3; updateStepLayout then sets cardIndex again and
        // redraws the strip.
        cardIndex = CLIP_TAG;
        clipMode = 3;
        updateStepLayout(CLIP_TAG);
    }

    /** Scrolls to the event at index and shows its frames. */
    public final void animateInThumbnails(int index) {
        // -1 (no current event) leaves the flags untouched.
        if (index < 0) {
            return;
        }
        // The flag and width are fragment-wide, but only the row at index is redrawn here.
        viewMode |= 2;
        clipWidth = 8;
        if (adapter != null) {
            adapter.notifyItemChanged(index);
        }
    }

    public final void animateOutThumbnails(int index) {
        // Only bit 2 is cleared and the other flags stay, for example 3 becomes 1; the width goes
        // back to one thumbnail.
        viewMode &= ~2;
        clipWidth = 1;
        if (adapter != null && index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    /** Moves the strip to the event at index; with play it is also started. */
    public final void seekToEvent(int index, boolean play) {
        // Out-of-range indices, including any index on an empty list, change nothing.
        if (index < 0 || index >= events.size()) {
            return;
        }
        // The old position is kept in lastIndex before currentIndex moves.
        lastIndex = currentIndex;
        currentIndex = index;
        if (events.get(index).getTimestamp() != null) {
            showDate(events.get(index).getTimestamp());
        }
        // The list jumps to the row at once, and CenterScrollRunnable, posted to run afterwards,
        // centres it.
        eventList.scrollToPosition(index);
        handler.post(new CenterScrollRunnable(this));
        if (play) {
            try {
                // The event plays on the primary surface, and the live surface is passed as the
                // one to hide.
                startPlayback(events.get(index), primaryPlayer, secondaryPlayer, 0L, true, true, false);
            } catch (LoadException ignored) {
            }
        }
        updateEventView(false);
    }

    /** Plays the next event once the current one has stopped. */
    public final void skipToAdjacentEvent() {
        // Without a valid current event there is nothing to continue from.
        if (currentIndex < 0 || currentIndex >= events.size()) {
            return;
        }
        playlistHolder.playNext(events.get(currentIndex));
    }

    /** True when the clip from the selection to index would pass the memory quota. */
    public final boolean exceedsQuota(int index) {
        WatchCameraActivity activity = (WatchCameraActivity) getActivity();
        // Without quota settings, a selection or a valid index there is no limit, and false is
        // returned.
        if (activity == null || !(activity.streamInfo instanceof SyncSettings) || selectedEvent == null || index < 0) {
            return false;
        }
        SyncSettings quota = (SyncSettings) activity.streamInfo;
        // A missing or non-positive syncInterval also means no limit.
        if (quota.syncInterval == null || quota.syncInterval <= 0L) {
            return false;
        }
        int start = events.indexOf(selectedEvent);
        long length = 0L;
        // The range is inclusive at both ends and capped at the list size; an unfound start of -1
        // is skipped by the check below.
        for (int i = Math.min(start, index); i <= Math.max(start, index) && i < events.size(); i++) {
            if (i >= 0) {
                length += clipLength(events.get(i));
            }
        }
        // For example, lengths of 10000, 20000 and 15000 ms sum to 45000; with refreshInterval
        // 30000 and syncInterval 60000, 75000 > 60000 gives true.
        return (quota.refreshInterval == null ? 0L : quota.refreshInterval) + length > quota.syncInterval;
    }

    /** An event's clip length (ms), from its end to its time (its duration field carries the time). */
    private static long clipLength(Playlist event) {
        // A missing end or timestamp counts as 0 ms. For example, end 130000 and timestamp 100000
        // give 30000.
        return event.endTime == null || event.timestamp == null ? 0L : event.endTime - event.timestamp;
    }

    /** Shows the views of the given step of the card flow. */
    public final void updateStepLayout(int step) {
        cardIndex = step;
        // The selection panel shows only in the clip step.
        rootView.findViewById(R.id.clip_selection_panel).setVisibility(step == CLIP_TAG ? View.VISIBLE : View.GONE);
        // Save appears once a first event is chosen and the other end differs from it, which
        // includes an unset endClip.
        rootView.findViewById(R.id.clip_save_button).setVisibility(step == CLIP_TAG && selectedEvent != null && selectedEvent != endClip ? View.VISIBLE : View.GONE);
        // The bottom bar stays up in any step above 0 and while an event plays.
        bottomBar.setVisibility(step > 0 || eventMode ? View.VISIBLE : View.GONE);
        updateEventView(false);
    }

    /** Leaves clip selection; with save the marked events become a new memory. */
    public final void endClipSelection(boolean save) {
        // Without a selection nothing is saved, but the state below is reset either way.
        if (save && selectedEvent != null) {
            WatchCameraActivity activity = (WatchCameraActivity) getActivity();
            int start = events.indexOf(selectedEvent);
            // An unset endClip makes the range the single selected event.
            int end = events.indexOf(endClip == null ? selectedEvent : endClip);
            ArrayList<Long> ids = new ArrayList<>();
            long length = 0L;
            Long oldest = null;
            // The loop stops at the first index outside the list, so a range is never read past
            // either end.
            for (int i = Math.min(start, end); i <= Math.max(start, end) && i >= 0 && i < events.size(); i++) {
                Playlist event = events.get(i);
                ids.add(event.getId());
                length += clipLength(event);
                // Keeps the smallest timestamp; for example timestamps 300, 200 and 100 leave
                // oldest at 100.
                if (oldest == null || (event.getTimestamp() != null && event.getTimestamp() < oldest)) {
                    oldest = event.getTimestamp();
                }
            }
            Episode memory = new Episode();
            memory.rating = activity.currentResource.id;
            // The memory gets the event ids, their summed length and the oldest time, or the
            // present time when none was found.
            ReactionHelper.CreateMemoryTask task = new ReactionHelper.CreateMemoryTask(activity, memory, ids, length, oldest == null ? System.currentTimeMillis() : oldest);
            activity.addTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Both ends and the mode are cleared and the flow returns to step 0, which also redraws
        // the strip.
        selectedEvent = null;
        endClip = null;
        clipMode = 0;
        updateStepLayout(0);
    }

    public final void hideTutorial(int mode) throws LoadException {
        // The returned activity is unused; a LoadException from this call ends the method before
        // the tutorial is marked done.
        getWatchCameraActivity();
        InvidyoApplication.setTutorialDone(Boolean.TRUE);
        rootView.findViewById(R.id.tutorial_panel).setVisibility(View.GONE);
        // Only mode 1 reloads the day after hiding.
        if (mode == 1) {
            startDayLoad(false, false);
        }
    }

    /** Closes the trial onboarding panel and brings the menu and toolbar back. */
    public final void hideOnboarding(boolean failed) {
        rootView.findViewById(R.id.onboarding_panel).setVisibility(View.GONE);
        WatchCameraActivity activity = (WatchCameraActivity) getActivity();
        if (activity != null) {
            activity.showBottomMenu();
            activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            // ProductQueryTask passes true when the products could not be loaded, so that case
            // logs no close event.
            if (!failed) {
                activity.trackEvent("TrySubscriptionViewClosed", null);
            }
        }
    }

    /** Opens the sleep tracker panel. */
    public final void showSleepPanel() {
        panelsHidden = false;
        rootView.findViewById(R.id.sleep_tracker_panel).setVisibility(View.VISIBLE);
        activeSleepPanel.setVisibility(View.VISIBLE);
    }

    /** Reloads the sleep tracker state of the current camera. */
    public final void startBackgroundLoad() {
        try {
            WatchCameraActivity activity = getWatchCameraActivity();
            SleepTracker.SleepStateLoader loader = new SleepTracker.SleepStateLoader(activity, this);
            activity.addTask(loader);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (LoadException ignored) {
        }
    }

    /** Marks the sleep filter as set once a sleep log was saved, so sleep cards show again. */
    public final void updateFilterPanelState() {
        ArrayList<CryInsightCard.EventType> hidden = InvidyoApplication.getHiddenEventTypes();
        // The non-short-circuit | runs both removals, so AUTO_SLEEP is unhidden even when SLEEP
        // was removed too; with || it would stay hidden.
        if (hidden.remove(CryInsightCard.EventType.SLEEP) | hidden.remove(CryInsightCard.EventType.AUTO_SLEEP)) {
            InvidyoApplication.setHiddenEventTypes(hidden);
            // refresh true forces the strip to reload even though it has events.
            startDayLoad(false, true);
        }
    }

    public final void postCameraStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The live start runs later on the fragment's handler instead of in the caller.
                startPlayback();
            }
        });
    }

    public final void postCameraStop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // stopLiveView declares LoadException, so the posted runnable catches it
                    // there.
                    stopLiveView();
                } catch (LoadException ignored) {
                }
            }
        });
    }

    /** Shows the firmware banner when the camera reports an update, and hides it otherwise. */
    public final void updateFirmwareBanner() {
        WatchCameraActivity activity = (WatchCameraActivity) getActivity();
        // An update is shown only when the current camera carries firmwareInfo.
        boolean update = activity != null && activity.currentResource != null && activity.currentResource.firmwareInfo != null;
        controlPanel.setVisibility(update ? View.VISIBLE : View.GONE);
        // Resets the banner to its title-only state, undoing the button and close-text state that
        // FirmwareUpdateTask leaves.
        firmwareUpdateButton.setVisibility(View.GONE);
        firmwareCloseText.setVisibility(View.GONE);
        if (update) {
            titleText.setText(R.string.firmware_update_available);
        }
        // The click listener is set again as well, replacing the hide listener that
        // FirmwareUpdateTask installs.
        controlPanel.setOnClickListener(new FirmwareUpdateClickListener(this));
    }

    /** Reloads the day: the event strip from now and the glance cards. */
    public final void startDayLoad(boolean expand, boolean refresh) {
        if (InvidyoApplication.isTutorialDone()) {
            rootView.findViewById(R.id.tutorial_panel).setVisibility(View.GONE);
        }
        try {
            WatchCameraActivity activity = getWatchCameraActivity();
            // The strip is reloaded only on refresh or when it is empty, while the glance cards
            // below are reloaded on every call.
            if (refresh || events.isEmpty()) {
                // The count is read before clear, so the adapter is told exactly how many rows
                // went away.
                int count = events.size();
                events.clear();
                if (adapter != null) {
                    adapter.notifyItemRangeRemoved(0, count);
                }
                // A null sinceTime asks for the newest page.
                EventsLoadTask eventsTask = new EventsLoadTask(null, refresh);
                activity.addTask(eventsTask);
                eventsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            RecentsLoadTask recentsTask = new RecentsLoadTask(expand);
            activity.addTask(recentsTask);
            recentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (LoadException ignored) {
        }
    }

    /** Loads the events around time and moves the strip there. */
    public final void loadSummary(long time, boolean play) {
        try {
            WatchCameraActivity activity = getWatchCameraActivity();
            // The task clears the strip before its own load, so the old events disappear right
            // away.
            CenterEventsTask task = new CenterEventsTask(time, play);
            activity.addTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (LoadException ignored) {
        }
    }

    /** Puts a fresh adapter on the strip. */
    public final void resetEventAdapter() {
        // The new adapter gets the same events list, and the strip returns to the current event
        // when there is one.
        adapter = new EventAdapter(this, events);
        eventList.setAdapter(adapter);
        if (currentIndex >= 0) {
            eventList.scrollToPosition(currentIndex);
        }
    }

    /** The event types whose filter is on (all are on until the user turns one off). */
    public final ArrayList<InvidyoApi.EventType> getEnabledFilters() {
        // Every preference defaults to true, so a filter the user never touched counts as on.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        ArrayList<InvidyoApi.EventType> filters = new ArrayList<>();
        if (prefs.getBoolean("motionFilter", true)) {
            filters.add(InvidyoApi.EventType.MOTION);
        }
        if (prefs.getBoolean("audioFilter", true)) {
            filters.add(InvidyoApi.EventType.AUDIO_PEAK);
        }
        if (prefs.getBoolean("faceFilter", true)) {
            filters.add(InvidyoApi.EventType.FACE);
        }
        if (prefs.getBoolean("cryFilter", true)) {
            filters.add(InvidyoApi.EventType.CRY);
        }
        // The cough filter exists only for cameras with scaled set, and is ignored for the rest.
        if (stream != null && stream.scaled && prefs.getBoolean("coughFilter", true)) {
            filters.add(InvidyoApi.EventType.COUGHING);
        }
        return filters;
    }

    public final boolean allEventsChecked() {
        // 5 or 4 is the number of filters that getEnabledFilters can return for this camera. For
        // example, a scaled camera with cough turned off gives 4, which is not 5, so the result is
        // false.
        return getEnabledFilters().size() == (stream != null && stream.scaled ? 5 : 4);
    }

    /**
     * Builds the glance cards of the last 24 hours and wires their clip, hide and sensor views.
     */
    public final class ClipGestureHandler {
        public final LiveViewFragment liveViewFragment = LiveViewFragment.this;
        public final LiveViewFragment fragment = LiveViewFragment.this;

        /** Rebuilds the cards from recentCards; with expand the filter panel is opened. */
        public final void rebuild(boolean expand, boolean animate) {
            // A detached fragment or a layout without the card container builds nothing.
            WatchCameraActivity activity = (WatchCameraActivity) getActivity();
            if (activity == null || recentCardsContainer == null) {
                return;
            }
            // Old card views are removed first, so a rebuild never shows the same card twice.
            recentCardsContainer.removeAllViews();
            // The modal views are looked up on the activity once and shared by every card's video
            // listener.
            ConstraintLayout modal = activity.findViewById(R.id.modal_video_wrapper);
            ImageView modalSnapshot = activity.findViewById(R.id.modal_video_snapshot);
            ImageView modalPlaceholder = activity.findViewById(R.id.modal_video_placeholder);
            TextView modalTitle = activity.findViewById(R.id.modal_video_title);
            Button goToTime = activity.findViewById(R.id.modal_go_to_time_button);
            TextureView modalTexture = activity.findViewById(R.id.modal_playing_surface);
            PlayerControlView modalControl = activity.findViewById(R.id.modal_playbackControl);
            for (CryInsightCard card : recentCards) {
                // Inflated with the container for layout parameters but not attached; it is added
                // at the end of the loop.
                ConstraintLayout item = (ConstraintLayout) getLayoutInflater().inflate(R.layout.recent_activity_card, recentCardsContainer, false);
                TextView text = item.findViewById(R.id.activity_text);
                text.setText(cardTitle(card.type));
                View video = item.findViewById(R.id.activity_video_button);
                switch (card.type) {
                    case CRY:
                        item.setOnLongClickListener(new CryEventLongClickListener(this));
                        video.setOnClickListener(new CryVideoClickListener(this, modal, modalSnapshot, modalPlaceholder, modalTitle, item, goToTime, card, modalTexture, modalControl));
                        break;
                    case CRY_INSIGHT:
                        item.setOnLongClickListener(new CryEventLongClickListener(this));
                        // The first baby's label names the card, or the your_baby string when none
                        // was loaded.
                        card.render(babies != null && babies.size() > 0 ? ((VideoQuality) babies.get(0)).label : getString(R.string.your_baby), item, (LinearLayout) item.findViewById(R.id.activity_details), (RelativeLayout) item.findViewById(R.id.activity_more_button), LiveViewFragment.this);
                        break;
                    case COUGHING:
                        item.setOnLongClickListener(new CoughEventLongClickListener(this));
                        video.setOnClickListener(new CoughVideoClickListener(this, modal, modalSnapshot, modalPlaceholder, modalTitle, item, goToTime, card, modalTexture, modalControl));
                        break;
                    case FACE:
                        item.setOnLongClickListener(new FaceEventLongClickListener(this));
                        video.setOnClickListener(new GlanceVideoClickListener(this, modal, modalSnapshot, modalPlaceholder, modalTitle, item, goToTime, card, modalTexture, modalControl));
                        break;
                    case SMILE:
                        item.setOnLongClickListener(new SmileEventLongClickListener(this));
                        video.setOnClickListener(new GlanceVideoClickListener(this, modal, modalSnapshot, modalPlaceholder, modalTitle, item, goToTime, card, modalTexture, modalControl));
                        break;
                    case MOTION_AUDIO:
                        item.setOnLongClickListener(new HideLatestLongClickListener(this));
                        video.setOnClickListener(new GlanceVideoClickListener(this, modal, modalSnapshot, modalPlaceholder, modalTitle, item, goToTime, card, modalTexture, modalControl));
                        break;
                    case SLEEP:
                    case AUTO_SLEEP:
                        item.setOnLongClickListener(new SleepEventLongClickListener(this));
                        break;
                    case TEMPERATURE_OUTSIDE_LIMITS:
                    case HUMIDITY_OUTSIDE_LIMITS:
                        // A tap opens the sensor's page; its swipes lead on to the others.
                        final boolean temperature = card.type == CryInsightCard.EventType.TEMPERATURE_OUTSIDE_LIMITS;
                        // A tap on a temperature card opens the sensor details, and a tap on a
                        // humidity card opens the sensor settings.
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (temperature) {
                                    activity.showSensorDetails(0, activity.currentResource);
                                } else {
                                    activity.showSensorSettings(0, activity.currentResource);
                                }
                            }
                        });
                        item.setOnLongClickListener(new HideSensorLongClickListener(this, card));
                        RelativeLayout graph = item.findViewById(R.id.activity_graph);
                        // The graph spans 24 hours ending at the card's time, or at now: 24 * 60 *
                        // 60 * 1000 = 86400000 ms, so an end of 90000000 gives a start of 3600000.
                        long end = card.timestamp == null ? System.currentTimeMillis() : card.timestamp;
                        // The graph is drawn from graph.post, which runs later than the card's
                        // addition to the container below.
                        graph.post(new SleepGraphRenderer(this, graph, end, end - 24L * 60L * 60L * 1000L, card));
                        break;
                    case MEMORY:
                        item.setOnLongClickListener(new HideMemoryLongClickListener(this));
                        break;
                    case SUMMARY:
                        item.setOnLongClickListener(new HideSummaryLongClickListener(this));
                        break;
                    default:
                        break;
                }
                // The video button shows only for the types that set its click listener above:
                // CRY, COUGHING, FACE, SMILE and MOTION_AUDIO.
                video.setVisibility(video.hasOnClickListeners() ? View.VISIBLE : View.GONE);
                recentCardsContainer.addView(item);
            }
            // The whole panel hides when there are no cards.
            rootView.findViewById(R.id.recent_information_panel).setVisibility(recentCards.isEmpty() ? View.GONE : View.VISIBLE);
            if (expand) {
                expandPanel(LiveViewFragment.this);
            }
        }
    }

    /** A glance card's title: the name of its kind of event. */
    public static int cardTitle(CryInsightCard.EventType type) {
        // Types without a case, MOTION_AUDIO among them, fall to the latest_activity title.
        switch (type) {
            case CRY:
                return R.string.cry;
            case CRY_INSIGHT:
                return R.string.cry_insights;
            case COUGHING:
                return R.string.coughing;
            case FACE:
                return R.string.face;
            case SMILE:
                return R.string.smile;
            case TEMPERATURE_OUTSIDE_LIMITS:
                return R.string.temperature;
            case HUMIDITY_OUTSIDE_LIMITS:
                return R.string.humidity;
            case SLEEP:
            case AUTO_SLEEP:
                return R.string.menu_sleep;
            case MEMORY:
                return R.string.Memories;
            case SUMMARY:
                return R.string.menu_summary;
            case DISCONNECT:
                return R.string.offline;
            default:
                return R.string.latest_activity;
        }
    }

    /**
     * Loads a page of events: older than sinceTime, or the newest when sinceTime is null.
     */
    public final class EventsLoadTask extends BaseAsyncTask<String, Void, String> {
        public final LiveViewFragment fragment = LiveViewFragment.this;
        public final LiveViewFragment owner = LiveViewFragment.this;
        public final Long sinceTime;
        /**
         * Passed on to LoadDataRunnable once the page has been handled.
         */
        public final boolean refresh;
        /**
         * Written in doInBackground and read in onPostExecute; it stays null when the request
         * fails.
         */
        public ArrayList<Playlist> loaded;

        public EventsLoadTask(Long sinceTime, boolean refresh) {
            this.sinceTime = sinceTime;
            this.refresh = refresh;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Set before the background work starts, so a scroll during the request cannot start a
            // second page.
            loadingFlag.set(true);
            handler.post(new ShowEmptyRunnable(this));
        }

        @Override
        public final String doInBackground(String... params) {
            try {
                WatchCameraActivity activity = getWatchCameraActivity();
                // One page of PAGE_SIZE (20) events for the camera's category, of the enabled
                // filter types only, and older than sinceTime when that is set.
                loaded = InvidyoApi.getEventList(false, sinceTime, stream == null ? null : stream.category, PAGE_SIZE, getEnabledFilters(), activity);
                return "success";
            } catch (LoadException e) {
                // On failure loaded stays null, and onPostExecute treats it like an empty page.
                return null;
            }
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingFlag.set(false);
            loadingAnimation.setVisibility(View.GONE);
            leftLoader.setVisibility(View.GONE);
            if (loaded != null && !loaded.isEmpty()) {
                // The list runs newest first, so an older page goes to the end.
                events.addAll(loaded);
                // The adapter is notified of exactly the rows just added.
                handler.post(new ItemsInsertedNotifier(this, loaded));
                // The first page that brings events selects the newest one when nothing was
                // selected.
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
            } else if (events.isEmpty() || sinceTime != null) {
                // No events, or no older ones: the strip ends with the promo row.
                Playlist promo = new Playlist();
                // loaded true on the promo row makes loadForward refuse further pages.
                promo.loaded = true;
                events.add(promo);
                handler.post(new NotifyInsertRunnable(this));
            }
            // The face filter being on decides whether ShowViewRunnable is posted.
            if (getEnabledFilters().contains(InvidyoApi.EventType.FACE)) {
                handler.post(new ShowViewRunnable(this));
            }
            // Clearing and re-adding leaves exactly these two scroll listeners after each page,
            // instead of adding more every time.
            eventList.clearOnScrollListeners();
            eventList.addOnScrollListener(new ScrollStateListener(this));
            EndlessScrollListener older = ((CenterLayoutManager) eventList.getLayoutManager()).scrollFlags;
            // forwardEnabled is set to true exactly when this page brought nothing or failed.
            older.forwardEnabled = loaded == null || loaded.isEmpty();
            eventList.addOnScrollListener(older);
            handler.post(new LoadDataRunnable(this, refresh));
            try {
                // The task takes itself off the activity's list when done; a LoadException here is
                // ignored.
                getInvidyoActivity().removeTask(this);
            } catch (LoadException ignored) {
            }
        }
    }

    /** Loads the page of events older than the strip's last one when the strip nears its end. */
    public final class EventScrollListener extends EndlessScrollListener {
        public EventScrollListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public final boolean loadForward() {
            // Refuses while a page is loading, when the list is empty, or when the last row is the
            // promo row.
            if (loadingFlag.get() || events.isEmpty() || events.get(events.size() - 1).loaded) {
                return false;
            }
            try {
                // The last row's timestamp is the oldest shown, so it becomes the bound for the
                // next older page.
                EventsLoadTask task = new EventsLoadTask(events.get(events.size() - 1).timestamp, false);
                getWatchCameraActivity().addTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            } catch (LoadException e) {
                return false;
            }
        }

        @Override
        public final boolean loadBackward() {
            // Newer events are not paged here; they come back through startDayLoad.
            return false;
        }
    }

    /** Replaces the strip with the events up to time and centres the newest of them. */
    public final class CenterEventsTask extends BaseAsyncTask<String, Void, String> {
        public final LiveViewFragment fragment = LiveViewFragment.this;
        public final LiveViewFragment outer = LiveViewFragment.this;
        public final long time;
        public final boolean play;
        public ArrayList<Playlist> loaded;

        public CenterEventsTask(long time, boolean play) {
            this.time = time;
            this.play = play;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // The strip is emptied before the request, with the old count kept for the removal
            // notice.
            int count = events.size();
            events.clear();
            handler.post(new NotifyItemsRemovedRunnable(this, count));
        }

        @Override
        public final String doInBackground(String... params) {
            try {
                // time is passed in the same slot as EventsLoadTask's sinceTime.
                loaded = InvidyoApi.getEventList(false, time, stream == null ? null : stream.category, PAGE_SIZE, getEnabledFilters(), getWatchCameraActivity());
                return "success";
            } catch (LoadException e) {
                return null;
            }
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingAnimation.setVisibility(View.GONE);
            if (loaded != null && !loaded.isEmpty()) {
                events.addAll(loaded);
                handler.post(new NotifyInsertedRunnable(this));
                // The newest loaded event becomes current, and seekToEvent(0, play) shows its
                // date, centres it and plays it when play is set.
                currentIndex = 0;
                handler.post(new ShowControlsRunnable(this));
                seekToEvent(0, play);
            } else {
                // With nothing found the strip shows only the promo row, which also stops older
                // paging.
                Playlist promo = new Playlist();
                promo.loaded = true;
                events.add(promo);
                handler.post(new NotifyLastItemInsertedRunnable(this));
            }
            try {
                getInvidyoActivity().removeTask(this);
            } catch (LoadException ignored) {
            }
        }
    }

    /** Loads the glance cards of the last 24 hours, leaving out the hidden types. */
    public final class RecentsLoadTask extends BaseAsyncTask<String, Void, String> {
        public final LiveViewFragment fragment = LiveViewFragment.this;
        public final boolean expandOnLoad;
        public ArrayList loaded;

        public RecentsLoadTask(boolean expandOnLoad) {
            this.expandOnLoad = expandOnLoad;
        }

        @Override
        public final String doInBackground(String... params) {
            try {
                // All card types except the hidden ones are requested; for example, with SLEEP and
                // AUTO_SLEEP hidden, every other type is asked for.
                ArrayList<CryInsightCard.EventType> hidden = InvidyoApplication.getHiddenEventTypes();
                ArrayList<CryInsightCard.EventType> types = new ArrayList<>();
                for (CryInsightCard.EventType type : CryInsightCard.EventType.values()) {
                    if (!hidden.contains(type)) {
                        types.add(type);
                    }
                }
                // The request carries the current time, the device's time-zone id and its locale.
                loaded = InvidyoApi.getRecentActivity(stream == null ? null : stream.category, types, System.currentTimeMillis(), TimeZone.getDefault().getID(), Locale.getDefault().toString(), getWatchCameraActivity());
                // The baby's name is asked for only when a cry insight card is there to name it.
                if (loaded != null) {
                    // Stops at the first CRY_INSIGHT card, so the children are fetched at most
                    // once per load.
                    for (Object card : loaded) {
                        if (((CryInsightCard) card).type == CryInsightCard.EventType.CRY_INSIGHT) {
                            babies = InvidyoApi.getDomainChildren(getWatchCameraActivity());
                            break;
                        }
                    }
                }
                return "success";
            } catch (LoadException e) {
                return null;
            }
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed load leaves the cards that were already shown.
            if (loaded != null) {
                recentCards.clear();
                recentCards.addAll(loaded);
                clipHandler.rebuild(expandOnLoad, false);
            }
            View toggle = rootView.findViewById(R.id.expand_title_event_filters);
            if (toggle != null) {
                // The toggle listener is bound again on each load, so it always holds the latest
                // task.
                toggle.setOnClickListener(new ToggleClickListener(this));
            }
            try {
                getInvidyoActivity().removeTask(this);
            } catch (LoadException ignored) {
            }
        }
    }

    /** Refreshes the camera entry and, for an offline camera, switches to the offline state. */
    public static final class CameraSetupTask extends BaseAsyncTask<String, Void, String> {
        public final Long sinceTime;
        public final LiveViewFragment fragment;
        public final boolean refresh;
        public Settings camera;

        public CameraSetupTask(Long sinceTime, LiveViewFragment fragment, boolean refresh) {
            this.sinceTime = sinceTime;
            this.fragment = fragment;
            this.refresh = refresh;
        }

        @Override
        public final String doInBackground(String... params) {
            WatchCameraActivity activity = (WatchCameraActivity) fragment.getActivity();
            // A detached fragment or a missing current camera ends the work with no result.
            if (activity == null || activity.currentResource == null) {
                return null;
            }
            // The refresh flag is passed to loadCameras; a null list leaves camera unset.
            List<Settings> cameras = CameraRepository.loadCameras(refresh, activity);
            if (cameras != null) {
                // The entry is matched by id; with several matches the last one wins, since the
                // loop does not break.
                for (Settings s : cameras) {
                    if (s.id != null && s.id.equals(activity.currentResource.id)) {
                        camera = s;
                    }
                }
            }
            return camera == null ? null : "success";
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            WatchCameraActivity activity = (WatchCameraActivity) fragment.getActivity();
            // When the fragment has lost its activity, nothing is updated.
            if (activity == null) {
                return;
            }
            if (camera != null) {
                // The fresh entry replaces both the activity's and the fragment's copy before the
                // overlay is rechecked.
                activity.currentResource = camera;
                fragment.stream = camera;
                fragment.updateVideoOverlay();
            }
            activity.removeTask(this);
        }
    }

    /** Polls the lullaby state of the camera and tints the lullaby button while one plays. */
    public final class GlanceOwner extends BaseAsyncTask<String, Void, String> {
        public final LiveViewFragment fragment = LiveViewFragment.this;

        public final void start() {
            // Runs on the thread pool without being added to the activity's task list.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public final String doInBackground(String... params) {
            try {
                String[] state = InvidyoApi.getLullabyState(stream == null ? null : stream.category, getWatchCameraActivity());
                // Only the first element of the state is used, and an empty or missing array gives
                // null.
                return state != null && state.length > 0 ? state[0] : null;
            } catch (LoadException e) {
                return null;
            }
        }

        @Override
        public final void onPostExecute(String state) {
            super.onPostExecute(state);
            // Playing means "true" in any case (parseBoolean) or "playing" in any case; null
            // counts as stopped.
            new GlanceHolder(state != null && (Boolean.parseBoolean(state) || "playing".equalsIgnoreCase(state))).run();
        }

        public final class GlanceHolder implements Runnable {
            public final GlanceOwner owner = GlanceOwner.this;
            public final boolean playing;

            public GlanceHolder(boolean playing) {
                this.playing = playing;
            }

            @Override
            public void run() {
                // A view without the lullaby button leaves everything unchanged.
                if (lullabyButton == null) {
                    return;
                }
                ((TextView) rootView.findViewById(R.id.lullaby_state_text)).setText(playing ? R.string.lullaby_playing : R.string.lullaby_stopped);
                if (playing) {
                    // A playing lullaby takes the highlight colour, and anything else resets it.
                    new WatchLineColorUpdater(this).run();
                } else {
                    new GlanceColorResetTask(this).run();
                }
            }
        }
    }

    /** Starts a firmware update of the current camera. */
    public final class FirmwareUpdater {
        public final LiveViewFragment fragment = LiveViewFragment.this;

        public final void start(String firmwareInfo, boolean show) {
            // show turns on the loading animation, which FirmwareUpdateTask.onPostExecute hides
            // again.
            if (show) {
                loadingAnimation.setVisibility(View.VISIBLE);
            }
            FirmwareUpdateTask task = new FirmwareUpdateTask(firmwareInfo);
            ((BaseActivity) getActivity()).addTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Sends the firmware update request and shows the answer in the update panel. */
    public final class FirmwareUpdateTask extends BaseAsyncTask<String, Void, String> {
        /**
         * The panel is captured when the task is built, and onPostExecute later binds its hide
         * listener to it.
         */
        public final View updatePanel = controlPanel;
        public final String firmwareInfo;

        public FirmwareUpdateTask(String firmwareInfo) {
            this.firmwareInfo = firmwareInfo;
        }

        @Override
        public final String doInBackground(String... params) {
            try {
                WatchCameraActivity activity = getWatchCameraActivity();
                // Sends the firmware_update action for the camera's category as serial, with
                // firmwareInfo or an empty string as the value.
                return HttpHelper.sendPost(activity, "https://service.example/vms/mobile/camerarequest", null, null, "serial", stream.category, "action", "firmware_update", "value", firmwareInfo == null ? "" : firmwareInfo);
            } catch (LoadException e) {
                return null;
            }
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingAnimation.setVisibility(View.GONE);
            // Any non-null answer counts as started, and null, which is also what a LoadException
            // returns, counts as failed.
            titleText.setText(result != null ? R.string.firmware_update_started : R.string.firmware_update_failed);
            firmwareUpdateButton.setVisibility(View.GONE);
            firmwareCloseText.setVisibility(View.VISIBLE);
            // After the answer the banner only closes; updateFirmwareBanner later restores the
            // update listener.
            firmwareCloseText.setOnClickListener(new HideViewClickListener(this));
            updatePanel.setOnClickListener(new HideRowClickListener(this));
            ((BaseActivity) getActivity()).removeTask(this);
        }
    }

    /** Loads the subscription products for the trial onboarding panel. */
    public final class ProductQueryTask extends BaseAsyncTask<String, Void, String> {
        public final LiveViewFragment owner = LiveViewFragment.this;
        public final LiveViewFragment fragment = LiveViewFragment.this;
        public final boolean showTrial;
        public final View subscribeButton;
        public final ArrayList<Subscription> products = new ArrayList<>();
        public final ArrayList<Settings> alternateProducts = new ArrayList<>();

        public ProductQueryTask(boolean showTrial) {
            this.showTrial = showTrial;
            // The button is looked up when the task is built, on the caller's thread, not in the
            // background.
            this.subscribeButton = rootView.findViewById(R.id.purchase_onboarding_subscription);
        }

        @Override
        public final String doInBackground(String... params) {
            try {
                WatchCameraActivity activity = getWatchCameraActivity();
                // A null product list adds nothing, and the task then reports failure below.
                ArrayList all = InvidyoApi.getAndroidProducts(activity);
                if (all != null) {
                    products.addAll(all);
                }
                // The camera list is read under WatchCameraActivity.LOCK, the monitor shared with
                // other code that uses this list.
                synchronized (WatchCameraActivity.LOCK) {
                    if (activity.resources != null) {
                        for (Settings camera : activity.resources) {
                            // Only cameras that are neither paused nor stalled go into the
                            // alternate list.
                            if (!camera.paused && !camera.stalled) {
                                alternateProducts.add(camera);
                            }
                        }
                    }
                }
                // No products gives null, which makes onPostExecute close the onboarding panel.
                return products.isEmpty() ? null : "success";
            } catch (LoadException e) {
                return null;
            }
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            ((BaseActivity) getActivity()).removeTask(this);
            // A failed query or a missing billing client closes the onboarding panel as a failure,
            // so no close event is logged.
            if (result == null || InvidyoApplication.billingClient == null) {
                hideOnboarding(true);
                return;
            }
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (Subscription product : products) {
                // Each product is queried by its note as the product id, as a "subs" subscription.
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product.note).setProductType("subs").build());
            }
            QueryProductDetailsParams query = QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.copyOf(productList)).build();
            // Product details arrive later in SubscriptionFallbackListener, together with the two
            // lists gathered in the background.
            InvidyoApplication.billingClient.queryProductDetailsAsync(query, new SubscriptionFallbackListener(this, products, alternateProducts));
        }
    }

    /** Asks for a Play review at most once every 90 days. */
    public final class ReviewFlow {
        public final LiveViewFragment fragment = LiveViewFragment.this;

        public final void start() {
            // With no stored time the default 0 makes the first check pass.
            long last = getActivity().getPreferences(android.content.Context.MODE_PRIVATE).getLong("lastReviewTimestamp", 0L);
            // 90 * 24 * 60 * 60 * 1000 = 7776000000 ms, which is past the int range; the L
            // suffixes keep the product in long arithmetic.
            if (System.currentTimeMillis() - last < 90L * 24L * 60L * 60L * 1000L) {
                return;
            }
            final ReviewManager manager = ReviewManagerFactory.create(getActivity());
            manager.requestReviewFlow().addOnCompleteListener(task -> {
                // The activity may be gone by the time the request completes, so the flow is
                // started only while it is still there.
                if (task.isSuccessful() && getActivity() != null) {
                    ReviewInfo info = task.getResult();
                    // This code writes no new lastReviewTimestamp; ReviewCompleteListener gets
                    // control when the flow ends.
                    manager.launchReviewFlow(getActivity(), info).addOnCompleteListener(new ReviewCompleteListener(this));
                }
            });
        }
    }

    /** Shows the snapshots of a sleep card one after another, one per second. */
    public final class SlideshowRunnable implements Runnable {
        public List sleepSessions;
        public List<Tag> sleepSegments;
        public ImageView slideshowImage;
        public ProgressBar progressBar;
        public ImageView placeholderImage;
        public TextView statusText;
        public int index = 0;
        public boolean expanded;

        public SlideshowRunnable(List sleepSessions, List<Tag> sleepSegments, ImageView slideshowImage, ProgressBar progressBar, ImageView placeholderImage, TextView statusText) {
            this.sleepSessions = sleepSessions;
            this.sleepSegments = sleepSegments;
            this.slideshowImage = slideshowImage;
            this.progressBar = progressBar;
            this.placeholderImage = placeholderImage;
            this.statusText = statusText;
        }

        @Override
        public void run() {
            // Stops for good (no repost) when expanded, when there are no segments, or when the
            // fragment is no longer added.
            if (expanded || sleepSegments == null || sleepSegments.isEmpty() || !isAdded()) {
                return;
            }
            // Wraps to the first snapshot, so the slideshow loops.
            if (index >= sleepSegments.size()) {
                index = 0;
            }
            placeholderImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(sleepSegments.size());
            // Progress is shown as one-based: index 2 of 5 segments shows 3 of 5.
            progressBar.setProgress(index + 1);
            ((BaseActivity) getActivity()).sessionHelper.loadImage("https://camera-service.example/vms/" + sleepSegments.get(index).label, slideshowImage, null, true);
            // The segment's label is appended to the camera service's base path to form the image
            // address.
            index++;
            // Reposts itself every 1000 ms until the check at the top stops it, or until
            // onDestroyView removes it when it is hideSleepTask.
            handler.postDelayed(this, 1000L);
        }
    }
}
