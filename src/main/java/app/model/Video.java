/*
 * MediaSource subtype holding raw lists of images and URLs plus rank, visibility, lock, premium
 * flags and timestamps. Its two sized-URL getters take the first entry in urls and add a size
 * query parameter. They join it with '&' if that entry already has a '?', and with '?' otherwise.
 * When urls is empty, both fall back to the inherited baseUrl unchanged.
 */
package app.model;

import java.util.ArrayList;

public final class Video extends MediaSource {

    public final ArrayList images = new ArrayList();
    public final ArrayList urls = new ArrayList();
    public Integer rank;
    public Boolean visible2 = true;
    public Boolean locked2 = false;
    public Boolean premium = false;
    public Long startTime;
    public Long createdAt;
    public Long watchedTime;
    public String displayName;

    public Long endTime;

    /**
     * Returns the list itself, so changes made by a caller show up in this object.
     */
    public final ArrayList getUrls() {
        return urls;
    }

    /**
     * The first entry must be a String, or the cast throws. Example: "a?x=1" gives
     * "a?x=1&size=LARGE".
     */
    public final String getLargeUrl2() {

        if ((urls != null) && (urls.size() > 0)) {
            if (((String) urls.get(0)).contains("?")) {
                return ((String) urls.get(0)) + "&size=LARGE";
            } else {
                return ((String) urls.get(0)) + "?size=LARGE";
            }
        } else {
            // The fallback returns baseUrl with no size parameter added.
            return baseUrl;
        }
    }

    public final ArrayList getImages() {
        return images;
    }

    /**
     * Same rule as getLargeUrl2, with XLARGE as the size value.
     */
    public final String getXLargeUrl2() {

        if ((urls != null) && (urls.size() > 0)) {
            if (((String) urls.get(0)).contains("?")) {
                return ((String) urls.get(0)) + "&size=XLARGE";
            } else {
                return ((String) urls.get(0)) + "?size=XLARGE";
            }
        } else {
            return baseUrl;
        }
    }

    public final void setRank(final Integer rank) {
        this.rank = rank;
    }

    /**
     * Writes the visible2 field.
     */
    public final void setVisible(final Boolean visible) {
        this.visible2 = visible;
    }

    /**
     * Writes endTime.
     */
    public final void setEndTime2(final Long endTime) {
        this.endTime = endTime;
    }

    public final void setStartTime(final Long startTime) {
        this.startTime = startTime;
    }

    public final void setPremium(final Boolean premium) {
        this.premium = premium;
    }

}
