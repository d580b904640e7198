package app.model;

/**
 * All boxed fields start null. precision starts at 0.
 */
public final class Location {
    public Double latitude;
    public Double longitude;
    public Double altitude;
    public int precision;
    public Long timestamp;

    public final void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
}
