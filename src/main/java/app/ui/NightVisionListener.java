package app.ui;

import controls.CameraEvent;
import controls.CameraListener;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class NightVisionListener implements CameraListener {
    public final CameraSettingsFragment fragment;

    public NightVisionListener(CameraSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b() {
    }

    @Override
    public void a() {
    }

    /**
     * The colors always follow event.b. The camera action is sent only when event.c is set;
     * otherwise only the UI changes.
     */
    @Override
    public void c(CameraEvent event) {
        this.fragment.setNightVisionColors(event.b);
        if (event.c) {
            this.fragment.sendCameraAction("night_vision", event.b, ((WatchCameraActivity) this.fragment.getActivity()).currentResource);
        }
    }
}
