/*
 * Hides a memory row's refresh button at once and schedules a RefreshRunnable on the fragment's
 * handler one second later. That runnable reads this object's adapter and memory.
 */
package adapter;

import android.view.View;
import android.widget.ImageButton;

import app.model.Episode;

public final class HideButtonClickListener implements View.OnClickListener {
    public final MemoryAdapter adapter;
    public final ImageButton button;
    public final Episode memory;

    public HideButtonClickListener(MemoryAdapter memoryAdapter, ImageButton imageButton, Episode episode) {
        this.adapter = memoryAdapter;
        this.button = imageButton;
        this.memory = episode;
    }

    public final void onClick(View view) {
        this.button.setVisibility(View.GONE);
        // 1000 ms delay; the button stays hidden until the row is bound again.
        this.adapter.fragment.handler.postDelayed(new RefreshRunnable(this), 1000);
    }
}
