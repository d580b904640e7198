package app.model;

public final class Option implements Comparable {

    public String title;
    public Integer rank;
    public Boolean selected;
    public Boolean hidden;
    public Boolean expanded;
    public Boolean visible;
    public Boolean autoPlay;
    public Boolean subtitles;
    public Boolean captions;
    public Boolean muted;
    public Boolean favorite;
    public Boolean locked;
    public Boolean looped;
    public Boolean shuffled;
    public Boolean pinned;
    public Boolean starred;
    public Boolean archived;
    public Long timestamp;
    public Boolean deleted = false;
    public Integer sortKey = null;

    /**
     * Compares this object to the specified object to determine their relative
     * order.
     *
     * @param another the object to compare to this instance.
     * @return a negative integer if this instance is less than {@code another};
     * a positive integer if this instance is greater than
     * {@code another}; 0 if this instance has the same order as
     * {@code another}.
     * @throws ClassCastException if {@code another} cannot be converted into something
     *                            comparable to {@code this} instance.
     */
    @Override
    public final int compareTo(Object another) {

        Option item = (Option) another;
        // Deleted options sort after all others. If both have a sortKey it decides; otherwise rank
        // decides, so rank must be non-null then. deleted is unboxed, so it must be non-null.
        if (deleted && !item.deleted) {
            return 1;
        } else if (!deleted && item.deleted) {
            return -1;
        } else if ((sortKey != null) && (item.sortKey != null)) {
            return sortKey.compareTo(item.sortKey);
        } else {
            return rank.compareTo(item.rank);
        }
    }

}
