/*
 * Pairs an InvidyoApi event type, fixed at construction, with a flag that callers can change
 * later.
 */
package app.model;

import app.api.InvidyoApi;

public final class Binding {

    public final InvidyoApi.EventType callback;
    public boolean flagged;

    public Binding(final InvidyoApi.EventType callback, final boolean flagged) {
        this.callback = callback;
        this.flagged = flagged;
    }

}
