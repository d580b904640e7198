package util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Small numeric, naming and tinting helpers.
 */
public final class MathUtils {

    private MathUtils() {
    }

    public static Integer add(Integer value, int delta) {
        return Integer.valueOf(value.intValue() + delta);
    }

    /** A notification id for one kind of event: the base id plus the kind number. */
    public static Integer withKind(Integer baseId, int kind) {
        return Integer.valueOf(baseId.intValue() + kind);
    }

    /** The name of a special type code from BaseActivity.getSpecialTypeCode. */
    public static String toName(int specialTypeCode) {
        switch (specialTypeCode) {
            case 1:
                return "NONE";
            case 2:
                return "HD";
            case 3:
                return "AUTO_ROTATE";
            case 4:
                return "MUTED";
            default:
                return null;
        }
    }

    /**
     * Colours a menu item's text with the colour resource and returns the activity's view with
     * the given id (the next item to colour).
     */
    public static View tintMenuItem(Activity activity, int colorRes, TextView text, int nextViewId) {
        text.setTextColor(activity.getResources().getColor(colorRes));
        return activity.findViewById(nextViewId);
    }
}
