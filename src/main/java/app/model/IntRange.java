/*
 * Serializable pair of nullable integer bounds plus a flag; the constructor replaces the flag's
 * false default with its argument, even null.
 */
package app.model;

import java.io.Serializable;

public final class IntRange implements Serializable {
    public final Integer min;
    public final Integer max;
    public Boolean flagged = false;

    public IntRange(Integer min, Integer max, Boolean flagged) {
        this.min = min;
        this.max = max;
        this.flagged = flagged;
    }
}
