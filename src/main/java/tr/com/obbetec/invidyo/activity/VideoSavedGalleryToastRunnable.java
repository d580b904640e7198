package tr.com.obbetec.invidyo.activity;

import android.widget.Toast;

import tr.com.obbetec.invidyo.R;

public final class VideoSavedGalleryToastRunnable implements Runnable {
    public final WatchCameraActivity.VideoDownloadTask target;

    public VideoSavedGalleryToastRunnable(WatchCameraActivity.VideoDownloadTask videoDownloadTask) {
        this.target = videoDownloadTask;
    }

    @Override
    public final void run() {
        // Post this to the UI thread, as Toast needs a Looper.
        Toast.makeText(this.target.activity, R.string.video_saved_gallery, Toast.LENGTH_SHORT).show();
    }
}
