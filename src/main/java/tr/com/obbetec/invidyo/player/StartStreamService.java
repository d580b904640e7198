/*
 * Runs background audio as a foreground service. Each start command builds a media notification
 * from the intent extras and promotes the service with it, while an ACTION_STOP_FOREGROUND_SERVICE
 * start takes it out of the foreground and stops it. The notification has two actions: "watch now"
 * opens the main activity for the camera, and "stop" sends STOP_LIVE to StopStreamService. Binding
 * returns a LocalBinder with no members.
 */
package tr.com.obbetec.invidyo.player;


import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import androidx.media.app.NotificationCompat.MediaStyle;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public class StartStreamService extends Service {

    /**
     * buildNotification also uses this value as the notification color, so the color is 0. The
     * foreground notification id is the literal 1 passed to startForeground.
     */
    public static final int NOTIFICATION_ID = 0;
    public final LocalBinder binder = new LocalBinder();

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Passing true also removes the ongoing notification when the service is destroyed.
        stopForeground(true);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if ("ACTION_STOP_FOREGROUND_SERVICE".equals(intent.getAction())) {
            // The service stops only if isServiceRunning reports it as running. Otherwise the stop
            // request does nothing.
            if (InvidyoApplication.isServiceRunning(StartStreamService.class.getName())) {
                stopForeground(true);
                stopSelf();
            }
            // The stop path returns the base class's default start mode, not
            // START_REDELIVER_INTENT.
            return super.onStartCommand(intent, flags, startId);
        } else {
            String camName = intent.getStringExtra("camName");
            // A missing camId gives -1, which becomes the "-1" stream id in the notification
            // intent.
            Long camId = intent.getLongExtra("camId", -1);
            Boolean retrying = intent.getBooleanExtra("retrying", false);

            Notification notification = buildNotification(camName, camId, retrying);

            // If promotion fails, the error is logged and the service keeps running without
            // foreground status. The method still requests redelivery.
            try {
                // The overload that takes a service type exists from API 29. Older releases use
                // the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(1, notification);
                }
            } catch (Exception e) {
                InvidyoApplication.logException(e);
                InvidyoApplication.logEvent("UnableToStartBackgroundPlayback2", null);
            }
        }

        // If the system kills the service, it restarts it and hands back the last intent, so the
        // notification is rebuilt from the same extras.
        return START_REDELIVER_INTENT;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Clients that bind get only an empty LocalBinder, with no methods to call on the service.
        return binder;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public final class LocalBinder extends Binder {
    }

    /**
     * Build the background audio notification
     *
     * @param camName String
     * @param camId Long
     * @param retrying Boolean
     * @return Notification
     */
    public static Notification buildNotification(String camName, Long camId, Boolean retrying) {
        String contentText = "";
        // NOTIFICATION_ID is 0, so setColor receives 0.
        Integer notificationColor = NOTIFICATION_ID;

        // STOP_LIVE is the only action that StopStreamService acts on.
        Intent stopIntent = new Intent(InvidyoApplication.instance, StopStreamService.class);
        stopIntent.setAction("STOP_LIVE");
        stopIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and above. FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing matching PendingIntent.
        PendingIntent stopIntentExecute = PendingIntent.getService(InvidyoApplication.instance, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent notificationIntent = new Intent(InvidyoApplication.instance, InvidyoApplication.mainActivityClass);
        // The id is sent as a string, so a null camId becomes "null".
        notificationIntent.putExtra("notificationStreamId", String.valueOf(camId));
        notificationIntent.putExtra("notificationType", "BACKGROUND_AUDIO");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A timestamp action makes this intent differ from earlier ones with request code 0, so
        // each build gets its own PendingIntent instead of reusing an older one.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent openPlayerWithStreamID = PendingIntent.getActivity(InvidyoApplication.instance, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = null;
        // From API 26 a notification must name a channel, and that channel has to be registered
        // already. Before API 26 there are no channels, so null is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(InvidyoApplication.instance, "invidyo_channel_playback");
        } else {
            builder = new NotificationCompat.Builder(InvidyoApplication.instance, (String) null);
        }

        // Public visibility shows the full content on the lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Set only for Huawei devices on API 21 and 22.
        boolean isHuaweiLollipop = false;

        // Only API 21 and 22 are checked. On every other release the media-style branch is used.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // An exception while reading the manufacturer leaves the flag false, which selects the
            // media-style branch.
            try {
                String manufacturer = android.os.Build.MANUFACTURER;
                if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                    isHuaweiLollipop = true;
                }
            } catch (Exception e) {
                isHuaweiLollipop = false;
            }
        }
        Notification notif;
        // Huawei devices on Lollipop get the notification without the media style
        if (isHuaweiLollipop) {

            builder.setOnlyAlertOnce(true);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setGroup("LiveAudio");
            builder.setOngoing(true);
            // The original also set one more builder field to 1, taken to be the foreground-service behaviour
            // (immediate); that setter came with androidx.core 1.7 and the pinned core 1.6.0 has nothing
            // that corresponds, so it is left out.
            builder.setSmallIcon(R.drawable.ic_notification_hear_v3);

            // The actions are added in a fixed order: watch now is index 0 and stop is index 1.
            builder.addAction(R.drawable.ic_baseline_visibility_24px, InvidyoApplication.instance.getResources().getString(R.string.watchNow), openPlayerWithStreamID);
            builder.addAction(R.drawable.ic_baseline_stop_24px, InvidyoApplication.instance.getResources().getString(R.string.Stop), stopIntentExecute);
            // When retrying, the text becomes the audio-only label followed by " - " and the
            // reconnecting label.
            if (retrying.booleanValue()) {
                contentText = InvidyoApplication.instance.getResources().getString(R.string.audio_only) + " - " + InvidyoApplication.instance.getResources().getString(R.string.reconnecting);
            } else {
                contentText = InvidyoApplication.instance.getResources().getString(R.string.audio_only);
            }

            builder.setContentText(contentText);
            builder.setColor(notificationColor);

            notif = builder.build();
        } else {
            builder.setOnlyAlertOnce(true);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setGroup("LiveAudio");
            builder.setOngoing(true);
            // The original also set one more builder field to 1, taken to be the foreground-service behaviour
            // (immediate); that setter came with androidx.core 1.7 and the pinned core 1.6.0 has nothing
            // that corresponds, so it is left out.

            MediaStyle mediaStyle = new MediaStyle();
            // Indices 0 and 1 refer to the two actions added below, so the collapsed view shows
            // both watch now and stop. Those actions must be added for the indices to be valid
            // when build runs.
            mediaStyle.setShowActionsInCompactView(0, 1);
            builder.setStyle(mediaStyle);
            builder.setSmallIcon(R.drawable.ic_notification_hear_v3);

            builder.addAction(R.drawable.ic_baseline_visibility_24px, InvidyoApplication.instance.getResources().getString(R.string.watchNow), openPlayerWithStreamID);
            builder.addAction(R.drawable.ic_baseline_stop_24px, InvidyoApplication.instance.getResources().getString(R.string.Stop), stopIntentExecute);

            if (retrying.booleanValue()) {
                contentText = InvidyoApplication.instance.getResources().getString(R.string.audio_only) + " - " + InvidyoApplication.instance.getResources().getString(R.string.reconnecting);
            } else {
                contentText = InvidyoApplication.instance.getResources().getString(R.string.audio_only);
            }

            builder.setContentText(contentText);
            builder.setColor(notificationColor);

            notif = builder.build();

        }
        return notif;
    }

}
