/*
 * Another set of static wrappers, each making one platform call. They add a StrictMode check,
 * clear a decode field, build the face notification channel, set a null shortcut id, and run a
 * Bundle-based content query.
 */
package app.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;

public final class CompatHelper {

    public static void enableUnbufferedIoCheck(final StrictMode.ThreadPolicy.Builder builder) {
        // The builder only gains the check here. It takes effect once the built policy is set on a
        // thread.
        builder.detectUnbufferedIo();
    }

    public static void clearColorSpace(final BitmapFactory.Options options) {
        options.outColorSpace = null;
    }

    public static NotificationChannel createFaceChannel() {
        // As with the other channels, the caller must register it with NotificationManager before
        // notifications can use this id.
        final NotificationChannel channel = new NotificationChannel("invidyo_channel_face", "Nestview Face", NotificationManager.IMPORTANCE_DEFAULT);
        return channel;
    }

    public static Notification.Builder withShortcutId(final Notification.Builder builder) {
        return builder.setShortcutId(null);
    }

    public static void doNothing() {
    }

    public static Cursor queryContent(final ContentResolver contentResolver, final Uri uri, final String[] strings, final Bundle args) {
        // Uses the query overload that takes a Bundle of query arguments, with a null cancellation
        // signal, so the query cannot be cancelled.
        return contentResolver.query(uri, strings, args, null);
    }

}
