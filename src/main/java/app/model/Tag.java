/*
 * Serializable pair of label and tag id, with value equality over both fields that treats two
 * nulls as equal.
 */
package app.model;

import java.io.Serializable;

public final class Tag implements Serializable {

    private final static long serialVersionUID = 1L;

    public String label;
    public Long tagId;

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if ((o == null) || (o.getClass() != Tag.class)) {
            return false;
        } else {
            final Tag tag = (Tag) o;
            if (label != null ? !label.equals(tag.label) : tag.label != null) {
                return false;
            }
            return tagId != null ? tagId.equals(tag.tagId) : tag.tagId == null;
        }
    }

    @Override
    public final int hashCode() {
        // A null field hashes as 0, which matches equals treating two nulls as equal. Example: a
        // null label with tagId 7 hashes to 7.
        int result = label != null ? label.hashCode() : 0;
        result = (31 * result) + (tagId != null ? tagId.hashCode() : 0);
        return result;
    }

}
