/*
 * Merges several Session segments into one session. The constructor copies times, flags and label
 * from the first segment, and more segments are appended to the public segments list. extendFinish
 * can push finishTime later. While the session is active, the overridden time getters take
 * minimums or maximums across all segments; when inactive, they fall back to the copied fields.
 * The two mode totals add up finish-minus-end spans per segment mode.
 */
package app.model;

import java.util.ArrayList;

import util.FlagUtils;

/**
 * A session made of several segments. While active, its times span all segments.
 * A first segment in mode 2 gives the combined session mode 1.
 */
public final class CombinedSession extends Session {
    /**
     * Starts with the constructor's segment. Every cross-segment getter iterates this list, so
     * segments added later change their results.
     */
    public final ArrayList<Session> segments = new ArrayList<>();

    public CombinedSession(final Session session) {
        segments.add(session);
        mode = session.getMode();
        // resolveStart can write the segment's own startTime from its endTime when that segment is
        // not manual, so building a combined session may modify its first segment.
        startTime = session.resolveStart();
        endTime = session.getEndTime();
        finishTime = session.getFinishTime();

        mode = session.getMode();
        // A mode of 2 on the first segment is stored as 1 on the combined session; segment modes
        // themselves are not changed.
        if (FlagUtils.isEqual(mode, 2)) {
            mode = 1;
        }

        active = session.getActive();
        label = session.getLabel();
        marker = session.getMarker();
    }

    /**
     * Sums finish minus end, in milliseconds, over segments in mode 2, skipping any segment that
     * lacks either time. For example, end 1000 and finish 61000 adds 60000.
     */
    public final Long getModeTwoTotal() {
        Long total = 0L;
        for (Session segment : segments) {
            if (FlagUtils.isEqual(segment.getMode(), 2)) {
                if (segment.getFinishTime() != null && segment.getEndTime() != null) {
                    total += segment.getFinishTime() - segment.getEndTime();
                }
            }
        }
        return total;
    }

    /**
     * Same sum as getModeTwoTotal, but for segments in mode 1.
     */
    public final Long getModeOneTotal() {
        Long total = 0L;
        for (Session segment : this.segments) {
            if (FlagUtils.isEqual(segment.getMode(), 1)) {
                if (segment.getFinishTime() != null && segment.getEndTime() != null) {
                    total += segment.getFinishTime() - segment.getEndTime();
                }
            }
        }
        return total;
    }

    @Override
    public final Long getStart() {
        // When active, returns the smallest segment start; otherwise returns Session's
        // start-or-end fallback for the copied fields.
        if (getActive()) {
            Long best = null;
            for (Session segment : segments) {
                if (best == null || segment.getStart() < best) {
                    best = segment.getStart();
                }
            }
            return best;
        }

        return super.getStart();
    }

    @Override
    public final Long getEffectiveEnd() {
        // When active, returns the largest segment effective end, so the span covers every
        // segment.
        if (getActive()) {
            Long best = null;
            for (Session segment : segments) {
                if (best == null || segment.getEffectiveEnd() > best) {
                    best = segment.getEffectiveEnd();
                }
            }

            return best;
        }

        return super.getEffectiveEnd();
    }

    @Override
    public final Long resolveStart() {
        if (getActive()) {
            Long best = null;
            for (Session segment : segments) {
                if (best == null || segment.resolveStart() < best) {
                    best = segment.resolveStart();
                }
            }

            return best;
        }

        return super.resolveStart();
    }

    @Override
    public final Long getEndTime() {
        if (getActive()) {
            Long best = null;
            for (Session segment : segments) {
                // Segments without an end time are skipped. The result is the earliest end, or
                // null when no segment has one.
                if (segment.getEndTime() != null && (best == null || segment.getEndTime() < best)) {
                    best = segment.getEndTime();
                }
            }

            return best;
        }

        return endTime;
    }

    @Override
    public final Long getFinishTime() {
        if (getActive()) {
            Long best = null;
            for (Session segment : segments) {
                // Takes the latest non-null segment finish, or null when none is set.
                if (segment.getFinishTime() != null && (best == null || segment.getFinishTime() > best)) {
                    best = segment.getFinishTime();
                }
            }

            return best;
        }

        return finishTime;
    }

    /**
     * Same minimum as the active branch of getStart, but computed whatever the active flag is. It
     * returns null only for an empty segment list.
     */
    public final Long getEarliestStart() {
        Long earliest = null;
        for (Session segment : segments) {
            if (earliest == null || segment.getStart() < earliest) {
                earliest = segment.getStart();
            }
        }

        return earliest;
    }

    /**
     * Latest segment effective end regardless of the active flag; null only when segments is
     * empty.
     */
    public final Long getLatestFinish() {
        Long latest = null;
        for (Session segment : segments) {
            if (latest == null || segment.getEffectiveEnd() > latest) {
                latest = segment.getEffectiveEnd();
            }
        }


        return latest;
    }

    /**
     * Moves finishTime to a merged segment's wake time when that is later. A null wake is ignored.
     */
    public final void extendFinish(final Long wake) {
        if (wake != null && (finishTime == null || wake > finishTime)) {
            finishTime = wake;
        }
    }
}
