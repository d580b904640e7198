/*
 * Handles STOP_LIVE intents on IntentService's worker thread. It stops and releases the shared
 * VideoPlayer.mediaPlayer, clears it, and marks the player stopped.
 */
package tr.com.obbetec.invidyo.player;

import android.app.IntentService;
import android.content.Intent;

import app.player.VideoPlayer;

import java.util.Objects;

public class StopStreamService extends IntentService {
    public final String stopAction;

    public StopStreamService() {
        // The empty string is only the worker thread's name.
        super("");
        stopAction = "STOP_LIVE";
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        Objects.toString(intent);
        if (intent != null) {
            String action = intent.getAction();

            // Any other action, or a null intent, is ignored.
            if (stopAction.equals(action)) {
                VideoPlayer.prepare();
                if (VideoPlayer.mediaPlayer != null) {
                    // stop and release each have their own catch, so release still runs when stop
                    // throws. Both failures are silently dropped.
                    try {
                        VideoPlayer.stopRequested = true;
                        VideoPlayer.mediaPlayer.stop();
                    } catch (Exception e) {
                    }
                    try {
                        VideoPlayer.mediaPlayer.release();
                    } catch (Exception e) {
                    }
                    // Clearing the shared field keeps later code from using a player that has been
                    // released.
                    VideoPlayer.mediaPlayer = null;
                }

                // stopped is set even when there was no player to stop.
                VideoPlayer.stopped = true;
            }
        }
    }
}
