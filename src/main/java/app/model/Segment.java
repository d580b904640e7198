/*
 * Holds raw lists of points and labels, a start id, a ratio, and x and y offsets that start at
 * zero.
 */
package app.model;

import java.util.ArrayList;

public final class Segment {

    public final ArrayList points = new ArrayList();
    public final ArrayList labels = new ArrayList();
    public Long startId;
    public Float ratio;
    public float offsetX = 0;
    public float offsetY = 0;

}
