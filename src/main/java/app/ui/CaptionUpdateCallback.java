/*
 * Picasso callback that runs after each slideshow frame of the fragment's ImageRotator has loaded.
 * On success it updates the progress bar and caption for the current frame, advances the rotator's
 * shared imageIndex with wraparound, and reposts the fragment's imageRotator on its handler so
 * that the next frame follows. Frame pacing comes from the startedAt time handed in when the load
 * began.
 */
package app.ui;

import android.view.View;

import java.util.Date;
import java.util.Iterator;

import com.squareup.picasso.Callback;

import app.model.Session;
import app.model.Tag;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

import util.FlagUtils;

public final class CaptionUpdateCallback implements Callback {
    public final SleepAnalysisFragment.ImageRotator rotator;
    /**
     * Time the load of this frame began, used to keep frames at least 400 ms apart.
     */
    public final Long startedAt;

    public CaptionUpdateCallback(SleepAnalysisFragment.ImageRotator imageRotator, Long startedAt) {
        this.rotator = imageRotator;
        this.startedAt = startedAt;
    }

    /**
     * Nothing is reposted after a failed load, so the rotation stops here unless something else
     * restarts it.
     */
    @Override
    public final void onError(Exception exc) {
    }

    @Override
    public final void onSuccess() {
        Long started = this.startedAt;
        SleepAnalysisFragment.ImageRotator imageRotator = this.rotator;
        // If the fragment is detached, nothing is updated or reposted, which ends the loop.
        if (imageRotator.fragment.isAdded()) {
            try {
                if (imageRotator.imageUrls.size() > 0) {
                    imageRotator.progressBar.setMax(imageRotator.imageUrls.size() - 1);
                    imageRotator.progressBar.setProgress(imageRotator.imageIndex);
                    imageRotator.progressBar.setVisibility(View.VISIBLE);
                    imageRotator.captionView.setVisibility(View.VISIBLE);
                    imageRotator.placeholderView.setVisibility(View.GONE);
                    if (!(imageRotator.imageUrls == null || imageRotator.imageUrls.size() <= imageRotator.imageIndex)) {
                        Session session;
                        String caption;
                        // Finds the session whose children include this tag; session stays null
                        // when none does.
                        Tag currentTag = imageRotator.imageUrls.get(imageRotator.imageIndex);
                        Iterator it = imageRotator.sleepRecords.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                session = null;
                                break;
                            }
                            session = (Session) it.next();
                            if (session.children.contains(currentTag)) {
                                break;
                            }
                        }
                        // A tag with a tagId gets an optional state label plus its own time;
                        // without one, the caption spans the whole session. Flag 2 is checked
                        // before flag 1, so a mode with both shows the awake text.
                        if (imageRotator.imageUrls.get(imageRotator.imageIndex).tagId != null) {
                            caption = "";
                            if (session != null && FlagUtils.hasFlag(session.mode, 2)) {
                                caption = "" + imageRotator.fragment.getResources().getString(R.string.sleep_awake_in_bed);
                            } else if (session != null && FlagUtils.hasFlag(session.mode, 1)) {
                                caption = "" + imageRotator.fragment.getResources().getString(R.string.sleep_sleeping);
                            }
                            caption = caption + " " + BaseActivity.timeFormat.format(new Date(imageRotator.imageUrls.get(imageRotator.imageIndex).tagId));
                        } else if (session == null) {
                            caption = "";
                        } else if (FlagUtils.hasFlag(session.mode, 2)) {
                            caption = "" + imageRotator.fragment.getResources().getString(R.string.awake_between, BaseActivity.timeFormat.format(new Date(session.getStart())), BaseActivity.timeFormat.format(new Date(session.getEffectiveEnd())));
                        } else {
                            caption = FlagUtils.hasFlag(session.mode, 1) ? "" + imageRotator.fragment.getResources().getString(R.string.sleeping_between, BaseActivity.timeFormat.format(new Date(session.getStart())), BaseActivity.timeFormat.format(new Date(session.getEffectiveEnd()))) : "";
                        }
                        imageRotator.captionView.setText(caption);
                    }
                }
                // Wraps around: with 5 images, index 4 becomes 5, which exceeds 4 and resets to 0;
                // an empty list also resets to 0.
                imageRotator.imageIndex++;
                if (imageRotator.imageIndex > imageRotator.imageUrls.size() - 1) {
                    imageRotator.imageIndex = 0;
                }
                // Removing any queued rotator first leaves only one pending run.
                imageRotator.fragment.handler.removeCallbacks(imageRotator.fragment.imageRotator);
                // Keeps at least 400 ms per frame: a load that took 150 ms posts the next run 250
                // ms later, and a slower one posts at once.
                if (System.currentTimeMillis() - started < 400) {
                    imageRotator.fragment.handler.postDelayed(imageRotator.fragment.imageRotator, 400 - (System.currentTimeMillis() - started));
                } else {
                    imageRotator.fragment.handler.post(imageRotator.fragment.imageRotator);
                }
            } catch (Exception e) {
            }
        }
    }
}
