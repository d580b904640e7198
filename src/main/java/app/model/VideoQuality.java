/*
 * Describes one quality choice with a label, bitrate, quality code, dimensions, preset id and a
 * priority that defaults to -2.
 */
package app.model;

public final class VideoQuality {

    public String label;
    public Integer bitrate;
    public int quality;
    public Integer width;
    public Integer height;
    public Integer priority = -2;
    public Long presetId;

    public final String getLabel() {
        return label;
    }

}
