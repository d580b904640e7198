/*
 * MediaSource subtype holding two intervals in milliseconds; the no-argument constructor leaves
 * both at zero.
 */
package app.model;

public final class SyncSettings extends MediaSource {

    private static final long serialVersionUID = 1L;

    public Long syncInterval = 0L;
    public Long refreshInterval = 0L;

    public SyncSettings() {
    }

    /**
     * The int argument is ignored. This constructor sets a refresh of one hour (3,600,000 ms) and
     * a sync of fifteen minutes (900,000 ms).
     */
    public SyncSettings(final int noop) {
        refreshInterval = 60 * 60 * 1000L;
        syncInterval = 15 * 60 * 1000L;
    }

}
