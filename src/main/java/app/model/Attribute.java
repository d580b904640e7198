/*
 * Holds an attribute's id, label, sort order, unit and color, all final and set once. The
 * constructor takes them in the order id, label, sortOrder, unit, color, which differs from the
 * field order.
 */
package app.model;

import java.io.Serializable;

/**
 * Immutable attribute with an id, label, sort order, unit and color.
 */
public final class Attribute implements Serializable {

    public final String label;
    public final String unit;
    public final String color;
    public final Integer sortOrder;
    public final Integer id;

    public Attribute(final Integer id, final String label, final Integer sortOrder,
                     final String unit, final String color) {
        this.id = id;
        this.label = label;
        this.unit = unit;
        this.color = color;
        this.sortOrder = sortOrder;
    }
}
