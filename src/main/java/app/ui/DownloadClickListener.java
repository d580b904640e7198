/*
 * Starts a save of the video's extra-large image through the hosting WatchCameraActivity, then
 * logs a SmileViewDownloadSmileClick event with the video's age in hours.
 */
package app.ui;

import android.view.View;

import java.util.HashMap;

import app.api.ApiConstants;
import app.model.Video;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Download the image recorded for the displayed smile.
 */
public final class DownloadClickListener implements View.OnClickListener {
    public final SmilePageListener pageListener;
    public final Video video;

    public DownloadClickListener(final SmilePageListener pageListener, final Video video) {
        this.pageListener = pageListener;
        this.video = video;
    }

    /**
     * The image address is a fixed media path followed by getXLargeUrl2(). The cast requires the
     * fragment's activity to be a WatchCameraActivity; otherwise a ClassCastException is thrown
     * before any event is logged.
     */
    @Override
    public void onClick(View v) {
        ((WatchCameraActivity) pageListener.fragment.getActivity()).saveImage(
                "https://media.example/vms/" + video.getXLargeUrl2());
        final HashMap<String, Object> params = new HashMap<>();
        params.put("ageInHours", ApiConstants.hoursSince(video.duration));
        InvidyoApplication.logEvent("SmileViewDownloadSmileClick", pageListener.fragment.getHostContext(), params);
    }
}
