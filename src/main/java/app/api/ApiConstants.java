/*
 * Holds app-wide static settings and model checks for connected devices. The model predicates
 * compare a MediaSource description, or a Settings model, with fixed model strings, and return
 * false for a null argument. isInv3Family matches any description containing "INV3", and the
 * legacy and supported checks are built on it. The color getters read the application's resources,
 * so they need the application instance to be set first.
 */
package app.api;

import app.model.MediaSource;
import app.model.Settings;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class ApiConstants {

    public static final Integer requestTimeout = 25000;
    /**
     * Mutable global switch, read by getStreamProtocol on each call.
     */
    public static boolean flashMode = false;
    public static final Boolean defaultEnabled = true;
    public static final Long oneDayMillis = 86400000L;
    public static final Long tenMinutesMillis = 600000L;
    public static Integer channelTag;
    public static final Float layoutRatio = 1.8f;

    /**
     * Integer division truncates, so a timestamp taken 90 minutes ago yields 1.
     */
    public static Long hoursSince(long then) {
        try {
            // milliseconds per hour
            return ((System.currentTimeMillis() - then) / 3600000);
        } catch (Exception ex) {
            return null;
        }
    }

    public static int getWatchBlueLineColor() {
        // Throws if InvidyoApplication.instance has not been set yet.
        return InvidyoApplication.instance.getResources().getColor(R.color.watch_blue_line_color);
    }

    public static int getWhiteColor() {
        return InvidyoApplication.instance.getResources().getColor(R.color.White);
    }

    public static String getStreamProtocol() {
        return flashMode ? "flash" : "rtsp";
    }

    public static int getTopMenuGradientColor() {
        return InvidyoApplication.instance.getResources().getColor(R.color.top_menu_gradient_1);
    }

    public static boolean isLegacyDevice(MediaSource mediaSource) {
        // True for any INV3-family description or exactly "INV110".
        return isInv3Family(mediaSource) || (mediaSource != null && "INV110".equals(mediaSource.description));
    }

    public static boolean isSupportedDevice(MediaSource mediaSource) {
        // Same set as isLegacyDevice plus "INV400".
        return isInv3Family(mediaSource) || (mediaSource != null && "INV110".equals(mediaSource.description)) || isInv400(mediaSource);
    }

    public static boolean isInvidyoCam(MediaSource mediaSource) {
        return null != mediaSource && "InvidyoCam".equals(mediaSource.description);
    }

    public static boolean isInv300(MediaSource mediaSource) {
        return null != mediaSource && "INV300".equals(mediaSource.description);
    }

    public static boolean isInv310(Settings s) {
        // Checks the Settings model field, not a MediaSource description.
        return null != s && "INV310".equals(s.model);
    }

    public static boolean isInv3Family(MediaSource mediaSource) {
        // Case-sensitive substring match, so both "INV300" and "INV310" pass.
        return (null != mediaSource && null != mediaSource.description && mediaSource.description.contains("INV3"));
    }

    public static boolean isInv3OrInv400(MediaSource mediaSource) {
        return isInv3Family(mediaSource) || isInv400(mediaSource);
    }

    public static boolean isInv400(MediaSource mediaSource) {
        return null != mediaSource && "INV400".equals(mediaSource.description);
    }

}
