package tr.com.obbetec.invidyo.utils.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel that shows a list of labels and reports the position of the one selected. With no data
 * the position is -1.
 */
public class InvidyoWheelPicker extends NumberPicker {
    private final ArrayList<String> data = new ArrayList<>();

    public InvidyoWheelPicker(Context context) {
        super(context);
        init();
    }

    public InvidyoWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InvidyoWheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWrapSelectorWheel(false);
        // The labels are picked by scrolling, not typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Replaces the labels and selects the first one.
     */
    public void setData(List<String> labels) {
        data.clear();
        if (labels != null) {
            data.addAll(labels);
        }
        // The old labels go first, so a shorter list never has fewer labels than the range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.size() - 1));
        if (!data.isEmpty()) {
            setDisplayedValues(data.toArray(new String[0]));
        }
        setValue(0);
    }

    public int getCurrentItemPosition() {
        if (data.isEmpty()) {
            return -1;
        }
        return getValue();
    }
}
