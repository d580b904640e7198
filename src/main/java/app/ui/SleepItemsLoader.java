/*
 * Fetches the snapshots around each sleep session of one day, then posts the matching view updates
 * to the UI thread. Each session's snapshots are stored on the session and also appended to one
 * combined list. If the row has a layout, that layout becomes clickable to start image rotation. A
 * non-empty list shows its first snapshot; an empty list shows a play button that forwards its
 * click to the layout.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.InvidyoApi;
import app.api.LoadException;
import app.model.Session;
import app.model.Settings;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All fields are the row's views and data captured when the loader is created. run() reads them
 * from the UI-thread tasks it posts.
 */
public final class SleepItemsLoader implements Runnable {
    public final SleepAnalysisFragment fragment;
    public final List items;
    public final Long dayId;
    public final ConstraintLayout layout;
    public final ImageView image;
    public final ProgressBar progressBar;
    public final ImageView imageAlt;
    public final RelativeLayout wrapper;
    public final TextView label;
    public final ImageButton playButton;
    public final ImageButton refreshButton;
    public final Settings sleepRecord;

    public SleepItemsLoader(SleepAnalysisFragment fragment, ArrayList items, Long dayId, ConstraintLayout layout, ImageView image, ProgressBar progressBar, ImageView imageAlt, RelativeLayout wrapper, TextView label, ImageButton playButton, ImageButton refreshButton, Settings sleepRecord) {
        this.fragment = fragment;
        this.items = items;
        this.dayId = dayId;
        this.layout = layout;
        this.image = image;
        this.progressBar = progressBar;
        this.imageAlt = imageAlt;
        this.wrapper = wrapper;
        this.label = label;
        this.playButton = playButton;
        this.refreshButton = refreshButton;
        this.sleepRecord = sleepRecord;
    }

    @Override
    public final void run() {
        ArrayList snaps = new ArrayList();
        Iterator iterator = this.items.iterator();

        // The loop has one pass per session and one last pass that posts the results and returns.
        // The continue statement is what moves it on to the next session.
        while (true) {
            boolean hasNext = iterator.hasNext();

            SleepAnalysisFragment owner = this.fragment;
            try {
                if (hasNext) {
                    Session session = (Session) iterator.next();
                    // collect the snapshots taken around each session
                    session.children = InvidyoApi.getPeriodSnaps(owner.getInvidyoActivity(), this.dayId, Long.valueOf(session.getStart().longValue() - 10000L), Long.valueOf(session.getEffectiveEnd().longValue() + 10000L), Integer.valueOf(10));
                    snaps.addAll(session.children);
                    continue;
                }

                if (this.layout != null) {
                    // Must be posted before the show step, because the empty-state play button
                    // below calls the layout's click handler, which this task installs.
                    owner.getHostActivity().runOnUiThread(new ItemsReadyTask(this, snaps));
                }

                // Only a non-empty list reaches ItemsShowTask, which reads the first element
                // without checking.
                if (snaps.size() > 0) {
                    owner.getHostActivity().runOnUiThread(new ItemsShowTask(this, snaps));
                    return;
                }

                owner.getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        label.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.INVISIBLE);
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                layout.callOnClick();
                            }
                        });
                    }
                });
                return;
            } catch (LoadException e) {
                return;
            }
        }
    }
}
