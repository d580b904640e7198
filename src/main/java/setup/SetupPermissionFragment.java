/*
 * Runs the location step of setup. It checks the location permission (fine location on API 29 and
 * up, coarse below) and whether location services are on, and shows a row for each missing item.
 * onCreateView binds the views and points the next button either at a permission request or, once
 * the permission is granted, at the host's showWifiFragment. onResume and onHiddenChanged
 * recompute the same state each time the step becomes visible, since the user may have changed the
 * permission or settings in the meantime. When both checks pass, the buttons are hidden and
 * showWifiFragment is called by itself after one second.
 */
package setup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.api.LoadException;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;

public class SetupPermissionFragment extends SetupBaseFragment {
    /**
     * These views are null until onCreateView has looked them up.
     */
    public TextView locationEnableExp;
    public TextView locationEnableTitle;
    public TextView locationPermissionExp;
    public TextView locationPermissionTitle;
    public Button nextButton;
    public Button locationButton;
    public ImageView locationEnableIcon;
    public ImageView locationPermissionIcon;
    public TextView permissionText;

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setup step sets portrait in onCreate.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_setup_permission_v2, container, false);
        this.nextButton = (Button) this.rootView.findViewById(R.id.next_button);
        this.locationEnableIcon = (ImageView) this.rootView.findViewById(R.id.location_enable_icon);
        this.locationEnableTitle = (TextView) this.rootView.findViewById(R.id.location_enable_title);
        this.locationEnableExp = (TextView) this.rootView.findViewById(R.id.location_enable_exp);
        this.locationPermissionIcon = (ImageView) this.rootView.findViewById(R.id.location_permission_icon);
        this.locationPermissionTitle = (TextView) this.rootView.findViewById(R.id.location_permission_title);
        this.locationPermissionExp = (TextView) this.rootView.findViewById(R.id.location_permission_exp);
        this.permissionText = (TextView) this.rootView.findViewById(R.id.permission_text_1);
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held. The same
        // API-level choice of permission is repeated in every check and in the request below, so a
        // change has to be made in all of them.
        if (ContextCompat.checkSelfPermission(getActivity(), Build.VERSION.SDK_INT >= 29 ? "android.permission.ACCESS_FINE_LOCATION" : "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            this.locationPermissionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_permission_check));
            // With the permission already held, next goes straight to showWifiFragment, and only
            // the permission icon switches to the check mark.
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    ((SetupV2Activity) SetupPermissionFragment.this.getActivity()).showWifiFragment();
                }
            });
        } else {
            // When the permission is missing, the three permission views are made visible and next
            // asks for the permission instead of moving on.
            this.locationPermissionExp.setVisibility(View.VISIBLE);
            this.locationPermissionTitle.setVisibility(View.VISIBLE);
            this.locationPermissionIcon.setVisibility(View.VISIBLE);
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    String permission;
                    if (Build.VERSION.SDK_INT >= 29) {
                        permission = "android.permission.ACCESS_FINE_LOCATION";
                    } else {
                        permission = "android.permission.ACCESS_COARSE_LOCATION";
                    }
                    // ActivityCompat sends the result to the host activity's
                    // onRequestPermissionsResult with request code 2, not to this fragment. The
                    // system dialog pauses the activity, so this fragment sees the grant when
                    // onResume runs again.
                    ActivityCompat.requestPermissions(SetupPermissionFragment.this.getActivity(), new String[]{permission}, 2);
                }
            });
        }
        // Opens the system location settings. Returning from there resumes this fragment, where
        // isLocationEnabled is checked again.
        this.locationButton = (Button) this.rootView.findViewById(R.id.location_button);
        this.locationButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // A LoadException from the tracking call is ignored, so the settings screen opens
                // either way.
                try {
                    SetupPermissionFragment.this.getInvidyoActivity().trackEvent("LocationSettingsClickForSetup", null);
                } catch (LoadException e) {
                }
                SetupPermissionFragment.this.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            }
        });
        // The explanation text gets the host's cameraName, trimmed, as its format argument.
        this.permissionText.setText(getResources().getString(R.string.setup_permission_before_you_begin, getSetupActivity().cameraName.trim()));
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // A fragment hidden by a transaction still resumes along with its activity. The check
        // means only the visible step updates the shared title, the progress and its rows.
        if (!isHidden()) {
            getSetupActivity().setProgressForFragment(1, "setup_permission");
            getSetupActivity().setTitle(getResources().getString(R.string.lets_get_started));
            // With location off, the location button replaces next, so the user can only go to
            // settings, and the enable row is shown. With location on, next is shown and the
            // enable icon becomes a check mark.
            if (!getSetupActivity().isLocationEnabled()) {
                this.locationButton.setVisibility(View.VISIBLE);
                this.nextButton.setVisibility(View.GONE);
                this.locationEnableExp.setVisibility(View.VISIBLE);
                this.locationEnableIcon.setVisibility(View.VISIBLE);
                this.locationEnableTitle.setVisibility(View.VISIBLE);
            } else {
                this.nextButton.setVisibility(View.VISIBLE);
                this.locationButton.setVisibility(View.GONE);
                this.locationEnableIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_permission_check));
            }
            // Once the permission is held, next is rebound to the forward action. This replaces
            // the request listener that onCreateView set when the permission was missing, for
            // example after the user granted it in the system dialog.
            if (ContextCompat.checkSelfPermission(getActivity(), Build.VERSION.SDK_INT >= 29 ? "android.permission.ACCESS_FINE_LOCATION" : "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                this.locationPermissionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_permission_check));
                this.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        ((SetupV2Activity) SetupPermissionFragment.this.getActivity()).showWifiFragment();
                    }
                });
            }
            // Trace: with the permission granted but location off, only the location button shows.
            // After the user enables location in settings and comes back, both checks pass, both
            // buttons are hidden, and showWifiFragment is posted on the shared main handler with a
            // 1000 ms delay.
            if (ContextCompat.checkSelfPermission(getActivity(), Build.VERSION.SDK_INT >= 29 ? "android.permission.ACCESS_FINE_LOCATION" : "android.permission.ACCESS_COARSE_LOCATION") == 0 && getSetupActivity().isLocationEnabled()) {
                this.locationPermissionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_permission_check));
                this.nextButton.setVisibility(View.GONE);
                this.locationButton.setVisibility(View.GONE);
                getSetupActivity();
                BaseActivity.mainHandler.postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        // Skips the jump if getSetupActivity returns null by the time the delayed
                        // task runs.
                        if (SetupPermissionFragment.this.getSetupActivity() != null) {
                            SetupPermissionFragment.this.getSetupActivity().showWifiFragment();
                        }
                    }
                }, 1000L);
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs the same row and button updates as onResume when this step is shown again after
        // being hidden by a transaction.
        if (!hidden) {
            getSetupActivity().setTitle(getResources().getString(R.string.lets_get_started));
            getSetupActivity().setProgressForFragment(1, "setup_permission");
            if (!getSetupActivity().isLocationEnabled()) {
                this.locationButton.setVisibility(View.VISIBLE);
                this.nextButton.setVisibility(View.GONE);
                this.locationEnableExp.setVisibility(View.VISIBLE);
                this.locationEnableIcon.setVisibility(View.VISIBLE);
                this.locationEnableTitle.setVisibility(View.VISIBLE);
            } else {
                this.nextButton.setVisibility(View.VISIBLE);
                this.locationButton.setVisibility(View.GONE);
                this.locationEnableIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_permission_check));
            }
            // When both checks pass, this leads to the same one-second automatic advance as in
            // onResume.
            if (ContextCompat.checkSelfPermission(getActivity(), Build.VERSION.SDK_INT >= 29 ? "android.permission.ACCESS_FINE_LOCATION" : "android.permission.ACCESS_COARSE_LOCATION") == 0 && getSetupActivity().isLocationEnabled()) {
                this.locationPermissionIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_permission_check));
                this.nextButton.setVisibility(View.GONE);
                this.locationButton.setVisibility(View.GONE);
                getSetupActivity();
                BaseActivity.mainHandler.postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        if (SetupPermissionFragment.this.getSetupActivity() != null) {
                            SetupPermissionFragment.this.getSetupActivity().showWifiFragment();
                        }
                    }
                }, 1000L);
            }
        }
    }
}
