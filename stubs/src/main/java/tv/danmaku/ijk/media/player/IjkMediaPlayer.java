// Stand-in for ijkplayer (tv.danmaku.ijk.media.player, not served by any registry): only the members this app calls.
// It plays through the platform android.media.MediaPlayer and hands its events to the ijk-style listeners.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * These three listeners are only stored and never called in this stub, whereas ijkplayer calls
     * them back from its native player.
     */
    private OnControlMessageListener controlMessageListener;
    private OnMediaCodecSelectListener mediaCodecSelectListener;
    private OnNativeInvokeListener nativeInvokeListener;
    private long lastFrames = -1L;
    private long lastFramesAt;
    private float framesPerSecond;

    public interface OnControlMessageListener {
        String onControlResolveSegmentUrl(int segment);
    }

    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level);
    }

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    public void setOnControlMessageListener(OnControlMessageListener listener) {
        controlMessageListener = listener;
    }

    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
        mediaCodecSelectListener = listener;
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        nativeInvokeListener = listener;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    /**
     * Frames rendered per second since the previous call, from the platform player's frame count;
     * where the platform counts none (a host that emulates the player), from the play position at
     * 25 frames a second.
     */
    public float getVideoDecodeFramesPerSecond() {
        // Below Android 8.0 this always returns 0, because nothing else sets framesPerSecond,
        // whereas ijkplayer reads the decoder's own frame rate on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return framesPerSecond;
        }
        PersistableBundle metrics = mediaPlayer.getMetrics();
        long frames = metrics != null ? metrics.getLong(MediaPlayer.MetricsConstants.FRAMES, 0L) : mediaPlayer.getCurrentPosition() * 25L / 1000L;
        long now = System.nanoTime() / 1000000L;
        if (lastFrames >= 0L && now > lastFramesAt) {
            framesPerSecond = (frames - lastFrames) * 1000.0f / (now - lastFramesAt);
        }
        lastFrames = frames;
        lastFramesAt = now;
        return framesPerSecond;
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mediaPlayer.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mediaPlayer.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        // The last two arguments are always 1 and 1 here, whereas ijkplayer passes the sample
        // aspect ratio it reads from the video stream.
        mediaPlayer.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // The platform player reports square pixels.
                listener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
            }
        });
    }
}
