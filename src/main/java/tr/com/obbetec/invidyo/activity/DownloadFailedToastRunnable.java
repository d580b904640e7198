package tr.com.obbetec.invidyo.activity;

import android.widget.Toast;

import tr.com.obbetec.invidyo.R;

public final class DownloadFailedToastRunnable implements Runnable {
    public final WatchCameraActivity.VideoDownloadTask target;

    public DownloadFailedToastRunnable(WatchCameraActivity.VideoDownloadTask videoDownloadTask) {
        this.target = videoDownloadTask;
    }

    @Override
    public final void run() {
        // 0 is LENGTH_SHORT; post this to the UI thread, as Toast needs a Looper.
        Toast.makeText(this.target.activity, R.string.download_failed, 0).show();
    }
}
