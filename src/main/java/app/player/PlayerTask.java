package app.player;

import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerControlView;

import app.api.InvidyoApi;
import app.api.LoadException;
import app.model.MediaSource;
import tr.com.obbetec.invidyo.activity.BaseActivity;

/**
 * Plays one glance clip on a TextureView in the modal video panel, through media3 ExoPlayer.
 */
public class PlayerTask {

    public final MediaSource source;
    /** The activity the stream is requested for and stopped with. */
    public final BaseActivity callback;
    public final TextureView textureView;
    public final PlayerControlView controlView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ExoPlayer exoPlayer;
    public boolean released;

    public PlayerTask(MediaSource source, TextureView textureView, PlayerControlView controlView, BaseActivity callback) {
        this.source = source;
        this.textureView = textureView;
        this.controlView = controlView;
        this.callback = callback;
    }

    /** Requests the clip's stream off the UI thread, then plays it. */
    public final void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaSource stream = InvidyoApi.startStreaming(source, false, false, callback);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || stream == null || stream.sourceUrl == null || stream.sourceUrl.isEmpty()) {
                            return;
                        }
                        exoPlayer = new ExoPlayer.Builder(callback).build();
                        exoPlayer.setVideoTextureView(textureView);
                        if (controlView != null) {
                            controlView.setPlayer(exoPlayer);
                        }
                        exoPlayer.setMediaItem(MediaItem.fromUri(stream.sourceUrl));
                        exoPlayer.prepare();
                        exoPlayer.setPlayWhenReady(true);
                    }
                });
            }
        }).start();
    }

    /**
     * With paused the clip stops where it is (the activity calls this when it pauses its players);
     * otherwise it plays on.
     */
    public final void setActive(boolean paused) throws LoadException {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(!paused);
        }
    }

    /** Frees the player; with hide the texture is hidden too. The stream is stopped on a thread. */
    public final void release(boolean hide) throws LoadException {
        if (released) {
            return;
        }
        released = true;
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        if (hide && textureView != null) {
            textureView.setVisibility(View.GONE);
        }
        new Thread(new PlayStreamTask(this)).start();
    }
}
