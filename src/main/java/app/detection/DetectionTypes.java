package app.detection;

/**
 * Sensor detection types: 1 air quality, 2 temperature, 3 humidity (the ScoreRange levels), and
 * the keys the server uses for them (the same names as the sensor push types).
 */
public final class DetectionTypes {

    private DetectionTypes() {
    }

    public static String toKey(int type) {
        switch (type) {
            case 1:
                return "AIR_QUALITY";
            case 2:
                return "TEMPERATURE";
            case 3:
                return "HUMIDITY";
            default:
                throw new IllegalArgumentException("Unknown detection type " + type);
        }
    }
}
