/*
 * Shows the camera setup progress screen and drives a background StatusPollTask that asks the
 * server for the setup state. The fragment holds the state it shares with that task: the volatile
 * loading flag that keeps the poll loop alive, the latest status string, and the views that the
 * task's UI runnables change. Polling starts from onCreateView, onResume and onHiddenChanged
 * through startPolling. It stops from onPause and from hiding, which clear loading and cancel the
 * task. The keep-screen-on flag is set while polling and cleared when polling stops or the
 * fragment is destroyed.
 */
package setup;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import adapter.SetupTipAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.github.islamkhsh.CardSliderViewPager;

import app.model.IdHolder;

import app.api.LoadException;

import java.util.ArrayList;

import tr.com.obbetec.invidyo.R;

public class SetupStatusFragment extends SetupBaseFragment {

    /**
     * Written on the UI thread and read by the poll loop on its worker thread, hence volatile; the
     * loop ends at its next check once this is false.
     */
    public volatile boolean loading = false;

    public StatusPollTask pollTask;

    public LottieAnimationView topImage;
    public LottieAnimationView successAnimation;
    public LottieAnimationView failureAnimation;
    public TextView setupText;
    public TextView setupSubtext;
    public Button nextButton;
    /**
     * Latest upper-cased server status, written by the poll thread and read by the UI runnables
     * and the progress checks; null until the first reply.
     */
    public String status;

    public CardSliderViewPager tipCards;
    public TextView tipTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setup_status_v2, container, false);
        {
            topImage = rootView.findViewById(R.id.top_image);
            successAnimation = rootView.findViewById(R.id.success_anim);
            failureAnimation = rootView.findViewById(R.id.failure_anim);
            setupText = rootView.findViewById(R.id.setup_text);
            setupSubtext = rootView.findViewById(R.id.setup_text_2);
            nextButton = rootView.findViewById(R.id.next_button);

            // Start polling
            if (!loading) startPolling();

            clearSubtitle();
        }

        tipCards = rootView.findViewById(R.id.tip_cards);
        {
            tipTitle = rootView.findViewById(R.id.tip_title);

            // Nine tip string ids, each wrapped in an IdHolder, feed the card slider's adapter.
            ArrayList<IdHolder> last = new ArrayList<IdHolder>();

            last.add(new IdHolder(R.string.setup_tip_1));
            last.add(new IdHolder(R.string.setup_tip_2));
            last.add(new IdHolder(R.string.setup_tip_3));
            last.add(new IdHolder(R.string.setup_tip_4));
            last.add(new IdHolder(R.string.setup_tip_5));
            last.add(new IdHolder(R.string.setup_tip_6));
            last.add(new IdHolder(R.string.setup_tip_7));
            last.add(new IdHolder(R.string.setup_tip_8));
            last.add(new IdHolder(R.string.setup_tip_9));

            SetupTipAdapter last2 = new SetupTipAdapter(last, getSetupActivity());

            tipCards.setAdapter(last2);
        }

        // We use this to stop auto scrolling when it's touched for the first time
        View resultTouchView = rootView.findViewById(R.id.tip_touch_detector);
        resultTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so this detector view does not
                // swallow the touch.
                tipCards.setAutoSlideTime(-1);
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Clears keep-screen-on for the last time in case the fragment is destroyed while the
            // flag is still set.
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (LoadException ignored) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding stops polling the same way onPause does. Showing again restores the title and
        // progress and restarts polling, as onResume does.
        if (hidden) {
            loading = false;
            pollTask.cancel(true);
            try {
                getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (LoadException ignored) {
            }
        } else {
            // The progress step is 2 once the status holds FINISHED or ALREADY_EXISTS, otherwise
            // 1: "FINISHED-42" gives 2, while null or "WAITING" gives 1.
            getSetupActivity().setProgressForFragment(status != null && (status.contains("FINISHED") || status.contains("ALREADY_EXISTS")) ? 2 : 1, "setup_status");
            getSetupActivity().setTitle(getResources().getString(R.string.setup_in_progress));
            startPolling();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // loading is cleared before the cancel because the poll loop ignores the interrupt from
        // cancel(true); this flag is what ends the loop.
        loading = false;
        pollTask.cancel(true);
        try {
            // AsyncTask does not call onPostExecute for a cancelled task, so the flag is cleared
            // here instead.
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (LoadException ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isHidden()) {
            getSetupActivity().setTitle(getResources().getString(R.string.setup_in_progress));
            getSetupActivity().setProgressForFragment(status != null && (status.contains("FINISHED") || status.contains("ALREADY_EXISTS")) ? 2 : 1, "setup_status");
            if (!loading) startPolling();

        }
    }

    /**
     * Runs at most one poll task per loading period: the flag blocks repeat calls, a still-running
     * old task is cancelled, and a new task is built because an AsyncTask can execute only once.
     */
    public final void startPolling() {
        if (!loading) {
            loading = true;
            if (pollTask != null) {
                if (pollTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    pollTask.cancel(true);
                }
            }

            pollTask = new StatusPollTask(this);
            // THREAD_POOL_EXECUTOR lets the long loop run beside other AsyncTasks instead of
            // holding up the default serial executor.
            pollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Goes through runOnUiThread, which runs the hide at once when the caller is already on the UI
     * thread, as StatusUpdateRunnable is.
     */
    public static void hideTips(final SetupStatusFragment frag) {
        if (frag.tipCards.getVisibility() != View.GONE) {
            frag.getSetupActivity().runOnUiThread(new HideTipsRunnable(frag));
        }
    }
}
