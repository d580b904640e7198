/*
 * Serializable holder for nullable start and end times, with no ordering check.
 */
package app.model;

import java.io.Serializable;

public final class TimeSpan implements Serializable {
    public Long start;
    public Long end;
}
