/*
 * Holds bounds and a step, which are null by default, and six level values, which are zero by
 * default. equals and hashCode compare all nine fields by value, null-safely, in one fixed order.
 */
package app.model;

public final class Thresholds {

    public Integer minValue = null;
    public Integer maxValue = null;
    public Integer step = null;
    public Integer low = 0;
    public Integer medium = 0;
    public Integer high = 0;
    public Integer critical = 0;
    public Integer warning = 0;
    public Integer alert = 0;

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if ((o == null) || (o.getClass() != Thresholds.class)) {
            return false;
        } else {
            final Thresholds that = (Thresholds) o;
            // Each field is compared null-safely: two nulls match, and null against a value does
            // not. The first mismatch returns false without checking later fields.
            if (minValue != null ? !minValue.equals(that.minValue) : that.minValue != null) {
                return false;
            } else if (maxValue != null ? !maxValue.equals(that.maxValue) : that.maxValue != null) {
                return false;
            } else if (step != null ? !step.equals(that.step) : that.step != null) {
                return false;
            } else if (low != null ? !low.equals(that.low) : that.low != null) {
                return false;
            } else if (medium != null ? !medium.equals(that.medium) : that.medium != null) {
                return false;
            } else if (high != null ? !high.equals(that.high) : that.high != null) {
                return false;
            } else if (critical != null ? !critical.equals(that.critical) : that.critical != null) {
                return false;
            } else if (warning != null ? !warning.equals(that.warning) : that.warning != null) {
                return false;
            } else {
                return alert != null ? alert.equals(that.alert) : that.alert == null;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Folds the fields with a multiplier of 31, in the same order equals checks them, with
        // null counting as 0. Example: with every other field null or zero, alert 5 hashes to 5.
        // minValue 1 alone gives 31^8, which wraps in int arithmetic.
        int result = minValue != null ? minValue.hashCode() : 0;
        result = (31 * result) + (maxValue != null ? maxValue.hashCode() : 0);
        result = (31 * result) + (step != null ? step.hashCode() : 0);
        result = (31 * result) + (low != null ? low.hashCode() : 0);
        result = (31 * result) + (medium != null ? medium.hashCode() : 0);
        result = (31 * result) + (high != null ? high.hashCode() : 0);
        result = (31 * result) + (critical != null ? critical.hashCode() : 0);
        result = (31 * result) + (warning != null ? warning.hashCode() : 0);
        result = (31 * result) + (alert != null ? alert.hashCode() : 0);
        return result;
    }

}
