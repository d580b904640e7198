/*
 * Static one-call wrappers around newer platform APIs for notifications, jobs and bitmap decoding.
 * Two of them build notification channels with fixed ids and names.
 */
package app.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.graphics.BitmapFactory;

public final class CompatChannelHelper {

    public static void clearConfig(final BitmapFactory.Options options) {
        // Clears the config that an earlier decode may have left in the same Options.
        options.outConfig = null;
    }

    public static Notification.Builder setNoTimeout(final Notification.Builder builder) {
        return builder.setTimeoutAfter(0L);
    }

    public static void setBatteryNotLowRequired(final JobInfo.Builder builder, final boolean required) {
        // The battery requirement only takes effect when the builder is later built and scheduled.
        builder.setRequiresBatteryNotLow(required);
    }

    public static void enableLights(final NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static NotificationChannel createCryChannel() {
        // The channel is only created, not registered. The caller still has to pass it to
        // NotificationManager.createNotificationChannel, and notifications must use this same id
        // to reach it.
        final NotificationChannel channel = new NotificationChannel("invidyo_channel_cry", "Nestview Cry", NotificationManager.IMPORTANCE_DEFAULT);
        return channel;
    }

    public static NotificationChannel createMiscChannel() {
        // Built at default importance with a fixed id, like the cry channel.
        final NotificationChannel channel = new NotificationChannel("fcm_fallback_notification_channel", "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT);
        return channel;
    }

}
