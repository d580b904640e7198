package app.model;

/**
 * All boxed fields start null. durationMinutes starts at 0.
 */
public final class Location {
    public Double value;
    public Double minValue;
    public Double maxValue;
    public int durationMinutes;
    public Long timestamp;

    public final void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setValue(Double value) {
        this.value = value;
    }
}
