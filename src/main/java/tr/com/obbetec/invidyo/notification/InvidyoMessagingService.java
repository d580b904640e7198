/*
 * Receives Firebase data messages for camera streams and turns each one into a system
 * notification. onMessageReceived drops empty payloads and users with no stored username, then
 * hands the data map to showNotification. showNotification records the event in the static
 * per-stream history maps and picks a large icon. It then finds or creates the shared TimerEntry
 * keyed by the notification slot id, updates that entry's counters and detail, and sets the title,
 * text, channel and intents according to the event type. notificationId maps a stream id and a
 * type to the slot under which a notification is posted, replaced or cancelled, so later events in
 * the same slot update one notification instead of adding new ones. fetchToken and onNewToken
 * leave token storage to RegistrationCallback.
 */
package tr.com.obbetec.invidyo.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import api.DrawableUtils;
import androidx.core.app.NotificationCompat;
import timer.TimerEntry;
import app.http.TemperatureUnit;
import util.MathUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.views.RoundedImageView;

public class InvidyoMessagingService extends FirebaseMessagingService {
    /**
     * Per-stream history of recent messages, keyed by stream id; each entry stores the payload
     * title as its type and the payload time. showNotification appends to it and
     * countRecentNotifications reads it, and both drop entries older than an hour before using the
     * list.
     */
    public static final HashMap<Long, ArrayList<NotificationEntry>> recentByStream = new HashMap<>();
    /**
     * Most recent message per stream, overwritten by every message that carries an id, a title and
     * a time.
     */
    public static final HashMap<Long, NotificationEntry> latestByStream = new HashMap<>();

    /**
     * Counts one type's entries for a stream within the last hour. It changes the shared list:
     * expired entries are removed before counting, so a call also trims the history. A stream with
     * no list returns 0.
     */
    public static int countRecentNotifications(final Long streamId, final String type) {
        final ArrayList<NotificationEntry> recentEntries = recentByStream.get(streamId);
        if (recentEntries == null) {
            return 0;
        }

        // Entries older than one hour are dropped
        final ArrayList<NotificationEntry> expiredEvents = new ArrayList<>();
        for (final NotificationEntry entry : recentEntries) {
            // The cutoff is now minus 3,600,000 ms. With now at 10,000,000, an entry stamped
            // 6,000,000 is dropped and one stamped 6,500,000 stays. The payload time is stored
            // unchanged, so it must be epoch milliseconds.
            if (entry.timestamp < System.currentTimeMillis() - 1 * 60 * 60 * 1000) {
                expiredEvents.add(entry);
            }
        }
        recentEntries.removeAll(expiredEvents);

        int count = 0;
        for (final NotificationEntry entry : recentEntries) {
            // entry.type is never null, because showNotification only records entries that have a
            // title; a null type argument simply matches nothing.
            if (entry.type.equals(type)) {
                count++;
            }
        }
        return count;
    }

    // Notification ids are derived from the stream id and the event type
    public static Integer notificationId(final Long streamId, final String type) {
        // Base id for most types: the stream id times 100, narrowed to int, so stream 42 gives
        // 4200. The product is computed in long and the cast keeps only the low 32 bits, so stream
        // ids above about 21,474,836 wrap around.
        Integer myNotificationId = (int)(streamId * 100);

        Long result = streamId;
        // The three sensor types share the bare base id, so a temperature, humidity or air-quality
        // notification for a stream replaces the previous one of any of the three.
        if (type.equals("TEMPERATURE") || type.equals("HUMIDITY") || type.equals("AIR_QUALITY")) {
            return myNotificationId;
        } else if (type.equals("MOTION") || type.equals("AUDIO_PEAK")) {
            // Motion and audio-peak use the stream id itself (stream 42 gives 42). They share one
            // slot and, in showNotification, one TimerEntry whose counters add up across both
            // types.
            return result.intValue();
        } else if (type.equals("FACE")) {
            // The remaining types pass the base id and a per-type kind number to
            // MathUtils.withKind; camera connect and disconnect share kind 2 and therefore one
            // slot.
            return MathUtils.withKind(myNotificationId, 1);
        } else if (type.equals("SUMMARY_READY")) {
            return MathUtils.withKind(myNotificationId, 6);
        } else if (type.equals("SMILE")) {
            return MathUtils.withKind(myNotificationId, 3);
        } else if (type.equals("CRY")) {
            return MathUtils.withKind(myNotificationId, 5);
        } else if (type.equals("CAMERA_CONNECTED") || type.equals("CAMERA_DISCONNECTED")) {
            return MathUtils.withKind(myNotificationId, 2);
        } else if (type.equals("SERVER_MSJ")) {
            return MathUtils.withKind(myNotificationId, 4);
        } else if (type.equals("AUDIO_IMPULSE")) {
            return MathUtils.withKind(myNotificationId, 8);
        } else if(type.equals("COUGHING")) {
            return MathUtils.withKind(myNotificationId, 9);
        } else if(type.equals("SLEEP_LOG_UPDATE")) {
            return MathUtils.withKind(myNotificationId, 10);
        }
        // Any type not listed above, such as an unknown server type, falls through to kind 7.
        return MathUtils.withKind(myNotificationId, 7);
    }

    /**
     * Requests the current registration token asynchronously; RegistrationCallback stores it when
     * the task completes.
     */
    public static void fetchToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new RegistrationCallback());
    }

    @Override
    public final void onMessageReceived(RemoteMessage notificationReceivedEvent) {
        // Messages without a data map, such as notification-only messages, are ignored, because
        // everything shown is built from data keys.
        if (notificationReceivedEvent.getData().size() <= 0) {
            return;
        }
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);
        // A missing username key reads as the empty-string default, so a missing value and a blank
        // value both stop here, before any history is recorded.
        final String userName = settings.getString("invidyoUsername", "");
        if (userName.equals("")) {
            return;
        }
        showNotification(notificationReceivedEvent.getData());
    }

    @Override
    public final void onNewToken(String token) {
        // The token passed in is not used; the same asynchronous getToken request as in fetchToken
        // runs, so saving stays in RegistrationCallback.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new RegistrationCallback());
    }

    /**
     * Builds and posts one notification from a data map. Keys read: title (compared against the
     * event type strings), text, id (stream id), time, eventDetails, sensorValue, sensorUnit and
     * image.
     */
    public final void showNotification(Map notificationPayload) {
        // Everything runs inside one try block. A missing or non-numeric id or time, a non-numeric
        // air-quality value or a short sleep-log string throws; the catch logs the exception and
        // nothing is posted, though history changes already made are kept.
        try {
            final NotificationCompat.Builder nBuilder;

            String n_title = (String) notificationPayload.get("title");
            String n_body = (String) notificationPayload.get("text");
            String n_streamId = (String) notificationPayload.get("id");
            String n_time = (String) notificationPayload.get("time");
            String n_value = (String) notificationPayload.get("eventDetails");
            String n_sensorValue = (String) notificationPayload.get("sensorValue");
            String n_sensorUnit = (String) notificationPayload.get("sensorUnit");
            Bitmap myIcon = null;
            Drawable drawable;
            // History is recorded only when id, title and time are all present; the title doubles
            // as the entry type that countRecentNotifications matches.
            if(n_streamId != null && n_title !=null && n_time != null) {
                // Long.valueOf throws NumberFormatException for a non-numeric id or time, which
                // ends the whole call through the outer catch.
                latestByStream.put(Long.valueOf(n_streamId), new NotificationEntry(n_title, Long.valueOf(n_time)));
                final ArrayList<NotificationEntry> recentEntries = recentByStream.get(Long.valueOf(n_streamId));
                // The first message for a stream creates its list; later messages prune hour-old
                // entries, as countRecentNotifications does, and then append.
                if (recentEntries == null) {
                    final ArrayList<NotificationEntry> newRecentEntries = new ArrayList<>();
                    newRecentEntries.add(new NotificationEntry(n_title, Long.valueOf(n_time)));
                    recentByStream.put(Long.valueOf(n_streamId), newRecentEntries);
                } else {
                    final ArrayList<NotificationEntry> expiredEvents = new ArrayList<>();
                    for (final NotificationEntry entry : recentEntries) {
                        if (entry.timestamp < System.currentTimeMillis() - 1 * 60 * 60 * 1000) {
                            expiredEvents.add(entry);
                        }
                    }
                    recentEntries.removeAll(expiredEvents);
                    recentEntries.add(new NotificationEntry(n_title, Long.valueOf(n_time)));
                }
            }

            // Without a title there is no type to branch on, so neither history nor a notification
            // is produced.
            if(n_title == null) {
                return;
            }
            String n_image = (String) notificationPayload.get("image");
            // A non-empty image is base64-decoded and rounded to notification_icon_size pixels;
            // any exception during decoding or rounding leaves no large icon. Without an image,
            // only MOTION and AUDIO_PEAK get a built-in icon here, while the sensor branches below
            // set their own.
            if(n_image != null && !n_image.isEmpty()) {
                byte[] decodedString = Base64.decode(n_image, Base64.DEFAULT);
                try {
                    myIcon = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    myIcon = RoundedImageView.roundBitmap(myIcon, (int) InvidyoApplication.instance.getResources().getDimensionPixelSize(R.dimen.notification_icon_size));
                }catch (Exception e) {
                    myIcon = null;
                }
            } else {
                try {
                    boolean isDarkMode = false;
                    int uiMode = InvidyoApplication.instance.getResources().getConfiguration().uiMode;
                    // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits; only
                    // UI_MODE_NIGHT_YES selects the white icon variants, and any other value keeps
                    // the black ones.
                    switch (uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                        case Configuration.UI_MODE_NIGHT_YES:
                            isDarkMode = true;
                            break;
                    }

                    if ("MOTION".equals(n_title)) {
                        // Above API 23 the framework's themed getDrawable is used; API 23 and
                        // below load the vector resources through VectorDrawableCompat.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            drawable = InvidyoApplication.instance.getResources().getDrawable(isDarkMode ? R.drawable.ic_filter_movement_white_v3 : R.drawable.ic_filter_movement_black_v3, InvidyoApplication.instance.getTheme());
                        } else {
                            drawable = VectorDrawableCompat.create(InvidyoApplication.instance.getResources(), isDarkMode ? R.drawable.ic_filter_movement_white_v3 : R.drawable.ic_filter_movement_black_v3, InvidyoApplication.instance.getTheme());
                        }
                        myIcon = DrawableUtils.toBitmap(drawable);
                    } else if ("AUDIO_PEAK".equals(n_title)) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            drawable = InvidyoApplication.instance.getResources().getDrawable(isDarkMode ? R.drawable.ic_filter_sound_white_v3 : R.drawable.ic_filter_sound_black_v3, InvidyoApplication.instance.getTheme());
                        } else {
                            drawable = VectorDrawableCompat.create(InvidyoApplication.instance.getResources(), isDarkMode ? R.drawable.ic_filter_sound_white_v3 : R.drawable.ic_filter_sound_black_v3, InvidyoApplication.instance.getTheme());
                        }
                        myIcon = DrawableUtils.toBitmap(drawable);
                    }
                } catch (Exception e){}
            }
            // Default channel. Several branches below replace it with setChannelId, and the last
            // call made before build decides the channel.
            nBuilder = new NotificationCompat.Builder(InvidyoApplication.instance, "invidyo_channel_1");

            Intent deleteIntent;
            PendingIntent pUnreadDeleteIntent;

            TimerEntry latestEvent = null;
            // Used for the current-time stamp inside the camera connect and disconnect details.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM/yyyy");
            Long eventId = null;
            // eventId is the notification slot id widened to long, not the stream id. TimerEntry
            // objects are matched by it, so stream 42's MOTION and AUDIO_PEAK share entry 42 while
            // TEMPERATURE uses 4200. A null stream id leaves eventId null, and no existing entry
            // matches.
            if(n_streamId != null) {
                eventId = (long) notificationId(Long.valueOf(n_streamId), n_title);
            }

            // The shared list is locked while it is iterated. Each entry with this slot id
            // receives the new body and id, and the last one found becomes latestEvent.
            synchronized (InvidyoApplication.timerEntries) {
                for (final TimerEntry entry : InvidyoApplication.timerEntries) {
                    if(entry.getStreamId() == null || !entry.getStreamId().equals(eventId)) {
                        continue;
                    }

                    latestEvent = entry;
                    latestEvent.setName(n_body);
                    latestEvent.setStreamId(eventId);
                    if(n_time == null) {
                        format.format(new Date());
                    } else {
                        format.format(new Date(Long.parseLong(n_time)));
                    }
                }
            }
            // With no entry yet for this slot, a fresh TimerEntry is created and added under the
            // same lock, so its counters carry over to later messages for the slot.
            if(latestEvent == null) {
                latestEvent = new TimerEntry();
                latestEvent.setName(n_body);
                if(n_time == null) {
                    format.format(new Date());
                } else {
                    format.format(new Date(Long.parseLong(n_time)));
                }
                latestEvent.setStreamId(eventId);

                synchronized (InvidyoApplication.timerEntries) {
                    InvidyoApplication.timerEntries.add(latestEvent);
                }
            }

            // Detection events: each adds a localized suffix to the body and raises its own
            // counter on the slot entry. SMILE, CRY and FACE also switch to their own channel, and
            // all seven then share the same tap intent.
            if ("MOTION".equals(n_title) ||
                    "AUDIO_PEAK".equals(n_title) ||
                    "FACE".equals(n_title) ||
                    "SMILE".equals(n_title) ||
                    "CRY".equals(n_title) ||
                    "AUDIO_IMPULSE".equals(n_title) ||
                    "COUGHING".equals(n_title)) {

                if ("MOTION".equals(n_title)) {
                    n_body += " - " + InvidyoApplication.instance.getString(R.string.gcm_motion);
                    latestEvent.setMotionCount(latestEvent.getMotionCount() + 1);
                } else

                if ("AUDIO_PEAK".equals(n_title)) {
                    n_body += " - " + InvidyoApplication.instance.getString(R.string.gcm_audio);
                    latestEvent.setAudioCount(latestEvent.getAudioCount() + 1);
                } else

                if ("AUDIO_IMPULSE".equals(n_title)) {
                    n_body += " - " + InvidyoApplication.instance.getString(R.string.gcm_audio_impulse);
                    latestEvent.setAudioImpulseCount(latestEvent.getAudioImpulseCount() + 1);
                } else

                if ("COUGHING".equals(n_title)) {
                    n_body += " - " + InvidyoApplication.instance.getString(R.string.gcm_coughing);
                    latestEvent.setCoughingCount(latestEvent.getCoughingCount() + 1);
                } else

                if ("SMILE".equals(n_title)) {
                    nBuilder.setChannelId("invidyo_channel_smile");
                    n_body += " - " + InvidyoApplication.instance.getString(R.string.gcm_smile);
                    latestEvent.setSmileCount(latestEvent.getSmileCount() + 1);
                } else

                if ("CRY".equals(n_title)) {
                    nBuilder.setChannelId("invidyo_channel_cry");
                    n_body += " - " + InvidyoApplication.instance.getString(R.string.gcm_cry);
                    latestEvent.setCryCount(latestEvent.getCryCount() + 1);
                } else

                if ("FACE".equals(n_title)) {
                    nBuilder.setChannelId("invidyo_channel_face");
                    // FACE appends the eventDetails value after a colon, or the unknown string
                    // when that value is missing or empty.
                    if(n_value != null && !n_value.isEmpty()) {
                        n_body += " - " + InvidyoApplication.instance.getString(R.string.gcm_face) + ":" + n_value;
                    } else {
                        n_body += " - " + InvidyoApplication.instance.getString(R.string.gcm_face) + ":" + getResources().getString(R.string.unknown);
                    }
                    latestEvent.setFaceCount(latestEvent.getFaceCount() + 1);
                }

                // A tap opens notificationActivity in a cleared new task, with the stream id and
                // the type as extras.
                Intent resultIntent = new Intent(InvidyoApplication.instance, InvidyoApplication.notificationActivity);
                resultIntent.putExtra("notificationStreamId", n_streamId);
                resultIntent.putExtra("notificationType", n_title);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // A unique action makes each Intent differ under Intent.filterEquals, which
                // ignores extras. With request code 0 and FLAG_CANCEL_CURRENT, a shared action
                // would cancel the tap intents held by earlier notifications.
                resultIntent.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent resultPendingIntent = PendingIntent.getActivity(InvidyoApplication.instance, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                nBuilder.setContentIntent(resultPendingIntent);
            } else if ("SERVER_MSJ".equals(n_title)) {
                // SERVER_MSJ clears the slot entry's detail and calls reset on it, uses the type
                // string itself as the title, and attaches no tap intent.
                latestEvent.setDetail(null);
                latestEvent.reset();
                n_body = n_title;
            } else if ("CAMERA_CONNECTED".equals(n_title)) {
                // Connection events share the connection channel. The body wraps the received text
                // in a formatted string, and the detail records the current device time, not the
                // payload time.
                nBuilder.setChannelId("invidyo_channel_connection");
                n_body = InvidyoApplication.instance.getString(R.string.gcm_cam_connected, n_body);
                latestEvent.setDetail(InvidyoApplication.instance.getString(R.string.gcm_detailed_connected, format.format(new Date())));

                Intent resultIntent = new Intent(InvidyoApplication.instance, InvidyoApplication.notificationActivity);
                resultIntent.putExtra("notificationStreamId", n_streamId);
                resultIntent.putExtra("notificationType", n_title);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent resultPendingIntent = PendingIntent.getActivity(InvidyoApplication.instance, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                nBuilder.setContentIntent(resultPendingIntent);
            } else if ("CAMERA_DISCONNECTED".equals(n_title)) {
                nBuilder.setChannelId("invidyo_channel_connection");
                n_body = InvidyoApplication.instance.getString(R.string.gcm_cam_disconnected, n_body);
                latestEvent.setDetail(InvidyoApplication.instance.getString(R.string.gcm_detailed_disconnected, format.format(new Date())));

                Intent resultIntent = new Intent(InvidyoApplication.instance, InvidyoApplication.notificationActivity);
                resultIntent.putExtra("notificationStreamId", n_streamId);
                resultIntent.putExtra("notificationType", n_title);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent resultPendingIntent = PendingIntent.getActivity(InvidyoApplication.instance, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                nBuilder.setContentIntent(resultPendingIntent);
            } else if ("TEMPERATURE".equals(n_title)) {
                // Sensor events need both sensorValue and eventDetails; if either is missing,
                // nothing is posted.
                if(n_sensorValue == null || n_value == null) {
                    return;
                }
                // The counter is raised before eventDetails is checked, so a value other than LOW
                // or HIGH still counts but returns without posting.
                latestEvent.setSensorCount(latestEvent.getSensorCount() + 1);
                // latestEvent.getName() is the received text set above. The unit comes from
                // sensorUnit, or else from the profile setting: for name N, value 24, no unit and
                // a Celsius profile, the title reads N - temperature 24 followed by the Celsius
                // string.
                n_body = latestEvent.getName() + " - " + InvidyoApplication.instance.getString(R.string.temperature) + " " + n_sensorValue + " " + (n_sensorUnit != null? n_sensorUnit : InvidyoApplication.instance.getString(InvidyoApplication.profile.getUnit().equals(TemperatureUnit.CELSIUS) ? R.string.celcius : R.string.fahrenheit));
                // LOW and HIGH pick the icon colour and the lower or higher detail text; any other
                // value returns without posting.
                if(n_value.equals("LOW")) {
                    myIcon = RoundedImageView.roundBitmap(DrawableUtils.toBitmap(InvidyoApplication.instance.getResources().getDrawable(R.drawable.blue_circle)), InvidyoApplication.instance.getResources().getDimensionPixelSize(R.dimen.notification_icon_size));
                    latestEvent.setDetail(InvidyoApplication.instance.getString(R.string.sensor_value_msg, InvidyoApplication.instance.getString(R.string.temperature), InvidyoApplication.instance.getString(R.string.lower)));
                } else if(n_value.equals("HIGH")) {
                    myIcon = RoundedImageView.roundBitmap(DrawableUtils.toBitmap(InvidyoApplication.instance.getResources().getDrawable(R.drawable.red_circle)), InvidyoApplication.instance.getResources().getDimensionPixelSize(R.dimen.notification_icon_size));
                    latestEvent.setDetail(InvidyoApplication.instance.getString(R.string.sensor_value_msg, InvidyoApplication.instance.getString(R.string.temperature), InvidyoApplication.instance.getString(R.string.higher)));
                } else {
                    return;
                }


                Intent resultIntent = new Intent(InvidyoApplication.instance, InvidyoApplication.notificationActivity);
                resultIntent.putExtra("notificationStreamId", n_streamId);
                resultIntent.putExtra("notificationType", n_title);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent resultPendingIntent = PendingIntent.getActivity(InvidyoApplication.instance, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                nBuilder.setContentIntent(resultPendingIntent);
            } else if ("HUMIDITY".equals(n_title)) {
                if(n_sensorValue == null || n_value == null) {
                    return;
                }
                latestEvent.setSensorCount(latestEvent.getSensorCount() + 1);
                // Humidity always ends in a literal percent sign, so value 55 gives a title ending
                // in 55%.
                n_body = latestEvent.getName() + " - " + InvidyoApplication.instance.getString(R.string.humidity) + " " + n_sensorValue + "%";
                if(n_value.equals("LOW")) {
                    myIcon = RoundedImageView.roundBitmap(DrawableUtils.toBitmap(InvidyoApplication.instance.getResources().getDrawable(R.drawable.yellow_circle)), InvidyoApplication.instance.getResources().getDimensionPixelSize(R.dimen.notification_icon_size));
                    latestEvent.setDetail(InvidyoApplication.instance.getString(R.string.sensor_value_msg, InvidyoApplication.instance.getString(R.string.humidity), InvidyoApplication.instance.getString(R.string.lower)));
                } else if(n_value.equals("HIGH")) {
                    myIcon = RoundedImageView.roundBitmap(DrawableUtils.toBitmap(InvidyoApplication.instance.getResources().getDrawable(R.drawable.blue_circle_2)), InvidyoApplication.instance.getResources().getDimensionPixelSize(R.dimen.notification_icon_size));
                    latestEvent.setDetail(InvidyoApplication.instance.getString(R.string.sensor_value_msg, InvidyoApplication.instance.getString(R.string.humidity), InvidyoApplication.instance.getString(R.string.higher)));
                } else {
                    return;
                }


                Intent resultIntent = new Intent(InvidyoApplication.instance, InvidyoApplication.notificationActivity);
                resultIntent.putExtra("notificationStreamId", n_streamId);
                resultIntent.putExtra("notificationType", n_title);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent resultPendingIntent = PendingIntent.getActivity(InvidyoApplication.instance, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                nBuilder.setContentIntent(resultPendingIntent);
            } else if ("AIR_QUALITY".equals(n_title)) {
                if(n_sensorValue == null || n_value == null) {
                    return;
                }
                latestEvent.setSensorCount(latestEvent.getSensorCount() + 1);
                // Integer.valueOf throws on a non-numeric sensorValue, which ends the call in the
                // outer catch.
                final int sensorValue = Integer.valueOf(n_sensorValue);
                n_body = latestEvent.getName() + " - " + InvidyoApplication.instance.getString(R.string.air_quality) + " ";
                // Levels 0 and 1 share the very-good icon, while 2 and 3 have their own icons; any
                // other value, such as 7 or -1, is shown as very good.
                switch (sensorValue) {
                    case 0:
                        n_body += InvidyoApplication.instance.getString(R.string.air_very_good);
                        myIcon = RoundedImageView.roundBitmap(DrawableUtils.toBitmap(InvidyoApplication.instance.getResources().getDrawable(R.drawable.air_circle_vg)), InvidyoApplication.instance.getResources().getDimensionPixelSize(R.dimen.notification_icon_size));
                        break;
                    case 1:
                        n_body += InvidyoApplication.instance.getString(R.string.air_good);
                        myIcon = RoundedImageView.roundBitmap(DrawableUtils.toBitmap(InvidyoApplication.instance.getResources().getDrawable(R.drawable.air_circle_vg)), InvidyoApplication.instance.getResources().getDimensionPixelSize(R.dimen.notification_icon_size));
                        break;
                    case 2:
                        n_body += InvidyoApplication.instance.getString(R.string.air_bad);
                        myIcon = RoundedImageView.roundBitmap(DrawableUtils.toBitmap(InvidyoApplication.instance.getResources().getDrawable(R.drawable.air_circle_b)), InvidyoApplication.instance.getResources().getDimensionPixelSize(R.dimen.notification_icon_size));
                        break;
                    case 3:
                        n_body += InvidyoApplication.instance.getString(R.string.air_very_bad);
                        myIcon = RoundedImageView.roundBitmap(DrawableUtils.toBitmap(InvidyoApplication.instance.getResources().getDrawable(R.drawable.air_circle_vb)), InvidyoApplication.instance.getResources().getDimensionPixelSize(R.dimen.notification_icon_size));
                        break;
                    default:
                        n_body += InvidyoApplication.instance.getString(R.string.air_very_good);
                        myIcon = RoundedImageView.roundBitmap(DrawableUtils.toBitmap(InvidyoApplication.instance.getResources().getDrawable(R.drawable.air_circle_vg)), InvidyoApplication.instance.getResources().getDimensionPixelSize(R.dimen.notification_icon_size));
                        break;
                }
                // Here the icon depends on the level, and eventDetails only picks the detail text,
                // but it must still be LOW or HIGH for a notification to be posted.
                if(n_value.equals("LOW")) {
                    latestEvent.setDetail(InvidyoApplication.instance.getString(R.string.sensor_value_msg, InvidyoApplication.instance.getString(R.string.air_quality), InvidyoApplication.instance.getString(R.string.lower)));
                } else if(n_value.equals("HIGH")) {
                    latestEvent.setDetail(InvidyoApplication.instance.getString(R.string.sensor_value_msg, InvidyoApplication.instance.getString(R.string.air_quality), InvidyoApplication.instance.getString(R.string.higher)));
                } else {
                    return;
                }


                Intent resultIntent = new Intent(InvidyoApplication.instance, InvidyoApplication.notificationActivity);
                resultIntent.putExtra("notificationStreamId", n_streamId);
                resultIntent.putExtra("notificationType", n_title);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent resultPendingIntent = PendingIntent.getActivity(InvidyoApplication.instance, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                nBuilder.setContentIntent(resultPendingIntent);
            } else if ("SUMMARY_READY".equals(n_title)) {
                // The summary body gets a suffix; its content text is set later from eventDetails.
                nBuilder.setChannelId("invidyo_channel_summary");
                n_body = n_body + " - " + InvidyoApplication.instance.getString(R.string.gcm_summary);

                Intent resultIntent = new Intent(InvidyoApplication.instance, InvidyoApplication.notificationActivity);
                resultIntent.putExtra("notificationStreamId", n_streamId);
                resultIntent.putExtra("notificationType", n_title);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent resultPendingIntent = PendingIntent.getActivity(InvidyoApplication.instance, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                nBuilder.setContentIntent(resultPendingIntent);
            } else if("SLEEP_LOG_UPDATE".equals(n_title)) {
                // eventDetails is split on colons into a log id, a state and, for PREP and SLEEP,
                // a start time: for x:SLEEP:t the state is SLEEP and t becomes the chronometer
                // base. Fewer than three parts for those states, or a null eventDetails, throws
                // into the outer catch.
                String [] sleepLogDetails = n_value.split(":");
                nBuilder.setChannelId("invidyo_channel_sleep_timer");
                if(sleepLogDetails[1].equals("PREP") || sleepLogDetails[1].equals("SLEEP")) {
                    Long sleepTime = Long.valueOf(sleepLogDetails[2]);
                    // With usesChronometer set, the notification shows a running counter based on
                    // the when time instead of a fixed timestamp.
                    nBuilder.setUsesChronometer(true);
                    nBuilder.setWhen(sleepTime);
                }

                Intent resultIntent = new Intent(InvidyoApplication.instance, InvidyoApplication.notificationActivity);
                resultIntent.putExtra("notificationStreamId", n_streamId);
                resultIntent.putExtra("notificationType", n_title);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent resultPendingIntent = PendingIntent.getActivity(InvidyoApplication.instance, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                nBuilder.setContentIntent(resultPendingIntent);
            } else {
                // Unlisted types show the type string as the title, with no tap intent.
                n_body = n_title;
            }

            // Inbox lines are collected only for types other than SUMMARY_READY and
            // SLEEP_LOG_UPDATE, and only the first line becomes the content text.
            ArrayList<String> inboxMessages = new ArrayList<>();
            if("SUMMARY_READY".equals(n_title)) {
                // For summaries, the eventDetails value becomes the content text unchanged.
                nBuilder.setContentText(n_value);
            } else if("SLEEP_LOG_UPDATE".equals(n_title)) {
                // The split and the channel repeat the choices made in the branch above, so that
                // branch's checks on the state still hold here.
                String [] sleepLogDetails = n_value.split(":");
                nBuilder.setChannelId("invidyo_channel_sleep_timer");
                // The received text stays the content; the title depends on the sleep state
                final String sleepText = n_body;
                n_body = n_title;
                // PREP offers two actions: a SLEEP broadcast to SleepLogActionReceiver carrying
                // the log id, and a wake-up action that opens the activity with wakePanel set.
                if(sleepLogDetails[1].equals("PREP")) {
                    n_body = InvidyoApplication.instance.getString(R.string.gcm_prep_sleep_text);

                    Intent actionIntent = new Intent(this, SleepLogActionReceiver.class);
                    actionIntent.setAction("SLEEP");
                    actionIntent.putExtra ("EXTRA_SLEEP_LOG_ID", sleepLogDetails[0]);
                    // The request code is the slot id, so each stream's sleep action is a separate
                    // PendingIntent; FLAG_UPDATE_CURRENT puts the latest log id into an existing
                    // one for the same slot.
                    PendingIntent actionPendingIntent = PendingIntent.getBroadcast (this, notificationId(Long.valueOf(n_streamId), n_title), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    nBuilder.addAction (0, getResources().getString(R.string.start_sleep), actionPendingIntent);

                    actionIntent = new Intent(InvidyoApplication.instance, InvidyoApplication.notificationActivity);
                    actionIntent.putExtra("notificationStreamId", n_streamId);
                    actionIntent.putExtra("notificationType", n_title);
                    actionIntent.putExtra("wakePanel", true);
                    actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    actionIntent.setAction(Long.toString(System.currentTimeMillis()));
                    PendingIntent actionPIntent = PendingIntent.getActivity (InvidyoApplication.instance, 0, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    nBuilder.addAction (0, getResources().getString(R.string.wake_up), actionPIntent);
                } else if(sleepLogDetails[1].equals("SLEEP")) {
                    n_body = InvidyoApplication.instance.getString(R.string.gcm_sleep_text);
                    Intent actionIntent = new Intent(InvidyoApplication.instance, InvidyoApplication.notificationActivity);
                    actionIntent.putExtra("notificationStreamId", n_streamId);
                    actionIntent.putExtra("notificationType", n_title);
                    actionIntent.putExtra("wakePanel", true);
                    actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    actionIntent.setAction(Long.toString(System.currentTimeMillis()));
                    PendingIntent actionPIntent = PendingIntent.getActivity (InvidyoApplication.instance, 0, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    nBuilder.addAction (0, getResources().getString(R.string.wake_up), actionPIntent);
                } else if(sleepLogDetails[1].equals("WAKE")) {
                    n_body = InvidyoApplication.instance.getString(R.string.gcm_wake_text);
                } else if(sleepLogDetails[1].equals("REMOVE")) {
                    NotificationManager mNotificationManager = (NotificationManager) InvidyoApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(notificationId(Long.valueOf(n_streamId), n_title));
                    return;
                }

                // The content text is the originally received text, saved before the title was
                // replaced.
                nBuilder.setContentText(sleepText);
            } else {
                // For all other types, summary lines are built from every TimerEntry in this slot.
                synchronized (InvidyoApplication.timerEntries) {
                    for (final TimerEntry entry : InvidyoApplication.timerEntries) {
                        if(entry.getStreamId() == null || !entry.getStreamId().equals(eventId)) {
                            continue;
                        }

                        // A line is written when any counter is nonzero, but only the categories
                        // tied to the current type are listed; when only unrelated counters are
                        // nonzero, the line is empty and is still added.
                        if(entry.getMotionCount() != 0 || entry.getAudioCount() != 0 || entry.getFaceCount() != 0 || entry.getSensorCount() != 0 || entry.getCryCount() != 0 || entry.getSmileCount() != 0 || entry.getAudioImpulseCount() != 0 || entry.getCoughingCount() != 0) {
                            String message = "";
                            boolean first = true;

                            // For a MOTION message on an entry with motion 2 and audio 1, the line
                            // reads 2 motion, 1 audio followed by the events word; the first flag
                            // decides whether a comma goes before each part.
                            if("FACE".equals(n_title) && entry.getFaceCount() > 0) {
                                message = entry.getFaceCount() + " " + InvidyoApplication.instance.getString(R.string.face);
                                first = false;
                            }

                            // These four types list all four counters, so motion and audio-peak,
                            // which share one entry, are reported together.
                            if("MOTION".equals(n_title) || "AUDIO_PEAK".equals(n_title) || "AUDIO_IMPULSE".equals(n_title) || "COUGHING".equals(n_title)) {
                                if(entry.getMotionCount() > 0) {
                                    if(!first) {
                                        message += ", ";
                                    }
                                    message += entry.getMotionCount() + " " + InvidyoApplication.instance.getString(R.string.motion);
                                    first = false;
                                }
                                if(entry.getAudioCount() > 0) {
                                    if(!first) {
                                        message += ", ";
                                    }
                                    message += entry.getAudioCount() + " " + InvidyoApplication.instance.getString(R.string.audio);
                                    first = false;
                                }
                                if(entry.getAudioImpulseCount() > 0) {
                                    if(!first) {
                                        message += ", ";
                                    }
                                    message += entry.getAudioImpulseCount() + " " + InvidyoApplication.instance.getString(R.string.audioImpulse);
                                    first = false;
                                }
                                if(entry.getCoughingCount() > 0) {
                                    if(!first) {
                                        message += ", ";
                                    }
                                    message += entry.getCoughingCount() + " " + InvidyoApplication.instance.getString(R.string.coughing);
                                    first = false;
                                }
                            }

                            // The three sensor types share one sensor counter, since they also
                            // share one slot.
                            if(("TEMPERATURE".equals(n_title) || "AIR_QUALITY".equals(n_title) || "HUMIDITY".equals(n_title)) && entry.getSensorCount() > 0) {
                                if(!first) {
                                    message += ", ";
                                }
                                message += entry.getSensorCount() + " " + InvidyoApplication.instance.getString(R.string.sensor);
                                first = false;
                            }

                            if("SMILE".equals(n_title) && entry.getSmileCount() > 0) {
                                if(!first) {
                                    message += ", ";
                                }
                                message += entry.getSmileCount() + " " + InvidyoApplication.instance.getString(R.string.smile);
                                first = false;
                            }

                            if("CRY".equals(n_title) && entry.getCryCount() > 0) {
                                if(!first) {
                                    message += ", ";
                                }
                                message += entry.getCryCount() + " " + InvidyoApplication.instance.getString(R.string.cry);
                            }

                            // The trailing events word is added only when some part was written.
                            if(!message.isEmpty()) {
                                message += " " + InvidyoApplication.instance.getString(R.string.events_no_cap);
                            }

                            inboxMessages.add(message);
                        }

                        // The entry's detail, set by the sensor and connection branches, follows
                        // its counter line.
                        if(entry.getDetail() != null) {
                            inboxMessages.add(entry.getDetail());
                        }
                    }
                }

                // With no lines there is nothing to show, so no notification is posted.
                if(inboxMessages.isEmpty()) {
                    return;
                }
                // Only the first line reaches the content text, so when a counter line exists the
                // detail line is not shown.
                nBuilder.setContentText(inboxMessages.get(0));
            }

            // Settings common to every posted notification; the title is the body text assembled
            // above.
            nBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
            nBuilder.setContentTitle(n_body);
            nBuilder.setAutoCancel(true);

            if (myIcon != null) {
                nBuilder.setLargeIcon(myIcon);
            }
            // Lights are set on the builder, and sound is OR-ed into the built Notification's
            // defaults bit field afterwards, so both apply.
            nBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

            // Dismissal broadcasts DELETE_NOTIFICATION to DeleteReceiver with the slot id as a
            // Long detailId. A missing stream id makes Long.valueOf throw here, so nothing is
            // posted.
            deleteIntent = new Intent(InvidyoApplication.instance, DeleteReceiver.class);
            deleteIntent.setAction("DELETE_NOTIFICATION");
            deleteIntent.putExtra("detailId", Long.valueOf(notificationId(Long.valueOf(n_streamId), n_title)));
            // Using the slot id as the request code keeps each slot's delete intent separate;
            // FLAG_CANCEL_CURRENT replaces the previous delete intent for that slot.
            pUnreadDeleteIntent = PendingIntent.getBroadcast(InvidyoApplication.instance, notificationId(Long.valueOf(n_streamId), n_title), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            nBuilder.setDeleteIntent(pUnreadDeleteIntent);

            Notification buildNotification = nBuilder.build();
            buildNotification.defaults |= Notification.DEFAULT_SOUND;
            NotificationManager mNotificationManager = (NotificationManager) InvidyoApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting under the slot id replaces any notification already in that slot, so a
            // second MOTION for stream 42 updates notification 42 with the increased counters.
            mNotificationManager.notify(notificationId(Long.valueOf(n_streamId), n_title), buildNotification);
        } catch (Exception ex) {
            InvidyoApplication.logException(ex);
        }
    }
}
