/*
 * A Runnable that fetches snapshots for a list of sleep sessions on the calling thread and then
 * hands all view work to runOnUiThread. Each session gets its own snapshot list in children, and
 * all snapshots are also collected into one flat list. When a container is given, its click hands
 * the flat list and this card's views to the fragment's shared slideshow runnable, hideSleepTask.
 * A click on the controls toggles that runnable's expanded state. The snapshot view then shows the
 * first snapshot, or a no-snapshot image when there is none.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import app.api.InvidyoApi;
import app.api.LoadException;
import app.model.Settings;
import app.model.Session;
import app.model.Tag;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class SnapshotLoader implements Runnable {
    public final LiveViewFragment fragment;
    /**
     * Each element is cast to Session, so any other element type throws a ClassCastException.
     */
    public final List items;
    public final Long cameraId;
    public final View container;
    public final TextView titleView;
    public final String title;
    public final ConstraintLayout layout;
    public final ImageView snapshotImage;
    public final ProgressBar progressBar;
    public final ImageView thumbImage;
    public final TextView statusText;
    public final RelativeLayout controlsLayout;
    /**
     * Declared as ImageView, but the constructor only accepts a RoundedImageView for it.
     */
    public final ImageView snapshotView;

    public SnapshotLoader(LiveViewFragment fragment, List items, Long cameraId, View container, TextView titleView, String title, ConstraintLayout layout, ImageView snapshotImage, ProgressBar progressBar, ImageView thumbImage, TextView statusText, RelativeLayout controlsLayout, RoundedImageView snapshotView) {
        this.fragment = fragment;
        this.items = items;
        this.cameraId = cameraId;
        this.container = container;
        this.titleView = titleView;
        this.title = title;
        this.layout = layout;
        this.snapshotImage = snapshotImage;
        this.progressBar = progressBar;
        this.thumbImage = thumbImage;
        this.statusText = statusText;
        this.controlsLayout = controlsLayout;
        this.snapshotView = snapshotView;
    }

    public void run() {
        try {
            final List<Tag> snapshots = new ArrayList<>();
            for (Object item : this.items) {
                Session session = (Session) item;
                // The query window reaches 10000 before the session start and 10000 after its
                // effective end. For example, start 50000 and end 80000 give a window from 40000
                // to 90000.
                ArrayList<Tag> snaps = InvidyoApi.getPeriodSnaps(this.fragment.getInvidyoActivity(), this.cameraId, Long.valueOf(session.getStart().longValue() - 10000L), Long.valueOf(session.getEffectiveEnd().longValue() + 10000L), 10);
                // The same Tag objects end up both in the session's children and in the flat list.
                session.children = snaps;
                snapshots.addAll(snaps);
            }
            // With a null container, no title or listeners are set, but the snapshot image step
            // below still runs.
            if (this.container != null) {
                this.fragment.getHostActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        SnapshotLoader.this.titleView.setText(SnapshotLoader.this.title);
                        SnapshotLoader.this.container.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                SnapshotLoader.this.layout.setVisibility(View.VISIBLE);
                                try {
                                    InvidyoApplication.logEvent("GlanceWatchSleepClick", SnapshotLoader.this.fragment.getInvidyoActivity());
                                } catch (LoadException e) {
                                }
                                // The slideshow is started or retargeted only when none exists or
                                // it currently drives a different image. Clicking the same card
                                // again only shows the layout and logs the event.
                                if (SnapshotLoader.this.fragment.hideSleepTask == null || !SnapshotLoader.this.fragment.hideSleepTask.slideshowImage.equals(SnapshotLoader.this.snapshotImage)) {
                                    // Pending runs of the old slideshow are removed from the
                                    // handler before it is retargeted.
                                    SnapshotLoader.this.fragment.handler.removeCallbacks(SnapshotLoader.this.fragment.hideSleepTask);
                                    if (SnapshotLoader.this.fragment.hideSleepTask != null) {
                                        // The previous card's progress bar and status text are
                                        // hidden. Its placeholder is shown again if that card had
                                        // snapshots.
                                        SnapshotLoader.this.fragment.hideSleepTask.progressBar.setVisibility(View.INVISIBLE);
                                        SnapshotLoader.this.fragment.hideSleepTask.statusText.setVisibility(View.GONE);
                                        if (SnapshotLoader.this.fragment.hideSleepTask.sleepSegments.size() > 0) {
                                            SnapshotLoader.this.fragment.hideSleepTask.placeholderImage.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // The slideshow is created once per fragment. After that, its
                                    // fields are replaced and index is reset to 0, so it restarts
                                    // at this card's first snapshot.
                                    if (SnapshotLoader.this.fragment.hideSleepTask == null) {
                                        SnapshotLoader.this.fragment.hideSleepTask = SnapshotLoader.this.fragment.new SlideshowRunnable(SnapshotLoader.this.items, snapshots, SnapshotLoader.this.snapshotImage, SnapshotLoader.this.progressBar, SnapshotLoader.this.thumbImage, SnapshotLoader.this.statusText);
                                    } else {
                                        SnapshotLoader.this.fragment.hideSleepTask.sleepSegments = snapshots;
                                        SnapshotLoader.this.fragment.hideSleepTask.slideshowImage = SnapshotLoader.this.snapshotImage;
                                        SnapshotLoader.this.fragment.hideSleepTask.index = 0;
                                        SnapshotLoader.this.fragment.hideSleepTask.progressBar = SnapshotLoader.this.progressBar;
                                        SnapshotLoader.this.fragment.hideSleepTask.placeholderImage = SnapshotLoader.this.thumbImage;
                                        SnapshotLoader.this.fragment.hideSleepTask.statusText = SnapshotLoader.this.statusText;
                                        SnapshotLoader.this.fragment.hideSleepTask.sleepSessions = SnapshotLoader.this.items;
                                    }
                                    // With no snapshots, nothing is posted; the progress bar,
                                    // close button and status text are hidden instead.
                                    if (snapshots.size() > 0) {
                                        SnapshotLoader.this.fragment.handler.post(SnapshotLoader.this.fragment.hideSleepTask);
                                    } else {
                                        SnapshotLoader.this.progressBar.setVisibility(View.INVISIBLE);
                                        SnapshotLoader.this.fragment.closeButton.setVisibility(View.GONE);
                                        SnapshotLoader.this.statusText.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                        SnapshotLoader.this.controlsLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The first tap sets expanded and shows the thumbnail. The next
                                // tap clears expanded, reposts the slideshow on mainHandler and
                                // hides the thumbnail.
                                if (!SnapshotLoader.this.fragment.hideSleepTask.expanded) {
                                    SnapshotLoader.this.fragment.hideSleepTask.expanded = true;
                                    SnapshotLoader.this.thumbImage.setVisibility(View.VISIBLE);
                                    return;
                                }
                                SnapshotLoader.this.fragment.hideSleepTask.expanded = false;
                                BaseActivity.mainHandler.post(SnapshotLoader.this.fragment.hideSleepTask);
                                SnapshotLoader.this.thumbImage.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
            if (snapshots.size() > 0) {
                this.fragment.getHostActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // The first snapshot's label is appended to the service base path to
                            // form the image URL.
                            SnapshotLoader.this.fragment.getInvidyoActivity().sessionHelper.loadImage("https://camera-service.example/vms/" + ((Tag) snapshots.get(0)).label, SnapshotLoader.this.snapshotView, null, false);
                            SnapshotLoader.this.statusText.setVisibility(View.GONE);
                            SnapshotLoader.this.fragment.closeButton.setVisibility(View.VISIBLE);
                            Settings currentResource = SnapshotLoader.this.fragment.getWatchCameraActivity().currentResource;
                        } catch (LoadException e) {
                        }
                    }
                });
            } else {
                this.fragment.getHostActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        SnapshotLoader.this.statusText.setVisibility(View.GONE);
                        SnapshotLoader.this.snapshotView.setImageDrawable(SnapshotLoader.this.fragment.getResources().getDrawable(R.drawable.no_snapshot_dark));
                    }
                });
            }
        } catch (LoadException e) {
        }
    }
}
