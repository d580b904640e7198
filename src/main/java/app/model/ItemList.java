/*
 * Raw item list with a last-update time; getItems returns the live list, not a copy.
 */
package app.model;

import java.util.ArrayList;

public final class ItemList {
    public Long lastUpdated;
    public final ArrayList items = new ArrayList();

    public final ArrayList getItems() {
        return this.items;
    }

    public final void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
