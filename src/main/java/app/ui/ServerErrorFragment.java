/*
 * Shows a connection-error screen whose message is chosen from errorType, fades in and out, and
 * offers a retry that restarts StartupV2Activity. errorType is a public field read when the view
 * is created, so it must be set before then.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import app.anim.AnimationFactory;
import util.FlagUtils;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public class ServerErrorFragment extends BaseFragment {
    public int errorType;

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering and leaving both use the same fade built from the enter flag. transit and
        // nextAnim are ignored.
        return new AnimationFactory.FadeAnimation(enter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_server_error, container, false);

        if (this.errorType == 0) {
            // 0 is treated as unset and replaced with 2 before the switch, so 0 itself never
            // reaches ordinal.
            this.errorType = 2;
        }

        // Cases match ordinals from FlagUtils.ordinal, not raw errorType values. Any ordinal
        // other than 0 or 1 shows the generic message.
        switch (FlagUtils.ordinal(errorType)) {
            case 0:
                ((TextView) this.rootView.findViewById(R.id.server_error_text)).setText(getResources().getString(R.string.cant_connect_maint));
                break;
            case 1:
                ((TextView) this.rootView.findViewById(R.id.server_error_text)).setText(getResources().getString(R.string.cant_connect_internet));
                break;
            default:
                ((TextView) this.rootView.findViewById(R.id.server_error_text)).setText(getResources().getString(R.string.cant_connect));
                break;
        }

        Button retryButton = (Button) this.rootView.findViewById(R.id.server_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry starts StartupV2Activity with CLEAR_TOP and NEW_TASK, then finishes this
                // activity so Back no longer returns to the error screen.
                ServerErrorFragment.this.startActivity((new Intent(ServerErrorFragment.this.getActivity(), StartupV2Activity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                ServerErrorFragment.this.getActivity().finish();
            }
        });

        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The bottom menu is hidden only when the host is a WatchCameraActivity, and other hosts
        // are left alone. Doing this in onResume repeats it each time the screen comes back.
        if (this.getActivity() != null && this.getActivity() instanceof WatchCameraActivity) {
            ((WatchCameraActivity) this.getActivity()).hideBottomMenu();
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
