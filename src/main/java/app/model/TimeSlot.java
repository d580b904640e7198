/*
 * Serializable time slot made of a day, start and end indexes counted in half-hour steps, an id,
 * and an enabled flag that starts true. The two time getters turn an index into an "HH:MM" string.
 * equals and hashCode compare all five fields null-safely, with an exact-class check.
 */
package app.model;

import java.io.Serializable;

public final class TimeSlot implements Serializable {

    public String day;
    public Integer startSlot;
    public Integer endSlot;
    public Long id;
    public Boolean enabled = true;

    public final String getStartTime() {

        // Each slot is 30 minutes, and a total above 1440 has 1440 subtracted once. Examples: 19
        // gives 570, which prints "09:30". 50 gives 1500, then 60, which prints "01:00". 48 gives
        // 1440, which is not above the limit and prints "24:00". A null startSlot throws on
        // unboxing.
        int minutes = startSlot * 30;
        if (minutes > 1440) {
            minutes -= 1440;
        }
        String hours = String.valueOf(minutes / 60);
        String minutes2 = String.valueOf(minutes % 60);
        // Pads hours and minutes to two digits, so 5 hours and 0 minutes print as "05:00".
        return (hours.length() < 2 ? "0" + hours : hours) + ":" + (minutes2.length() < 2 ? "0" + minutes2 : minutes2);
    }

    public final String getEndTime() {

        // Applies the same conversion as getStartTime to endSlot, with the same null and
        // over-a-day behaviour.
        int minutes = endSlot * 30;
        if (minutes > 1440) {
            minutes -= 1440;
        }
        String hours = String.valueOf(minutes / 60);
        String minutes2 = String.valueOf(minutes % 60);
        return (hours.length() < 2 ? "0" + hours : hours) + ":" + (minutes2.length() < 2 ? "0" + minutes2 : minutes2);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if ((o == null) || (o.getClass() != TimeSlot.class)) {
            return false;
        } else {
            final TimeSlot timeSlot = (TimeSlot) o;
            if (id != null ? !id.equals(timeSlot.id) : timeSlot.id != null) {
                return false;
            } else if (startSlot != null ? !startSlot.equals(timeSlot.startSlot) : timeSlot.startSlot != null) {
                return false;
            } else if (endSlot != null ? !endSlot.equals(timeSlot.endSlot) : timeSlot.endSlot != null) {
                return false;
            } else if (day != null ? !day.equals(timeSlot.day) : timeSlot.day != null) {
                return false;
            } else {
                return enabled != null ? enabled.equals(timeSlot.enabled) : timeSlot.enabled == null;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Folds the fields with a multiplier of 31, in the order equals compares them; null counts
        // as 0 and the default enabled of true adds Boolean's hash.
        int result = id != null ? id.hashCode() : 0;
        result = (31 * result) + (startSlot != null ? startSlot.hashCode() : 0);
        result = (31 * result) + (endSlot != null ? endSlot.hashCode() : 0);
        result = (31 * result) + (day != null ? day.hashCode() : 0);
        result = (31 * result) + (enabled != null ? enabled.hashCode() : 0);
        return result;
    }

}
