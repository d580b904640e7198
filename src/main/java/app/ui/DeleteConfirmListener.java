/*
 * Handles the delete dialog's positive button by logging a SmileViewDeleteSmileClick event. The
 * event carries ageInHours, which ApiConstants.hoursSince computes from the video's duration
 * field, and the fragment's host context; both are reached through the DeleteClickListener given
 * at construction.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.HashMap;

import app.api.ApiConstants;
import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Log the confirmed deletion of the displayed smile.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener clickListener;

    public DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("ageInHours", ApiConstants.hoursSince(clickListener.video.duration));
        InvidyoApplication.logEvent("SmileViewDeleteSmileClick", clickListener.pageListener.fragment.getHostContext(), params);
    }
}
