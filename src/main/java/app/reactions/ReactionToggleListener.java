package app.reactions;

import android.os.Handler;
import net.colindodd.toggleimagebutton.ToggleImageButton;

import app.ui.SearchRunnable;

/** Listener for toggling emotion reaction buttons. */
public final class ReactionToggleListener implements ToggleImageButton.OnCheckedChangeListener {
    public final Runnable callback;
    public final Handler handler;

    public ReactionToggleListener(Handler handler, SearchRunnable callback) {
        this.callback = callback;
        this.handler = handler;
    }

    @Override public final void onCheckedChanged(
            ToggleImageButton buttonView, boolean isChecked) {
        // Checked buttons are fully opaque and unchecked ones half transparent.
        if (isChecked) {
            buttonView.setAlpha(1.0f);
        } else {
            buttonView.setAlpha(0.5f);
        }
        // Re-schedule the callback so it runs one second after the last change.
        if (callback != null) {
            // Removing first keeps at most one pending run, so several toggles within a second
            // lead to a single callback.
            handler.removeCallbacks(callback);
            handler.postDelayed(callback, 1000);
        }
    }
}
