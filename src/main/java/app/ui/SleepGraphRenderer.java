/*
 * Draws a sensor card's readings as colored blocks along a container that stands for a time span
 * in milliseconds. run sorts the readings by time and merges readings close together into blocks
 * that carry min and max values. It then adds one view per block, placed and sized by minutes from
 * the start. Blocks of an hour or more get a value-range label, and each block's color depends on
 * whether its value exceeds the high limit. Any exception stops drawing silently, and blocks
 * already added stay.
 */
package app.ui;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import app.api.InvidyoApi;
import app.http.TemperatureUnit;
import app.model.CryInsightCard;
import app.model.Location;
import app.ui.LiveViewFragment.ClipGestureHandler;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class SleepGraphRenderer implements Runnable {
    public final ClipGestureHandler handler;
    public final RelativeLayout container;
    public final Long endTime;
    public final Long startTime;
    public final CryInsightCard card;

    /**
     * The end time comes before the start time in the argument order.
     */
    public SleepGraphRenderer(ClipGestureHandler clipGestureHandler, RelativeLayout relativeLayout, Long l, Long l2, CryInsightCard cryInsightCard) {
        this.handler = clipGestureHandler;
        this.container = relativeLayout;
        this.endTime = l;
        this.startTime = l2;
        this.card = cryInsightCard;
    }

    @Override
    public final void run() {
        try {
            // Example: a width of 1440 px over a 24-hour span of 1440 minutes gives 1 px per
            // minute. The minute count is truncated, and a span under a minute divides by zero in
            // float, giving Infinity or NaN rather than an exception.
            float pixelsPerMinute = (float) this.container.getMeasuredWidth() / ((this.endTime - this.startTime) / 60000L);

            ArrayList<Location> merged = new ArrayList<>();
            // Sorting reorders the card's own list in place so that the merge sees readings in
            // time order.
            Collections.sort(this.card.views, new EventTimeComparator());

            // Readings close in time are merged into one block with their min and max values.
            for (Location reading : (ArrayList<Location>) this.card.views) {
                Location last = merged.size() > 0 ? merged.get(merged.size() - 1) : null;
                if (last != null && reading.timestamp >= last.timestamp) {
                    long readingTime = reading.timestamp;
                    long lastTime = last.timestamp;
                    // A reading joins the block if it falls within the block's duration plus six
                    // minutes: a new block at 10:00 lasting 3 minutes takes readings up to 10:09.
                    if (readingTime <= (last.durationMinutes + 6) * 60 * 1000L + lastTime) {
                        // The duration becomes the whole minutes from block start to this reading,
                        // plus three: a reading at 10:08 gives 11, so the limit moves to 10:17.
                        last.durationMinutes = (int) ((reading.timestamp - last.timestamp) / 60000L + 3L);
                        // The block keeps its first reading's value; only its min and max widen.
                        if (reading.value > last.maxValue) {
                            last.maxValue = reading.value;
                        }
                        if (reading.value < last.minValue) {
                            last.minValue = reading.value;
                        }
                        continue;
                    }
                }
                if (last != null) {
                    // Gap to the previous block in minutes; the result is not used.
                    String.valueOf((reading.timestamp.longValue() - last.timestamp.longValue()) / 60000L);
                    reading.timestamp.longValue();
                    last.timestamp.longValue();
                }
                // Blocks are new objects, so merging changes the card's readings only in their
                // order.
                Location block = new Location();
                block.timestamp = reading.timestamp;
                block.value = reading.value;
                block.durationMinutes = 3;
                block.minValue = block.maxValue = reading.value;
                merged.add(block);
            }

            LiveViewFragment fragment = this.handler.fragment;
            for (Location block : merged) {
                RelativeLayout blockLayout = new RelativeLayout(fragment.getActivity());
                // Width truncates toward zero: 11 minutes at 1.5 px per minute gives 16 px.
                int width = (int) (block.durationMinutes * pixelsPerMinute);
                int height = fragment.getResources().getDimensionPixelSize(R.dimen.sleep_graph_height);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                // Left margin is the whole minutes since the start times pixels per minute: 90
                // minutes at 2 px gives 180.
                params.leftMargin = (int) ((block.timestamp - this.startTime) / 60000L * pixelsPerMinute);
                blockLayout.setLayoutParams(params);
                if (block.durationMinutes >= 60) {
                    TextView label = new TextView(fragment.getActivity());
                    // -1 is MATCH_PARENT, so the centered label fills the block.
                    RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-1, -1);
                    // The text size is in pixels, which matches getDimension.
                    label.setGravity(Gravity.CENTER);
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.x_small_text));
                    label.setTextColor(fragment.getResources().getColor(R.color.text_on_picture));
                    label.setLayoutParams(labelParams);
                    // intValue truncates, so min 21.4 and max 23.9 give "21-23"; equal whole parts
                    // give a single number.
                    String range = block.minValue.intValue() == block.maxValue.intValue()
                            ? String.valueOf(block.maxValue.intValue())
                            : block.minValue.intValue() + "-" + block.maxValue.intValue();
                    // Humidity cards get a percent sign, and others get the profile's temperature
                    // unit string.
                    label.setText(new StringBuilder()
                            .append(range)
                            .append(this.card.type.equals(CryInsightCard.EventType.HUMIDITY_OUTSIDE_LIMITS) ? "%"
                                    : InvidyoApplication.profile.unit.equals(TemperatureUnit.FAHRENHEIT)
                                    ? fragment.getResources().getString(R.string.fahrenheit)
                                    : fragment.getResources().getString(R.string.celcius)).toString());
                    blockLayout.addView(label);
                }
                // Humidity cards are compared against the humidity max limit and all others
                // against the temperature one, in the account's unit. A value equal to the limit
                // gets the low background.
                blockLayout.setBackground(this.card.type.equals(CryInsightCard.EventType.HUMIDITY_OUTSIDE_LIMITS)
                        ? block.value.doubleValue() > fragment.getWatchCameraActivity().currentResource.sorter.getMaxValue().floatValue()
                                ? fragment.getResources().getDrawable(R.drawable.hum_high_rounded_bg)
                                : fragment.getResources().getDrawable(R.drawable.hum_low_rounded_bg)
                        : block.value.doubleValue() > (InvidyoApplication.profile.unit.equals(TemperatureUnit.FAHRENHEIT)
                                ? InvidyoApi.celsiusToFahrenheit(fragment.getWatchCameraActivity().currentResource.cursor.getMaxValue())
                                : fragment.getWatchCameraActivity().currentResource.cursor.getMaxValue()).floatValue()
                                ? fragment.getResources().getDrawable(R.drawable.temp_high_rounded_bg)
                                : fragment.getResources().getDrawable(R.drawable.temp_low_rounded_bg));
                // Clipping to the outline keeps the label inside the background drawable's
                // outline.
                blockLayout.setClipToOutline(true);
                // Blocks are added in time order, so an overlapping later block draws over an
                // earlier one.
                this.container.addView(blockLayout);
            }
        } catch (Exception e) {
            // ignored
        }
    }
}
