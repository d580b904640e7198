/*
 * Shows a sensor screen whose value label switches between now, average, maximum and minimum,
 * where each statistic is computed from the end values of the TimeSpan samples. Both arrow clicks
 * read the current mode through FlagUtils.ordinal, then set the label, store the new mode and pass
 * the matching number to showValue. Swipe detection is attached only for certain camera models.
 * When content is shown, the host's extra buttons are hidden and its toolbar icons are tinted
 * white.
 */
package app.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

import app.api.ApiConstants;
import app.api.LoadException;
import app.model.TimeSpan;
import util.FlagUtils;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public class SensorFragment extends BaseFragment {
    public LineChart temperatureChart;

    /**
     * Each element is cast to TimeSpan, and the statistics below read only its end value.
     */
    public ArrayList samples = new ArrayList();
    /**
     * The switches pair mode 1 with now, 2 with average, 3 with minimum and 4 with maximum. It
     * starts at 1.
     */
    public int mode = 1;
    public RelativeLayout topCircle;
    public ImageView topArcBg;
    public ImageView sensorIcon;
    public int accentColor;

    public ImageView leftClick;
    public ImageView rightClick;

    public TextView valueText1;
    public TextView valueText2;

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    /**
     * onDown returns true so the detector keeps receiving the rest of each gesture. onFling always
     * returns false and only calls the swipe hooks, which do nothing in this class.
     */
    public final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public final boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling counts as a swipe only if vertical travel is at most 250 px, horizontal
                // travel exceeds 120 px and horizontal speed exceeds 200. Example: x from 400 to
                // 250, y change 30 and velocityX -900 calls onSwipeLeft. Any exception returns
                // false.
                if (Math.abs(e1.getY() - e2.getY()) > 250.0F) {
                    return false;
                } else {
                    if (e1.getX() - e2.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                        SensorFragment.this.onSwipeLeft();
                    } else if (e2.getX() - e1.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                        SensorFragment.this.onSwipeRight();
                    }

                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
        }
    });

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sensor, container, false);

        accentColor = ApiConstants.getWhiteColor();

        temperatureChart = (LineChart) rootView.findViewById(R.id.temperature_chart);

        String settingsText = getResources().getString(R.string.settings);
        // The back button asks the host to return to the watch screen. A LoadException from that
        // call is ignored.
        showBackButton(new Runnable() {
            @Override
            public void run() {
                try {
                    ((WatchCameraActivity) getHostActivity()).returnToWatch();
                } catch (LoadException e) {
                }
            }
        }, settingsText);

        leftClick = (ImageView) rootView.findViewById(R.id.sensor_left_click);
        rightClick = (ImageView) rootView.findViewById(R.id.sensor_right_click);
        valueText1 = (TextView) rootView.findViewById(R.id.sensor_value_text_1);
        valueText2 = (TextView) rootView.findViewById(R.id.sensor_value_text_2);
        RelativeLayout topArc = (RelativeLayout) rootView.findViewById(R.id.top_arc);
        topCircle = (RelativeLayout) rootView.findViewById(R.id.top_circle);
        topArcBg = (ImageView) rootView.findViewById(R.id.top_arc_bg);
        sensorIcon = (ImageView) rootView.findViewById(R.id.sensor_icon);

        // The right arrow delegates to cycleMode.
        rightClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleMode();
            }
        });

        // The switch runs on FlagUtils.ordinal(mode), not on mode itself, so case numbers are
        // not mode values. An ordinal outside 0..3 matches no case and changes nothing.
        leftClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ordinal 0 moves to minimum, 1 to now, 2 to maximum and 3 to average.
                switch (FlagUtils.ordinal(mode)) {
                    case 0:
                        valueText1.setText(getResources().getString(R.string.minimum));
                        mode = 3;
                        showValue(minimum());
                        break;
                    case 1:
                        valueText1.setText(getResources().getString(R.string.now));
                        mode = 1;
                        showValue(current());
                        break;
                    case 2:
                        valueText1.setText(getResources().getString(R.string.maximum));
                        mode = 4;
                        showValue(maximum());
                        break;
                    case 3:
                        valueText1.setText(getResources().getString(R.string.average));
                        mode = 2;
                        showValue(average());
                        break;
                }
            }
        });

        // Touches reach the gesture detector only when the current resource passes either model
        // check. Returning true consumes every touch so that the detector sees whole gestures. A
        // LoadException here skips the setup and leaves swipes off.
        try {
            if (ApiConstants.isInvidyoCam(((WatchCameraActivity) getHostActivity()).currentResource)
                    || ApiConstants.isInv400(((WatchCameraActivity) getHostActivity()).currentResource)) {
                View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                };

                this.rootView.setOnTouchListener(onTouchListener);
            }
        } catch (LoadException ex) {
        }

        return this.rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Does nothing here. Every mode change routes its number through this method, so an override
     * decides how the number is shown.
     */
    public void showValue(int value) {
    }

    /**
     * With no samples this returns 0; otherwise its size is the divisor. Integer division truncates: ends
     * 3 and 4 give 7 / 2 = 3.
     */
    public int average() {
        // A sample whose end throws adds nothing but still counts in the divisor: ends 4,
        // unreadable and 8 give 12 / 3 = 4.
        int totalValue = 0;

        for (Object sample : this.samples) {
            TimeSpan timeSpan = (TimeSpan) sample;

            try {
                totalValue += timeSpan.end.intValue();
            } catch (Exception ex) {
            }
        }

        int avgValue = this.samples.isEmpty() ? 0 : totalValue / this.samples.size();
        return avgValue;
    }

    public int maximum() {
        // Starts at Integer.MIN_VALUE, so with no samples, or none readable, that value is
        // returned. Example: ends 5, 9 and 2 give 9.
        int maximumValue = -2147483648;

        for (Object sample : this.samples) {
            TimeSpan timeSpan = (TimeSpan) sample;

            try {
                // end is compared before intValue converts it, and any sample that throws is
                // skipped.
                if (timeSpan.end > maximumValue) {
                    maximumValue = timeSpan.end.intValue();
                }
            } catch (Exception ex) {
            }
        }

        return maximumValue;
    }

    public int minimum() {
        // Starts at Integer.MAX_VALUE, so with no samples, or none readable, that value is
        // returned. Example: ends 5, 9 and 2 give 2.
        int minimumValue = 2147483647;

        for (Object sample : this.samples) {
            TimeSpan timeSpan = (TimeSpan) sample;

            try {
                if (timeSpan.end < minimumValue) {
                    minimumValue = timeSpan.end.intValue();
                }
            } catch (Exception ex) {
            }
        }

        return minimumValue;
    }

    public int current() {
        // Always 0 here, and the now mode shows this value.
        return 0;
    }

    public void cycleMode() {
        // Ordinal 0 moves to average, 1 to maximum, 2 to now and 3 to minimum. Any other ordinal
        // leaves the label and mode unchanged.
        switch (FlagUtils.ordinal(mode)) {
            case 0:
                valueText1.setText(getResources().getString(R.string.average));
                mode = 2;
                showValue(average());
                break;
            case 1:
                valueText1.setText(getResources().getString(R.string.maximum));
                mode = 4;
                showValue(maximum());
                break;
            case 2:
                valueText1.setText(getResources().getString(R.string.now));
                mode = 1;
                showValue(current());
                break;
            case 3:
                valueText1.setText(getResources().getString(R.string.minimum));
                mode = 3;
                showValue(minimum());
                break;
        }
    }

    /**
     * Chart value formatter that renders each float through BaseActivity's shared timeFormat.
     */
    public final class ValueFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {
        @Override
        public final String getFormattedValue(float value) {
            return BaseActivity.timeFormat.format(value);
        }
    }

    @Override
    public final void onContentShown() {
        // The three hide calls share one try, so a failure, such as a host that is not a
        // WatchCameraActivity, skips the rest of that group but not the recoloring.
        try {
            ((WatchCameraActivity) getActivity()).hideCamSettingsButton();
            ((WatchCameraActivity) getActivity()).hideBottomMenu();
            ((WatchCameraActivity) getActivity()).hideSmileButtons();
        } catch (Exception ex) {
        }

        try {
            applyDefaultColors();
        } catch (Exception ex) {
        }
    }

    @Override
    public final void applyDefaultColors() {
        try {
            // Without a host toolbar nothing changes. Each of the six toolbar views is tinted
            // white with SRC_ATOP, which keeps the icon's shape and replaces its color.
            if (((BaseActivity) getHostActivity()).toolbar != null) {
                ((ImageButton) ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.close_fragment_button_left)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                ((ImageButton) ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.menu_button)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                ((TextView) ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.cam_title_text)).setTextColor(Color.WHITE);
                ((ImageButton) ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.cam_settings_button)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                ((ImageButton) ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.close_fragment_button)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                ((ImageButton) ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.back_fragment_button_left)).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (LoadException ex) {
        }
    }
}
