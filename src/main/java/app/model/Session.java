/*
 * Holds a session's start, end, pause and finish times in milliseconds, along with mode, flags, a
 * parent, children and two non-serialized layouts. The getters derive a start fallback, an
 * effective end, durations in minutes, a kind code, closeness to neighbors in a list and an
 * hour-of-day check. CombinedSession overrides the non-final time getters to span its segments.
 */
package app.model;

import android.widget.RelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

import util.FlagUtils;

/**
 * A timed session with start, end and finish times, a mode, flags and cached layouts.
 */
public class Session implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Times are epoch milliseconds, as the 60_000 divisors for minutes show.
     */
    public Long startTime;
    public Long endTime;

    public Long pauseTime;
    public Long finishTime;

    public Long marker;

    public String label;
    public Boolean active;
    public Session parent;
    public int mode;
    public Long createdAt;
    /**
     * When not null, isWithinDayHours returns this value without computing. Both constructors
     * reset it to null.
     */
    public Boolean cachedInRange;
    public Boolean pinned;
    public Boolean locked;
    public ArrayList children;
    public boolean manual;

    /**
     * Transient, so these views are not serialized and are null after deserialization.
     */
    public transient RelativeLayout primaryLayout;
    public transient RelativeLayout secondaryLayout;

    public Session() {
        this.manual = false;
        this.active = false;
        this.cachedInRange = null;
        this.pinned = false;
        this.locked = false;
    }

    /**
     * Same defaults as the no-argument constructor, except that the caller chooses manual.
     */
    public Session(final boolean manual) {
        this.active = false;
        this.cachedInRange = null;
        this.pinned = false;
        this.locked = false;

        this.manual = manual;
    }

    /**
     * Falls back from startTime to endTime, and returns null only when both are unset.
     */
    public Long getStart() {
        if (startTime != null)
            return startTime;

        if (endTime != null)
            return endTime;

        return null;
    }

    /**
     * Prefers finish, then end, then start, so the result is null only when all three are unset.
     */
    public Long getEffectiveEnd() {
        if (finishTime != null)
            return finishTime;

        if (endTime != null)
            return endTime;

        return startTime;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(final String label) {
        this.label = label;
    }

    /**
     * For example, start 0 and end 90000 give 1.5 minutes. An end before the start gives a
     * negative value.
     */
    public final Float getDurationMinutes() {
        if (endTime != null && startTime != null) {
            return (endTime - startTime) / 60_000f;
        }

        return null;
    }

    /**
     * Unless the session is manual, a missing start time is taken from the end time.
     */
    public Long resolveStart() {
        if (startTime == null && !manual) {
            startTime = endTime;
        }

        return startTime;
    }

    public final Boolean getActive() {
        return active;
    }

    public final void setActive(final Boolean active) {
        this.active = active;
    }

    /**
     * Measures from end to finish, not from start to end. In mode 3, for example, a 30-minute span
     * reports 120.
     */
    public final Float getClampedDuration() {
        if (finishTime != null && endTime != null) {
            Float minutes = (finishTime - endTime) / 60_000f;
            if (FlagUtils.isEqual(mode, 3)) {
                // In mode 3 the duration is at least 120 minutes
                if(minutes < 120f){
                    return 120f;
                }
                else{
                    return minutes;
                }
            } else {
                return minutes;
            }
        }
        return null;
    }

    public final Long getMarker() {
        return marker;
    }

    public final void setMarker(final Long marker) {
        this.marker = marker;
    }

    public Long getFinishTime() {
        return finishTime;
    }

    public final void setFinishTime(final Long finishTime) {
        this.finishTime = finishTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public final void setEndTime(final Long endTime) {
        this.endTime = endTime;
    }

    public final void setStartTime(final Long startTime) {
        this.startTime = startTime;
    }

    public final void setPauseTime(final Long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public final void setMode(final int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return mode;
    }

    public final void setCreatedAt(final Long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Returns 1 with neither start nor end, 2 with a start but no end, 4 whenever end and finish
     * are set, and 3 otherwise. For example, end set with no start or finish gives 3.
     */
    public final int getKind() {
        if (startTime == null && endTime == null) {
            return 1;
        }

        if (startTime != null && endTime == null) {
            return 2;
        }

        if (finishTime != null) {
            return 4;
        }

        return 3;
    }

    /**
     * True only when both start and end are set and differ.
     */
    public final boolean hasDuration() {
        final Float minutes = getDurationMinutes();
        return minutes != null && minutes != 0;
    }

    /**
     * Whether the previous session in the list ended less than two minutes before this one starts.
     */
    public final boolean isPreviousClose(final ArrayList list) {
        // indexOf returns -1 for an absent session, which fails the position check and gives
        // false. Both getStart and the neighbor's getEffectiveEnd must be non-null for the
        // subtraction. For example, a neighbor ending 90000 ms before this start gives true, and
        // overlapping times also count as close.
        final Integer position = list.indexOf(this);
        if (position != null && position > 0) {
            final Session neighbor = (Session) list.get(position - 1);
            return (getStart() - neighbor.getEffectiveEnd()) < 120_000;
        }
        return false;
    }

    /**
     * Whether the next session in the list starts less than two minutes after this one ends.
     */
    public final boolean isNextClose(final ArrayList list) {
        // Mirror of isPreviousClose toward the following element, using the same strict 120000 ms
        // gap.
        final Integer position = list.indexOf(this);
        if (position != null && position < list.size() - 1) {
            final Session neighbor = (Session) list.get(position + 1);
            return (neighbor.getStart() - getEffectiveEnd()) < 120_000;
        }
        return false;
    }

    /**
     * Whether the end time lies between the given hours of its own day, unless a cached value is set.
     */
    public final Boolean isWithinDayHours(final int startHour, final int endHour) {
        if (cachedInRange != null) {
            return cachedInRange;
        }

        if (endTime == null) {
            return false;
        }

        // Builds hour marks on the calendar day of endTime in Joda's default time zone. Both
        // bounds are inclusive: with hours 6 and 18, an end at exactly 18:00 gives true. The
        // computed result is not written to cachedInRange.
        DateTime currentDay = new DateTime(endTime).withTimeAtStartOfDay().plusHours(startHour);
        if (endTime < currentDay.getMillis()) {
            return false;
        }

        currentDay = currentDay.withTimeAtStartOfDay().plusHours(endHour);
        if (currentDay.getMillis() < endTime) {
            return false;
        }

        return true;
    }
}
