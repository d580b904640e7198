package app.http;

/** Represents common units of temperature measurement. */
public enum TemperatureUnit {
    /**
     * Declaration order fixes the ordinals: FAHRENHEIT is 0 and CELSIUS is 1.
     */
    FAHRENHEIT,
    CELSIUS
}
