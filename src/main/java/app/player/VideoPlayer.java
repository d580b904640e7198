/*
 * Plays one source while the live, recording and background audio players sit in static fields
 * shared by all instances, so a newer VideoPlayer takes over an older one's players. start
 * branches on isLive: live sources go through setupPlayer and loadSource to playLive on the ijk
 * player, recordings through playRecording on ExoPlayer; each stream request runs on a new thread
 * and its result is posted to the main-looper handler. The static instance field marks which
 * VideoPlayer owns the live player, and the stop, pause and release paths touch it only as owner.
 * release sets destroyed so late results are dropped; start clears it.
 */
package app.player;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerControlView;

import app.api.InvidyoApi;
import app.api.LoadException;
import app.model.MediaSource;
import app.model.Settings;
import app.ui.LiveViewFragment;
import app.ui.PlayerFragment;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import tr.com.obbetec.invidyo.player.StartStreamService;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one source on a surface. Live camera streams (type "s") go through the ijk player and are
 * watched by PlayerMonitorTask; recordings go through media3 ExoPlayer. The stream URL comes from
 * InvidyoApi.startStreaming, which is called off the UI thread.
 */
public class VideoPlayer {

    /** The live stream player. */
    public static IjkMediaPlayer player;
    /** The audio-only player used for background listening; stopped by StopStreamService. */
    public static MediaPlayer mediaPlayer;
    /** The recording player. */
    public static ExoPlayer exoPlayer;
    /**
     * Created anew by each playRecording and written by its listener; release sets it to null
     * unless keepState is given, reset nulls it and resetState sets it back to idle.
     */
    public static PlayerState playerState;
    /**
     * The most recently created surface of any VideoPlayer; surfaceDestroyed clears it only when
     * the destroyed holder is this one, so one player's teardown does not wipe another's.
     */
    public static SurfaceHolder surfaceHolder;
    /** The live stream's surface: the live view draws on a SurfaceView (ZoomableVideoView). */
    public static SurfaceHolder textureHolder;
    /**
     * Owner of the static live player, set by start and playLive and cleared by release and reset;
     * the instance == this checks keep an older VideoPlayer from stopping or releasing a player a
     * newer one started.
     */
    public static VideoPlayer instance;
    /**
     * Set by start and cleared by release; the static prepare and refresh act on it.
     */
    public static VideoPlayer current;
    /**
     * Set by release and cleared by start; playRecording and playLive return early when it is set,
     * because a stream request may finish after the player was released.
     */
    public static boolean destroyed;
    public static boolean released;
    public static boolean skipRestart;
    /**
     * Read by refresh, which restarts the live monitor only while it is false.
     */
    public static boolean stopped;
    /**
     * Read by playLive, which does not start the stream while it is set.
     */
    public static boolean stopRequested;

    public final PlayerFragment fragment;
    public final WatchCameraActivity activity;
    public MediaSource source;
    public final SurfaceView surfaceView;
    public final TextureView textureView;
    public final PlayerControlView controlView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted one second after the live player is prepared or resumed, and removed before any
     * pause, stop or release so it does not act on a stopped player.
     */
    public final Runnable playerMonitor = new PlayerMonitorTask(this);
    /**
     * Posted 100 ms after a recording is set up on a LiveViewFragment, and removed by pause,
     * stopPlayback and release.
     */
    public final Runnable playbackCheck = new PlaybackCheckTask(this);
    public ImageView thumbnail;
    public View loadingView;
    public MediaSource currentEvent;
    public MediaSource currentEpisode;
    /**
     * playLive replaces this with the stream the server returned, and playBackgroundAudio takes
     * its URL from there.
     */
    public MediaSource currentMedia;
    /**
     * Set by loadSource from the stream URL; it decides whether a live error shows the connection
     * snackbar.
     */
    public boolean isLocal;
    public boolean suppressed;
    /**
     * Applied to each new player when it is built, and changed by applyMute.
     */
    public boolean muted;
    /** Start position in ms within the recording; null starts at the beginning. */
    public Long startTime;
    /** True starts playback as soon as the source is ready. */
    public boolean timestamp;
    public final boolean loop;
    /**
     * Set by pause from the recording's current position and by restartPlayback.
     */
    public long resumePosition;
    public int stallCount;
    public Float lastFps;
    public Long lastReconnect;
    public Long lastSwitchCheck;

    /**
     * Tracks the recording player's state with the media3 state numbers (1 idle, 2 buffering, 3
     * ready, 4 ended).
     */
    public static final class PlayerState {
        public int state = Player.STATE_IDLE;
        public boolean playWhenReady;

        /**
         * Reports the last playWhenReady value the listener saw, independent of state.
         */
        public boolean isReady() {
            return playWhenReady;
        }

        public int getState() {
            return state;
        }
    }

    public VideoPlayer(MediaSource source, SurfaceView surfaceView, Long startTime, PlayerFragment fragment, boolean timestamp, PlayerControlView controlView, TextureView textureView, boolean loop) {
        this.source = source;
        this.surfaceView = surfaceView;
        this.startTime = startTime;
        this.fragment = fragment;
        this.timestamp = timestamp;
        this.controlView = controlView;
        this.textureView = textureView;
        this.loop = loop;
        // The fragment's activity must be a WatchCameraActivity, or this cast throws
        // ClassCastException.
        this.activity = (WatchCameraActivity) fragment.getActivity();
        // currentEvent, currentEpisode and currentMedia all start as the given source.
        this.currentEvent = source;
        this.currentEpisode = source;
        this.currentMedia = source;
        if (surfaceView != null) {
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    surfaceHolder = holder;
                    if (isLive()) {
                        // Only a live source records the holder as textureHolder.
                        textureHolder = holder;
                    }
                    // A recreated surface is handed back to the live player only when this
                    // VideoPlayer owns it, so video keeps drawing once the surface returns.
                    if (player != null && instance == VideoPlayer.this) {
                        player.setDisplay(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Each holder is cleared only if it is still this one, so a holder another
                    // VideoPlayer set in the meantime survives.
                    if (surfaceHolder == holder) {
                        surfaceHolder = null;
                    }
                    if (textureHolder == holder) {
                        textureHolder = null;
                    }
                }
            });
            // The surface may already exist when the callback is added, in which case
            // surfaceCreated is not called for it, so the holders are taken here.
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                surfaceHolder = surfaceView.getHolder();
                if (isLive()) {
                    textureHolder = surfaceHolder;
                }
            }
        }
    }

    /** True for a live camera stream, false for a recording. */
    private boolean isLive() {
        // Example: a MediaSource whose imageUrl is "s", or any Settings, plays live; a MediaSource
        // with any other imageUrl is a recording. A null source also counts as live, and the live
        // paths then fall back to the activity's current resource.
        return source == null || source instanceof Settings || "s".equals(source.getImageUrl());
    }

    public final void start() throws LoadException {
        // These reset the flags an earlier release set, so the results of this start are not
        // dropped as stale.
        instance = this;
        current = this;
        destroyed = false;
        released = false;
        stopped = false;
        if (isLive()) {
            setupPlayer(true, true);
        } else {
            // Screens that keep their own snapshot (memories, summary clips) give the player none.
            if (thumbnail != null) {
                handler.post(new LoadThumbnailTask(this));
            }
            // startStreaming is a network call, so it runs on its own thread and only its result
            // is posted back to the main looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final MediaSource stream = InvidyoApi.startStreaming(source, false, false, activity);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            playRecording(stream);
                        }
                    });
                }
            }).start();
        }
    }

    private void playRecording(MediaSource stream) {
        // Runs on the main thread after the request; if the player was released meanwhile or the
        // server gave no URL, nothing is shown and the call ends quietly.
        if (destroyed || stream == null || stream.sourceUrl == null || stream.sourceUrl.isEmpty()) {
            return;
        }
        // The recording player is static, so an earlier one, possibly built by another
        // VideoPlayer, is released before the new one replaces it.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        exoPlayer = new ExoPlayer.Builder(activity).build();
        playerState = new PlayerState();
        // The new player is kept in a local so the listener can tell its own events from those of
        // a player that has since replaced the static one.
        final ExoPlayer exo = exoPlayer;
        exo.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Events from a superseded player must not overwrite the new player's state.
                if (exo != exoPlayer) {
                    return;
                }
                playerState.state = state;
                if (state == Player.STATE_BUFFERING) {
                    // Each entry into buffering starts ShowViewTask and schedules its own reload;
                    // release clears every reload still pending.
                    new Thread(new ShowViewTask(VideoPlayer.this)).start();
                    // A recording still buffering after 10 s is attached again.
                    handler.postDelayed(new ReloadPlayerTask(VideoPlayer.this), 10000L);
                } else if (loadingView != null) {
                    // Any state other than buffering hides the loading view.
                    loadingView.setVisibility(View.GONE);
                }
                // The thumbnail stays until the recording is ready to show frames.
                if (state == Player.STATE_READY && thumbnail != null) {
                    thumbnail.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                playerState.playWhenReady = playWhenReady;
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // The live view's isPlaybackActive mirrors whether the recording is actually
                // playing.
                if (fragment instanceof LiveViewFragment) {
                    ((LiveViewFragment) fragment).isPlaybackActive = isPlaying;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Any playback error schedules a retry one second later through
                // PostLayoutRetryTask.
                handler.postDelayed(new PostLayoutRetryTask(VideoPlayer.this), 1000L);
            }
        });
        // A SurfaceView takes precedence; the TextureView is used only when no SurfaceView was
        // given.
        if (surfaceView != null) {
            exo.setVideoSurfaceView(surfaceView);
        } else if (textureView != null) {
            exo.setVideoTextureView(textureView);
        }
        if (controlView != null) {
            controlView.setPlayer(exo);
        }
        // With loop the one item repeats; otherwise playback stops in STATE_ENDED.
        exo.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        // A mute chosen before the player existed takes effect here.
        exo.setVolume(muted ? 0f : 1f);
        exo.setMediaItem(MediaItem.fromUri(stream.sourceUrl));
        // prepare only starts loading; playWhenReady is not set at this point.
        exo.prepare();
        // The start position is applied once the surface has been laid out.
        handler.post(new PostLayoutTask(this));
        if (fragment instanceof LiveViewFragment) {
            handler.postDelayed(playbackCheck, 100L);
        }
        handler.post(new KeepScreenOnTask(this));
    }

    /**
     * Drops any live player. With visible the surface is shown, with start the live stream is
     * requested again on a background thread.
     */
    public final void setupPlayer(boolean visible, boolean start) throws LoadException {
        fragment.getHostActivity();
        handler.removeCallbacks(playerMonitor);
        // Only the owner tears down the live player; another VideoPlayer's stream is left running.
        if (player != null && instance == this) {
            try {
                // stop can throw in some player states; the exception is ignored so release still
                // runs.
                player.stop();
            } catch (Exception ignored) {
            }
            player.release();
            player = null;
        }
        if (surfaceView != null) {
            surfaceView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (start) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // tryLocal is false here, unlike restartPlayback; a null source falls back to
                    // the activity's current camera.
                    loadSource(VideoPlayer.this, source != null ? source : activity.currentResource, false);
                }
            }).start();
        }
    }

    /**
     * Asks the server for the stream of src and plays it on vp's surface. Must run off the UI
     * thread.
     */
    public static void loadSource(final VideoPlayer vp, MediaSource src, boolean tryLocal) {
        // A camera Settings without imageUrl is marked "s", the value isLive reads, and the mark
        // stays on that object.
        if (src != null && src.getImageUrl() == null && src instanceof Settings) {
            src.imageUrl = "s";
        }
        final MediaSource stream = InvidyoApi.startStreaming(src, true, tryLocal, vp.activity);
        // No stream or an empty URL shows the offline state on the main thread instead of starting
        // a player.
        if (stream == null || stream.sourceUrl == null || stream.sourceUrl.isEmpty()) {
            vp.handler.post(new ShowCameraOfflineTask(vp));
            return;
        }
        // isLocal is true for any URL not containing that host text.
        vp.isLocal = !stream.sourceUrl.contains("media.service.example");
        // The player must be built on the main thread, so only the result crosses over.
        vp.handler.post(new Runnable() {
            @Override
            public void run() {
                vp.playLive(stream);
            }
        });
    }

    private void playLive(MediaSource stream) {
        // The request may complete after the player was released, a stop was requested or the
        // fragment was detached; in each case the stream is not played.
        if (destroyed || stopRequested || !fragment.isAdded()) {
            return;
        }
        // Any existing live player is released whoever owns it, so the static field never holds a
        // player left running.
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignored) {
            }
            player.release();
        }
        final IjkMediaPlayer ijk = new IjkMediaPlayer();
        player = ijk;
        // The VideoPlayer that builds the player becomes its owner.
        instance = this;
        currentMedia = stream;
        ijk.setOnBufferingUpdateListener(new BufferingUpdateListener());
        ijk.setOnSeekCompleteListener(new SeekCompleteListener());
        ijk.setOnVideoSizeChangedListener(new VideoSizeChangedListener());
        ijk.setOnControlMessageListener(new ControlMessageListener());
        ijk.setOnMediaCodecSelectListener(new MediaCodecSelectListener());
        ijk.setOnNativeInvokeListener(new NativeInvokeListener());
        ijk.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (fragment instanceof LiveViewFragment) {
                    // The stream is had: the offline overlay of an earlier try goes.
                    ((LiveViewFragment) fragment).offlineOverlay.setVisibility(View.GONE);
                    ((LiveViewFragment) fragment).controlsLayout2.setVisibility(View.GONE);
                }
                // Mute is applied to the new player here, once it is prepared.
                ijk.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
                // Without timestamp the stream is prepared but waits for setPlaying to start it.
                if (timestamp) {
                    ijk.start();
                }
                handler.post(new KeepScreenOnTask(VideoPlayer.this));
                // Any monitor already pending is removed first, so only one runs, one second after
                // preparation.
                handler.removeCallbacks(playerMonitor);
                handler.postDelayed(playerMonitor, 1000L);
            }
        });
        ijk.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Only a stream on the local network shows the connection snackbar.
                if (isLocal) {
                    handler.post(new ShowConnectionSnackbarTask(VideoPlayer.this));
                }
                handler.post(new KeepScreenOnRetryTask(VideoPlayer.this));
                // The stream is requested again off the UI thread; returning true marks the error
                // as handled.
                new Thread(new ReloadStreamTask(VideoPlayer.this)).start();
                return true;
            }
        });
        // setDisplay and setDataSource can throw; any exception shows the camera as offline
        // instead of failing.
        try {
            if (surfaceView != null) {
                surfaceView.setVisibility(View.VISIBLE);
                ijk.setDisplay(surfaceView.getHolder());
            }
            ijk.setDataSource(stream.sourceUrl);
            // ShowViewTask runs while the stream prepares asynchronously.
            new Thread(new ShowViewTask(this)).start();
            ijk.prepareAsync();
        } catch (Exception e) {
            handler.post(new ShowCameraOfflineTask(this));
        }
    }

    /**
     * The same request as a live start, with tryLocal, so the server may answer with a stream on
     * the local network.
     */
    public final MediaSource findLocalStream(Settings resource, boolean adaptive, boolean tryLocal, WatchCameraActivity act) {
        // Unlike loadSource, the result goes back to the caller and nothing is played.
        return InvidyoApi.startStreaming(resource, adaptive, tryLocal, act);
    }

    /**
     * A live stream only stores the position and is requested again with tryLocal on a new thread;
     * a recording seeks to the position in ms and plays; with neither, only resumePosition
     * changes.
     */
    public final void restartPlayback(long position) {
        resumePosition = position;
        if (isLive()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A restart (stall, switch check) takes the camera's local stream if it has one.
                    loadSource(VideoPlayer.this, source != null ? source : activity.currentResource, true);
                }
            }).start();
        } else if (exoPlayer != null) {
            exoPlayer.seekTo(position);
            exoPlayer.setPlayWhenReady(true);
        }
    }

    public final void pause(boolean hasScreen, boolean release) throws LoadException {
        // Pending monitor and check tasks are removed first so neither acts on the paused player.
        handler.removeCallbacks(playerMonitor);
        handler.removeCallbacks(playbackCheck);
        if (isLive()) {
            // Only the owner pauses the live player; a failing pause is ignored.
            if (player != null && instance == this) {
                try {
                    player.pause();
                } catch (Exception ignored) {
                }
            }
            // The app left the foreground: the stream's audio plays on, unless the user turned that off (Account screen).
            if (hasScreen && !release && !InvidyoApplication.isForeground()
                    && PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance).getBoolean("playAudioInBackground", true)) {
                playBackgroundAudio();
            }
        } else if (exoPlayer != null) {
            // The recording's position is saved so restartPlayback can resume from it.
            resumePosition = exoPlayer.getCurrentPosition();
            exoPlayer.setPlayWhenReady(false);
        }
        if (release) {
            // With release the players are also freed; the server stream is stopped only when
            // hasScreen is set.
            release(hasScreen, false);
        }
        if (hasScreen) {
            fragment.getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** The stream's audio URL on mediaPlayer, with StartStreamService's notification holding it in the foreground. */
    private void playBackgroundAudio() {
        // Nothing starts without a URL, and a non-null mediaPlayer means background audio is
        // already set up, so this method does not build a second one.
        String url = currentMedia == null ? null : currentMedia.resolvePlayUrl();
        if (url == null || mediaPlayer != null) {
            return;
        }
        MediaPlayer audio = new MediaPlayer();
        try {
            audio.setDataSource(url);
        } catch (Exception e) {
            // A URL the MediaPlayer rejects frees it and returns before the foreground service
            // starts.
            audio.release();
            return;
        }
        // prepareAsync returns at once; playback begins in the prepared callback.
        audio.setOnPreparedListener(MediaPlayer::start);
        audio.prepareAsync();
        // Stored before preparation ends so a repeated pause does not build another player and
        // refresh can stop it.
        mediaPlayer = audio;
        // activity.currentResource must be set here, since its title and id are read for the
        // notification.
        Settings camera = activity.currentResource;
        ContextCompat.startForegroundService(activity, new Intent(activity, StartStreamService.class)
                .putExtra("camName", camera.title).putExtra("camId", camera.id));
    }

    /** Ends StartStreamService and so its notification. */
    private static void stopBackgroundService() {
        InvidyoApplication.instance.stopService(new Intent(InvidyoApplication.instance, StartStreamService.class));
    }

    public final void setPlaying(boolean playing) {
        // On play the monitor is rescheduled one second out; on pause it is removed before pausing
        // so it does not react to the pause.
        if (isLive()) {
            if (player != null) {
                if (playing) {
                    player.start();
                    handler.removeCallbacks(playerMonitor);
                    handler.postDelayed(playerMonitor, 1000L);
                } else {
                    handler.removeCallbacks(playerMonitor);
                    player.pause();
                }
            }
        } else if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(playing);
        }
    }

    public final void setPaused(boolean paused) {
        setPlaying(!paused);
    }

    public final void applyMute(boolean mute, boolean save) {
        // muted is stored even with no player yet, so the next player built picks it up.
        muted = mute;
        float volume = mute ? 0f : 1f;
        if (isLive()) {
            if (player != null) {
                player.setVolume(volume, volume);
            }
        } else if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
        }
        // With save the device's music stream is muted or unmuted too, which reaches beyond this
        // player.
        if (save) {
            ((AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        }
    }

    /** Hides the control view, and after 3 s (at once with now) the fragment's bottom controls. */
    public final void hideControls(boolean now, boolean keepControlView) {
        if (controlView != null && !keepControlView) {
            controlView.hide();
        }
        // The hider runs on the main handler after 3000 ms, or at once with now; a release before
        // then removes it.
        handler.postDelayed(new ViewHider(), now ? 0L : 3000L);
    }

    public final void setExpanded(boolean expanded, boolean animate) {
        if (surfaceView != null) {
            // A collapsed surface is made INVISIBLE, not GONE, so it keeps its place in the
            // layout.
            surfaceView.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
        }
        if (controlView != null) {
            if (expanded) {
                controlView.show();
            } else {
                controlView.hide();
            }
        }
    }

    public final void stopPlayback(boolean clearScreenFlag, boolean keepSource) throws LoadException {
        // Unlike release, the player objects are only stopped, not freed or cleared.
        handler.removeCallbacks(playerMonitor);
        handler.removeCallbacks(playbackCheck);
        if (isLive()) {
            if (player != null && instance == this) {
                try {
                    player.stop();
                } catch (Exception ignored) {
                }
            }
        } else if (exoPlayer != null) {
            exoPlayer.stop();
        }
        if (!keepSource) {
            // The source is captured before the thread starts, so a later change to source does
            // not change which stream the server is told to stop.
            final MediaSource stopped = source;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InvidyoApi.stopStreaming(stopped, activity);
                }
            }).start();
        }
        if (clearScreenFlag) {
            fragment.getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public final void release(boolean stopStream, boolean keepState) {
        // Nothing this player posted (monitor, reload, layout tasks) runs once it is released.
        handler.removeCallbacksAndMessages(null);
        if (isLive()) {
            // Only the owner stops and releases the live player.
            if (player != null && instance == this) {
                try {
                    player.stop();
                } catch (Exception ignored) {
                }
                player.release();
                player = null;
            }
        } else if (exoPlayer != null) {
            // The recording player is static and is released here whichever VideoPlayer built it.
            exoPlayer.release();
            exoPlayer = null;
            // keepState keeps playerState so its last state can still be read after the player is
            // gone.
            if (!keepState) {
                playerState = null;
            }
        }
        if (stopStream) {
            final MediaSource stopped = source;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InvidyoApi.stopStreaming(stopped, activity);
                }
            }).start();
        }
        // With destroyed set, a stream result still on its way is dropped by playRecording and
        // playLive.
        destroyed = true;
        // The static references are cleared only if they still point here, so releasing an older
        // player leaves a newer one registered.
        if (instance == this) {
            instance = null;
        }
        if (current == this) {
            current = null;
        }
    }

    /** Clears the shared player state after the players were stopped from outside. */
    public static void reset() {
        // Unlike release, this neither checks ownership nor calls stop, and leaves exoPlayer and
        // mediaPlayer as they are.
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
        }
        player = null;
        playerState = null;
        instance = null;
        skipRestart = false;
    }

    public static void resetState() {
        // Keeps the object but marks the recording idle; does nothing when no recording player
        // state exists.
        if (playerState != null) {
            playerState.state = Player.STATE_IDLE;
        }
    }

    /** Stops the live monitor and ends the background audio's notification before the players are stopped from outside. */
    public static void prepare() {
        // The service is stopped even when no background audio was started.
        stopBackgroundService();
        if (current != null) {
            current.handler.removeCallbacks(current.playerMonitor);
            current.handler.removeCallbacks(current.playbackCheck);
        }
    }

    /** Back in the foreground: ends background audio and lets the live monitor restart playback. */
    public static void refresh() {
        if (mediaPlayer != null) {
            try {
                // stop is not valid in every MediaPlayer state; the exception is ignored so
                // release still runs.
                mediaPlayer.stop();
            } catch (Exception ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
            stopBackgroundService();
        }
        // Only a live current player not marked stopped gets its monitor back, one second out,
        // with any pending copy removed first.
        if (current != null && !stopped && current.isLive()) {
            current.handler.removeCallbacks(current.playerMonitor);
            current.handler.postDelayed(current.playerMonitor, 1000L);
        }
    }

    public static void showConnectionSnackbar(Long id, String title) {
        VideoPlayer vp = instance;
        // Shows only when the owning player is on a local stream and id equals the activity's
        // current camera id; Long.equals compares values, so distinct Long objects with the same
        // number match.
        if (vp != null && vp.isLocal && vp.activity.currentResource != null && id != null && id.equals(vp.activity.currentResource.id)) {
            vp.handler.post(new ShowConnectionSnackbarTask(vp));
        }
    }

    /** Hides the fragment's controls on the UI thread. */
    public final class ViewHider implements Runnable {
        /**
         * Lets HideViewsTask reach the VideoPlayer that scheduled it.
         */
        public final VideoPlayer videoPlayer = VideoPlayer.this;

        @Override
        public void run() {
            try {
                // getHostActivity can throw LoadException, in which case the controls are left as
                // they are.
                fragment.getHostActivity().runOnUiThread(new HideViewsTask(this));
            } catch (LoadException ignored) {
            }
        }
    }

    /** Moves the recording to its start position and applies the auto start. */
    public final class RefreshChartRunnable implements Runnable {
        /**
         * Position in ms; null or zero leaves the player where it is.
         */
        public final Long start;
        public final boolean play;

        public RefreshChartRunnable(Long start, boolean play) {
            this.start = start;
            this.play = play;
        }

        @Override
        public void run() {
            // Does nothing if the recording player was released before this ran.
            if (exoPlayer == null) {
                return;
            }
            if (start != null && start > 0L) {
                exoPlayer.seekTo(start);
            }
            // play is applied whatever the start, so false leaves the recording paused at that
            // position.
            exoPlayer.setPlayWhenReady(play);
        }
    }
}
