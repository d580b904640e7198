/*
 * Weather summary for a place, with a condition, a temperature range, an entries list and a unit
 * that starts as CELSIUS. equals and hashCode use name, country, condition, minTemp, maxTemp and
 * unit; entries is ignored, so reports that differ only in their entries are equal.
 */
package app.model;

import java.util.ArrayList;

import app.http.TemperatureUnit;

public final class WeatherReport {
    public String name;
    public String country;
    public String condition;
    public Long minTemp;
    public Long maxTemp;
    /**
     * Final and created once in the constructor, so its contents change only through the list
     * itself.
     */
    public final ArrayList entries;
    public TemperatureUnit unit;

    public final TemperatureUnit getUnit() {
        return this.unit;
    }

    /**
     * Needs the exact WeatherReport class; strings and temperatures match by equals with null
     * equal only to null, while unit matches by reference.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && WeatherReport.class == other.getClass()) {
            WeatherReport report = (WeatherReport) other;
            if (this.name != null) {
                if (!this.name.equals(report.name)) {
                    return false;
                }
            } else if (report.name != null) {
                return false;
            }

            if (this.country != null) {
                if (!this.country.equals(report.country)) {
                    return false;
                }
            } else if (report.country != null) {
                return false;
            }

            if (this.condition != null) {
                if (!this.condition.equals(report.condition)) {
                    return false;
                }
            } else if (report.condition != null) {
                return false;
            }

            if (this.minTemp != null) {
                if (!this.minTemp.equals(report.minTemp)) {
                    return false;
                }
            } else if (report.minTemp != null) {
                return false;
            }

            if (this.maxTemp != null) {
                if (!this.maxTemp.equals(report.maxTemp)) {
                    return false;
                }
            } else if (report.maxTemp != null) {
                return false;
            }

            if (this.unit != report.unit) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public final int hashCode() {
        // Builds ((((name*31 + country)*31 + condition)*31 + minTemp)*31 + maxTemp)*31 + unit,
        // with null terms counting 0. With only minTemp set to 5 and unit set to null, the result
        // is 5*31*31 = 4805.
        String text = this.name;
        int result = (text != null ? text.hashCode() : 0) * 31;
        text = this.country;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.condition;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        Long temperature = this.minTemp;
        result = (result + (temperature != null ? temperature.hashCode() : 0)) * 31;
        temperature = this.maxTemp;
        result = (result + (temperature != null ? temperature.hashCode() : 0)) * 31;
        TemperatureUnit temperatureUnit = this.unit;
        return result + (temperatureUnit != null ? temperatureUnit.hashCode() : 0);
    }

    /**
     * Creates the only entries list, empty, and starts unit at CELSIUS; name, country, condition
     * and both temperatures start null.
     */
    public WeatherReport() {
        this.entries = new ArrayList();
        this.unit = TemperatureUnit.CELSIUS;
    }
}
