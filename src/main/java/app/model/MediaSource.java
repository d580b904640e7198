/*
 * Mutable media record with URLs, timing, size, display flags and per-feature levels, filled
 * through public fields and setters. equals and hashCode cover only part of the state:
 * description, position, tags, width, height, bitrate, watched, playUrl, title2, offset, category,
 * duration, imageUrl, sourceUrl, errorCode, cacheable, visible and locked. Timestamps, ids,
 * language, priority, muted, the levels and anything held in Media do not affect equality.
 * resolvePlayUrl derives an http play URL and stores it in playUrl, which changes the results of
 * both equals and hashCode.
 */
package app.model;

import java.util.ArrayList;

public class MediaSource extends Media {
    private static final long serialVersionUID = 1L;
    public Long endTime;
    public Long timestamp;
    public Long lastSeen;
    public long position;
    public String title2;
    public String imageUrl;
    public String playUrl;
    public String sourceUrl;
    /**
     * Final and created in the constructor, so equals can call tags.equals without a null check;
     * getTags hands out this same list, and callers who change it change equality and the hash.
     */
    public final ArrayList tags;
    public String language;
    public String category;
    public long offset;
    public long duration;
    public String description;
    public int errorCode;
    public boolean muted;
    public int width;
    public int height;
    public int bitrate;
    public int priority;
    public int retryLimit;
    public boolean watched;
    public boolean cacheable;
    public boolean visible;
    public boolean locked;
    public Long eventId;
    public Long videoId;
    public boolean motionEnabled;
    public boolean audioEnabled;
    public boolean faceEnabled;
    public int motionLevel;
    public int audioLevel;
    public int nightVisionLevel;

    /**
     * Requires exact class equality, so a subclass instance never equals a plain MediaSource.
     * Fields are checked in a fixed order and the first mismatch returns false, with a null string
     * equal only to null.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else if (!(this.getClass() == other.getClass())) {
            return false;
        } else {
            MediaSource obj = (MediaSource) other;
            if (this.description == null) {
                if (obj.description != null) {
                    return false;
                }
            } else if (!this.description.equals(obj.description)) {
                return false;
            }

            if (this.position != obj.position) {
                return false;
            } else if (!this.tags.equals(obj.tags)) {
                return false;
            } else if (this.height != obj.height) {
                return false;
            } else if (this.bitrate != obj.bitrate) {
                return false;
            } else if (this.width != obj.width) {
                return false;
            } else if (this.watched != obj.watched) {
                return false;
            } else {
                if (this.playUrl == null) {
                    if (obj.playUrl != null) {
                        return false;
                    }
                } else if (!this.playUrl.equals(obj.playUrl)) {
                    return false;
                }

                if (this.title2 == null) {
                    if (obj.title2 != null) {
                        return false;
                    }
                } else if (!this.title2.equals(obj.title2)) {
                    return false;
                }

                if (this.offset != obj.offset) {
                    return false;
                } else {
                    if (this.category == null) {
                        if (obj.category != null) {
                            return false;
                        }
                    } else if (!this.category.equals(obj.category)) {
                        return false;
                    }

                    if (this.duration != obj.duration) {
                        return false;
                    } else {
                        if (this.imageUrl == null) {
                            if (obj.imageUrl != null) {
                                return false;
                            }
                        } else if (!this.imageUrl.equals(obj.imageUrl)) {
                            return false;
                        }

                        if (this.sourceUrl == null) {
                            if (obj.sourceUrl != null) {
                                return false;
                            }
                        } else if (!this.sourceUrl.equals(obj.sourceUrl)) {
                            return false;
                        }

                        if (this.errorCode != obj.errorCode) {
                            return false;
                        } else if (this.cacheable != obj.cacheable) {
                            return false;
                        } else if (this.visible != obj.visible) {
                            return false;
                        } else if (this.locked != obj.locked) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
    }

    public int hashCode() {
        // Folds the compared fields in the same order, each step multiplying the running result by
        // 31 and adding a term, as if starting from 1. Long fields use x ^ (x >>> 32), booleans
        // use 1231 or 1237, and null strings use 0. The constant 1237 after category and the 0
        // after errorCode depend on no field, so equal objects still hash alike; int overflow
        // simply wraps.
        return ((((((((((((((((((
                ((description == null ? 0 : this.description.hashCode()) + 31)
                        * 31
                        + (int) (this.position ^ (this.position >>> 32)))
                        * 31
                        + (tags == null ? 0 : this.tags.hashCode()))
                        * 31
                        + this.height)
                        * 31
                        + this.bitrate)
                        * 31
                        + this.width)
                        * 31
                        + (this.watched ? 1231 : 1237))
                        * 31
                        + (this.playUrl == null ? 0 : this.playUrl.hashCode()))
                        * 31
                        + (this.title2 == null ? 0 : this.title2.hashCode()))
                        * 31
                        + (int) (this.offset ^ (this.offset >>> 32)))
                        * 31
                        + (this.category == null ? 0 : this.category.hashCode()))
                        * 31
                        + 1237)
                        * 31
                        + (int) (this.duration ^ (this.duration >>> 32)))
                        * 31
                        + (this.imageUrl == null ? 0 : this.imageUrl.hashCode()))
                        * 31
                        + (this.sourceUrl == null ? 0 : this.sourceUrl.hashCode()))
                        * 31
                        + this.errorCode)
                        * 31
                        + 0)
                        * 31
                        + (this.cacheable ? 1231 : 1237))
                        * 31
                        + (this.visible ? 1231 : 1237))
                        * 31
                        + (this.locked ? 1231 : 1237);
    }

    public final long getPosition() {
        return this.position;
    }

    public final ArrayList getTags() {
        return this.tags;
    }

    // Derives an HTTP play URL from the source URL when none is set yet.
    public final String resolvePlayUrl() {
        String url = this.playUrl;
        // An empty playUrl counts as unset only when sourceUrl exists; if sourceUrl is null, an
        // empty playUrl falls to the second branch and stays empty, and if both are null the
        // method returns null.
        if ((url == null || ((CharSequence) url).length() == 0) && this.sourceUrl != null) {
            // String.replace changes every occurrence in the whole string. The ':1935/vms/'
            // rewrite runs first so that its '/vms/' is not caught by the next step, so a source
            // ending in ':1935/vms/cam/playlist.m3u8' ends in ':8081/audio/cam'. Any 'rtsp' or
            // 'rtmp', even inside the path, becomes 'http'.
            this.playUrl =
                    this.sourceUrl.replace(":1935/vms/", ":8081/audio/")
                            .replace("/vms/", ":8081/")
                            .replace("/playlist.m3u8", "")
                            .replace("rtsp", "http")
                            .replace("rtmp", "http");
        } else if (this.playUrl != null) {
            // An existing play URL only gets its scheme text swapped, so calling this again after
            // a derivation changes nothing further.
            this.playUrl =
                    url.replace("rtsp", "http")
                            .replace("rtmp", "http");
        }

        // Returns the stored field, the same string that equals and hashCode then use.
        return this.playUrl;
    }

    /**
     * Sets the non-zero defaults, cacheable and visible true and retryLimit 1, plus empty
     * description and language strings; the explicit false and zero assignments match Java's
     * defaults. Other reference fields, such as the URLs and timestamps, stay null.
     */
    public MediaSource() {
        muted = false;
        tags = new ArrayList(1);
        description = "";
        errorCode = 0;
        width = 0;
        height = 0;
        bitrate = 0;
        priority = 0;
        watched = false;
        cacheable = true;
        visible = true;
        locked = false;
        language = "";
        retryLimit = 1;
    }

    public final long getDuration() {
        return this.duration;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setLastSeen(Long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    public final void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /**
     * Only sets watched to true; no method here clears it, though the public field can be written
     * directly.
     */
    public final void markWatched() {
        this.watched = true;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setTitle2(String title2) {
        this.title2 = title2;
    }

    public final void setOffset(long offset) {
        this.offset = offset;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
