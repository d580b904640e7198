/*
 * Holds an event type and its epoch-millisecond timestamp for the per-stream notification history.
 */
package tr.com.obbetec.invidyo.notification;

public final class NotificationEntry {
    public final String type;
    public final Long timestamp;

    public NotificationEntry(final String type, final Long timestamp) {
        this.type = type; this.timestamp = timestamp;
    }
}
