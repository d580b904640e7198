/*
 * Hands the video's extra-large image to the hosting WatchCameraActivity for sharing, then logs a
 * SmileViewShareSmileClick event with the video's age in hours.
 */
package app.ui;

import android.view.View;

import java.util.HashMap;

import app.api.ApiConstants;
import app.model.Video;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Share the image recorded for the displayed smile.
 */
public final class ShareClickListener implements View.OnClickListener {
    public final SmilePageListener pageListener;
    public final Video video;

    public ShareClickListener(final SmilePageListener pageListener, final Video video) {
        this.pageListener = pageListener;
        this.video = video;
    }

    /**
     * Builds the image address the same way as the download action: a fixed media path followed by
     * getXLargeUrl2(). The cast requires a WatchCameraActivity host.
     */
    @Override
    public void onClick(View v) {
        ((WatchCameraActivity) pageListener.fragment.getActivity()).shareImage(
                "https://media.example/vms/" + video.getXLargeUrl2());
        final HashMap<String, Object> params = new HashMap<>();
        params.put("ageInHours", ApiConstants.hoursSince(video.duration));
        InvidyoApplication.logEvent("SmileViewShareSmileClick", pageListener.fragment.getHostContext(), params);
    }
}
