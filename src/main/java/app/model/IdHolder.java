package app.model;

import java.io.Serializable;

/**
 * Serializable wrapper around a single id.
 */
public final class IdHolder implements Serializable {

    public final Integer id;

    /**
     * The id is stored as given, and null is kept.
     */
    public IdHolder(final Integer id) {
        this.id = id;
    }
}
