/*
 * Shows the host activity's cameras in a vertical list whose adapter reads the fragment's own
 * list. onCreateView inflates the layout, hands that list to the adapter, and wires
 * pull-to-refresh to the activity's refreshData along with the adapter and swipe layout. It then
 * fills the list once. loadCameras needs the adapter made by onCreateView.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import adapter.CameraAdapter;
import app.model.Settings;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * The camera list ("cam_select"): one card per camera of the host activity, plus the trailing
 * "add camera" entry. Pulling down refreshes the list through the activity.
 */
public class CameraSelectFragment extends BaseFragment {

    public RecyclerView cameraList;
    public SwipeRefreshLayout swipeLayout;
    public CameraAdapter adapter;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place, never
     * replaced.
     */
    public final ArrayList<Settings> cameras = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cam_select, container, false);
        cameraList = rootView.findViewById(R.id.cam_select_recycler);
        swipeLayout = rootView.findViewById(R.id.cam_select_swipe_layout);
        cameraList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new CameraAdapter((WatchCameraActivity) getActivity(), cameras);
        cameraList.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((WatchCameraActivity) getActivity()).refreshData(true, adapter, swipeLayout);
            }
        });
        loadCameras();
        return rootView;
    }

    /** Copies the activity's current camera list (paused placeholder included) into the adapter. */
    public final void loadCameras() {
        WatchCameraActivity activity = (WatchCameraActivity) getActivity();
        // Before onCreateView or after detaching, there is nothing to fill, so the call does
        // nothing.
        if (activity == null || adapter == null) {
            return;
        }
        // Cleared outside the lock, so a null resources leaves the list empty.
        cameras.clear();
        // The copy is made while holding the activity's shared lock, so other code that takes the
        // same lock cannot run during it.
        synchronized (WatchCameraActivity.LOCK) {
            if (activity.resources != null) {
                cameras.addAll(activity.resources);
            }
        }
        adapter.notifyDataSetChanged();
        // The title is reset to the app name only when the activity has a title view.
        if (activity.camTitleText != null) {
            activity.setTitleText(getResources().getString(R.string.app_name));
        }
    }
}
