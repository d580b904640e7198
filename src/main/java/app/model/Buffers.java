/*
 * Holds two raw lists, queued and pending, each created empty with an initial capacity of ten.
 */
package app.model;

import java.util.ArrayList;

public final class Buffers {

    public final ArrayList queued;
    public final ArrayList pending;

    public Buffers() {

        queued = new ArrayList(10);
        pending = new ArrayList(10);
    }

}
