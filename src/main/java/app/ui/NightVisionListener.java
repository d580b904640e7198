package app.ui;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class NightVisionListener implements OnSeekChangeListener {
    public final CameraSettingsFragment fragment;

    public NightVisionListener(CameraSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
    }

    /**
     * The colors always follow event.progress. The camera action is sent only when event.fromUser is set;
     * otherwise only the UI changes.
     */
    @Override
    public void onSeeking(SeekParams event) {
        this.fragment.setNightVisionColors(event.progress);
        if (event.fromUser) {
            this.fragment.sendCameraAction("night_vision", event.progress, ((WatchCameraActivity) this.fragment.getActivity()).currentResource);
        }
    }
}
