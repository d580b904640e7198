package tr.com.obbetec.invidyo.player;

import compat.ForegroundServiceCompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import app.compat.r_2;

import m1.b_2;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

/**
 * Holds the background audio notification in the foreground. It is started with camera extras, or
 * with the stop action to end itself.
 */
public class StartStreamService extends Service {

    public static final int NOTIFICATION_ID = 0;
    public final LocalBinder binder = new LocalBinder();

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes the notification together with the foreground state.
        stopForeground(true);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The stop action returns the default start mode rather than START_REDELIVER_INTENT. It
        // stops nothing unless the service is reported as running.
        if ("ACTION_STOP_FOREGROUND_SERVICE".equals(intent.getAction())) {
            if (InvidyoApplication.isServiceRunning(StartStreamService.class.getName())) {
                stopForeground(true);
                stopSelf();
            }
            return super.onStartCommand(intent, flags, startId);
        } else {
            String camName = intent.getStringExtra("camName");
            // A missing camId becomes -1, which then reaches the notification intent as "-1".
            Long camId = intent.getLongExtra("camId", -1);
            Boolean retrying = intent.getBooleanExtra("retrying", false);

            Notification notification = buildNotification(camName, camId, retrying);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ForegroundServiceCompat.startForegroundCompat(this, notification);
                } else {
                    // startForeground rejects id 0, so the fixed id 1 is used here instead of
                    // NOTIFICATION_ID.
                    startForeground(1, notification);
                }
            } catch (Exception e) {
                InvidyoApplication.logException(e);
                InvidyoApplication.logEvent("UnableToStartBackgroundPlayback2", null);
            }
        }

        // If the process is killed, the last intent is redelivered, so the same notification is
        // rebuilt.
        return START_REDELIVER_INTENT;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Carries no methods; binding gives callers no access to the service.
     */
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
        // The color is NOTIFICATION_ID, which is 0.
        Integer notificationColor = NOTIFICATION_ID;

        // STOP_LIVE is the only action StopStreamService acts on.
        Intent stopIntent = new Intent(InvidyoApplication.appContext, StopStreamService.class);
        stopIntent.setAction("STOP_LIVE");
        stopIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every build update the same stop
        // PendingIntent.
        PendingIntent stopIntentExecute = PendingIntent.getService(InvidyoApplication.appContext, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent notificationIntent = new Intent(InvidyoApplication.appContext, InvidyoApplication.mainActivityClass);
        notificationIntent.putExtra("notificationStreamId", String.valueOf(camId));
        notificationIntent.putExtra("notificationType", "BACKGROUND_AUDIO");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A time-based action makes each intent distinct. Each build therefore gets its own
        // PendingIntent rather than matching an earlier one.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent openPlayerWithStreamID = PendingIntent.getActivity(InvidyoApplication.appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        r_2 builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new r_2(InvidyoApplication.appContext, "invidyo_channel_playback");
        } else {
            builder = new r_2(InvidyoApplication.appContext, null);
        }

        builder.v = 1;
        // Despite the name, this is set only for Huawei devices on API 21 and 22.
        boolean isHuaweiKitKat = false;

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                String manufacturer = android.os.Build.MANUFACTURER;
                if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                    isHuaweiKitKat = true;
                }
            } catch (Exception e) {
                isHuaweiKitKat = false;
            }
        }
        Notification notif;
        // Huawei devices on Lollipop get the notification without the media style
        if (isHuaweiKitKat) {

            builder.j(Notification.FLAG_ONLY_ALERT_ONCE, true);
            builder.j = 1;
            builder.n = "LiveAudio";
            builder.j(Notification.FLAG_ONGOING_EVENT, true);
            builder.s = 1;
            builder.x.icon = R.drawable.ic_notification_hear_v3;

            builder.a(R.drawable.ic_baseline_visibility_24px, InvidyoApplication.appContext.getResources().getString(R.string.watchNow), openPlayerWithStreamID);
            builder.a(R.drawable.ic_baseline_stop_24px, InvidyoApplication.appContext.getResources().getString(R.string.Stop), stopIntentExecute);
            // retrying is unboxed, so a null Boolean throws. onStartCommand always passes a value
            // from getBooleanExtra.
            if (retrying.booleanValue()) {
                contentText = InvidyoApplication.appContext.getResources().getString(R.string.audio_only) + " - " + InvidyoApplication.appContext.getResources().getString(R.string.reconnecting);
            } else {
                contentText = InvidyoApplication.appContext.getResources().getString(R.string.audio_only);
            }

            builder.g(contentText);
            builder.f(notificationColor);

            notif = builder.b();
        } else {
            // Mirrors the Huawei branch except for the media style; keep both branches in step.
            builder.j(Notification.FLAG_ONLY_ALERT_ONCE, true);
            builder.j = 1;
            builder.n = "LiveAudio";
            builder.j(Notification.FLAG_ONGOING_EVENT, true);
            builder.s = 1;

            b_2 mediaStyle = new b_2();
            mediaStyle.e = new int[]{0, 1};
            builder.n(mediaStyle);
            builder.x.icon = R.drawable.ic_notification_hear_v3;

            builder.a(R.drawable.ic_baseline_visibility_24px, InvidyoApplication.appContext.getResources().getString(R.string.watchNow), openPlayerWithStreamID);
            builder.a(R.drawable.ic_baseline_stop_24px, InvidyoApplication.appContext.getResources().getString(R.string.Stop), stopIntentExecute);

            if (retrying.booleanValue()) {
                contentText = InvidyoApplication.appContext.getResources().getString(R.string.audio_only) + " - " + InvidyoApplication.appContext.getResources().getString(R.string.reconnecting);
            } else {
                contentText = InvidyoApplication.appContext.getResources().getString(R.string.audio_only);
            }

            builder.g(contentText);
            builder.f(notificationColor);

            notif = builder.b();

        }
        return notif;
    }

}
