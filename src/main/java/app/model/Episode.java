/*
 * Stores an episode record on top of MediaSource. The inherited id and title accessors are routed
 * to this class's own id2 and title3 fields. The inherited timestamp and last-seen setters also
 * write into fields declared here rather than inherited ones. The remaining setters and getters
 * cover start time, play count, rating, note and subtitle.
 */
package app.model;

public final class Episode extends MediaSource {

    private final static long serialVersionUID = 1L;

    public Long id2;
    public String title3;
    public Long startTime;
    public Long endTime;
    public Long duration2;
    public Long playCount;
    public Long rating;
    /**
     * note starts as an empty string, so it stays non-null until setNote is given null, unlike
     * subtitle, which starts null.
     */
    public String note = "";
    public String subtitle;

    @Override
    public final Long getId() {
        return id2;
    }

    @Override
    public final String getTitle() {
        return title3;
    }

    @Override
    public final void setId(final Long id3) {
        id2 = id3;
    }

    @Override
    public final void setTitle(final String title3) {
        this.title3 = title3;
    }

    /**
     * getTimestamp and setTimestamp share endTime, so a value set as the timestamp reads back as
     * the end time and the reverse.
     */
    @Override
    public final Long getTimestamp() {
        return endTime;
    }

    /**
     * The lastSeen value is stored in duration2.
     */
    @Override
    public final void setLastSeen(final Long lastSeen) {
        duration2 = lastSeen;
    }

    @Override
    public final void setTimestamp(final Long timestamp) {
        endTime = timestamp;
    }

    public final Long getPlayCount() {
        return playCount;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final void setStartTime(final Long startTime) {
        this.startTime = startTime;
    }

    public final void setPlayCount(final Long playCount) {
        this.playCount = playCount;
    }

    public final void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setRating(final Long rating) {
        this.rating = rating;
    }

    public final void setNote(final String note) {
        this.note = note;
    }

}
