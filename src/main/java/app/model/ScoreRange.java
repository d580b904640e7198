/*
 * Holds a level with a min and max bound. Each getter fills an unset bound with a fixed default
 * for level 1, 2 or 3 and stores it in the field. Once read, a bound no longer follows later
 * changes to level.
 */
package app.model;

import java.io.Serializable;

/**
 * A min/max range whose bounds fall back to fixed defaults for levels 1 to 3 while unset.
 */
public final class ScoreRange implements Serializable {

    public int level;
    public Float minValue;
    public Float maxValue;

    public Float getMaxValue(){
        // For example, level 2 with no max stores and returns 27. A level outside 1 to 3 leaves
        // the bound null.
        if(maxValue == null) {
            if (level == 2) {
                maxValue = 27f;
            }
            if (level == 3) {
                maxValue = 50f;
            }
            if (level == 1) {
                maxValue = 3f;
            }
        }
        return maxValue;
    }

    public Float getMinValue(){
        if(minValue == null) {
            if (level == 2) {
                minValue = 19f;
            }
            if (level == 3) {
                minValue = 15f;
            }
            if (level == 1) {
                minValue = 1f;
            }
        }
        return minValue;
    }

}
