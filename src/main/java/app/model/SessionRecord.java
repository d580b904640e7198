/*
 * Plain record of title, subtitle, body, kind, enabled flag and a start/end span. equals and
 * hashCode cover every field except kind, so records that differ only in kind compare equal and
 * hash alike. Null fields match null fields.
 */
package app.model;

import java.io.Serializable;

/**
 * Plain record of texts, a kind, a flag and a time span; the kind is not part of equality.
 */
public final class SessionRecord implements Serializable {

    public String title;
    public String subtitle;
    public String body;
    public int kind;
    public Boolean enabled;
    public Long startTime;
    public Long endTime;


    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        // Requires the exact class before comparing the six fields.
        if (o == null || SessionRecord.class != o.getClass()) return false;

        final SessionRecord that = (SessionRecord) o;

        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null) return false;
        if (body != null ? !body.equals(that.body) : that.body != null) return false;
        if (enabled != null ? !enabled.equals(that.enabled) : that.enabled != null) return false;
        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null) return false;
        return endTime != null ? endTime.equals(that.endTime) : that.endTime == null;
    }

    @Override
    public final int hashCode() {
        // Hashes the same six fields as equals, in the same order, with null counted as 0. This
        // keeps equal records' hashes equal even when their kinds differ.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (body != null ? body.hashCode() : 0);
        result = 31 * result + (enabled != null ? enabled.hashCode() : 0);
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        return result;
    }
}
