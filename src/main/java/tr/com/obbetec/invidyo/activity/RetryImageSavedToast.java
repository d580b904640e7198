/*
 * Shows the same "image saved to gallery" toast as ImageSavedToast, with the ImageDownloadTask's
 * activity as the context. As a Runnable, it can be posted to a UI thread.
 */
package tr.com.obbetec.invidyo.activity;

import android.widget.Toast;

import tr.com.obbetec.invidyo.R;

public final class RetryImageSavedToast implements Runnable {
    public final WatchCameraActivity.ImageDownloadTask parent;

    public RetryImageSavedToast(WatchCameraActivity.ImageDownloadTask imageDownloadTask) {
        this.parent = imageDownloadTask;
    }

    @Override
    public final void run() {
        Toast.makeText(this.parent.activity, R.string.image_saved_gallery, Toast.LENGTH_SHORT).show();
    }
}
