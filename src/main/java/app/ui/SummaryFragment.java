package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.media3.ui.PlayerControlView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.islamkhsh.CardSliderViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;

import adapter.EndlessScrollListener;
import adapter.SummaryAdapter;
import app.api.BaseAsyncTask;
import app.api.LoadException;
import app.api.ScaleFadeItemAnimator;
import app.http.CameraRepository;
import app.model.Attribute;
import app.model.MediaSource;
import app.model.Results;
import app.player.VideoPlayer;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Shows summary events for the current camera of the host WatchCameraActivity. The list is the
 * activity's mediaItems, and LoadEventsTask pages it in as the user scrolls.
 */
public class SummaryFragment extends PlayerFragment {
    public SummaryAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public LoadEventsTask loadTask;

    /**
     * @return one millisecond before the time of the earliest loaded event, or the current time if none are loaded
     */
    public final long getLastEventTime() {
        // The last item is taken as the earliest event. Subtracting 1 ms makes the next page start
        // strictly before it: an event at 1000 gives 999.
        if (((WatchCameraActivity) this.getActivity()).mediaItems.size() == 0) {
            return System.currentTimeMillis();
        } else {
            return ((WatchCameraActivity) this.getActivity()).mediaItems.get(((WatchCameraActivity) this.getActivity()).mediaItems.size() - 1).timestamp - 1;
        }
    }

    /**
     * Shows the summary advert for the given subscription state, rate-limited through the
     * activity's private preferences. TRIAL is limited by "lastSummaryAdvert" and DATA_NO_SUBS by
     * "lastNoSubSummaryAdvert". Inside a window the advert panel is hidden and nothing is tracked.
     */
    public final void showSummaryAdvert(final SubscriptionState advertType, final String camName) {
        ArrayList<Attribute> ads = null;
        Long last;
        Long lastNoSubAdvert = 0L;
        if (advertType.equals(SubscriptionState.TRIAL)) {
            last = this.getActivity().getPreferences(Context.MODE_PRIVATE).getLong("lastSummaryAdvert", 0);
            // A TRIAL advert stamped within the last 24 hours (86400000 ms) hides the panel and
            // ends the call.
            if (last != null && last > System.currentTimeMillis() - 86400000) {
                rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                return;
            }
        } else {
            last = lastNoSubAdvert;
        }

        if (advertType.equals(SubscriptionState.DATA_NO_SUBS)) {
            lastNoSubAdvert = this.getActivity().getPreferences(Context.MODE_PRIVATE).getLong("lastNoSubSummaryAdvert", 0);
            // DATA_NO_SUBS is limited to once per 30 minutes (1800000 ms).
            if (lastNoSubAdvert != null && lastNoSubAdvert > System.currentTimeMillis() - 1800000) {
                rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                return;
            }
        }

        // Tracking only happens after both rate limits have passed.
        HashMap eventData = new HashMap();
        eventData.put("advertType",advertType);
        InvidyoApplication.logEvent("ShowSummaryAdvert", getHostContext(), eventData);

        try {
            // Advert cards with an image URL or raw resource, a title and a description
            ads = new ArrayList<Attribute>();
            // NO_DATA_SUBS gets the same first card with a different description string.
            Attribute one = new Attribute(null, null, R.raw.summary1, getResources().getString(R.string.advert_summary_1_1), getResources().getString(R.string.advert_summary_1_2));
            if (advertType.equals(SubscriptionState.NO_DATA_SUBS)) {
                one = new Attribute(null, null, R.raw.summary1, getResources().getString(R.string.advert_summary_1_1), getResources().getString(R.string.advert_summary_1_2_s));
            }
            ads.add(one);
            Attribute two = new Attribute(null, "https://media.example/img/summaryBenefit1.jpeg", null, getResources().getString(R.string.advert_summary_2_1), getResources().getString(R.string.advert_summary_2_2));
            ads.add(two);

            // Branches follow the declaration order of SubscriptionState, so reordering that enum
            // changes which state takes which branch.
            switch (advertType.ordinal()) {
                case 0:
                    // Cards are set up before the check task is created. The task gets the same
                    // advert panel and its card slider, and is registered with the activity before
                    // it runs.
                    getWatchCameraActivity().setupAdvertCards(rootView, ads, true, null, "Summary", advertType.toString());
                    // Execute this task to check the subscription details
                    BaseActivity act = (WatchCameraActivity) getHostActivity();
                    SubscriptionCheckTask checkSub = new SubscriptionCheckTask(rootView.findViewById(R.id.advert_panel), null, "Summary", advertType.toString(),
                            (CardSliderViewPager) rootView.findViewById(R.id.advert_panel).findViewById(R.id.advert_cards));
                    act.addTask(checkSub);
                    checkSub.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case 1:
                    // The sheet shows only when the stored time is more than 30 minutes old, and
                    // the time is then stamped. commit() writes synchronously.
                    if (lastNoSubAdvert == null || lastNoSubAdvert < System.currentTimeMillis() - 1800000) {
                        getWatchCameraActivity().showAdvertSheet(this, ads, true, getResources().getText(R.string.previous_data_available_summary), 600L, "Summary", advertType.toString());
                        this.getActivity().getPreferences(Context.MODE_PRIVATE).edit().putLong("lastNoSubSummaryAdvert", System.currentTimeMillis()).commit();
                    }
                    break;
                case 2:
                    getWatchCameraActivity().setupAdvertCards(rootView, ads, false, getResources().getText(R.string.no_summaries_yet), "Summary", advertType.toString());
                    break;
                case 3:
                    if (last == null) {
                        this.getActivity().getPreferences(Context.MODE_PRIVATE).edit().putLong("lastSummaryAdvert", System.currentTimeMillis()).commit();
                    } else if (last < System.currentTimeMillis() - 86400000) {
                        getWatchCameraActivity().showDelayedSheet(this, ads, true, getResources().getString(R.string.dont_lose_trial_feature_summary, camName), true, "Summary", advertType.toString());
                        this.getActivity().getPreferences(Context.MODE_PRIVATE).edit().putLong("lastSummaryAdvert", System.currentTimeMillis()).commit();
                    }
                    break;
            }
        } catch (LoadException le) {

        }
    }

    /**
     * Called to do initial creation of a fragment.  This is called after
     * #onAttach and before
     * #onCreateView.
     * <p>
     * <p>Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.  If you want to do work once the activity itself is
     * created, see #onActivityCreated.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built on the activity's mediaItems. The insert and clear runnables change that list and
        // then notify this adapter.
        adapter = new SummaryAdapter(this, ((WatchCameraActivity) getActivity()).mediaItems);
    }

    /**
     * Called to have the fragment instantiate its user interface
     * view.  This is optional, and non-graphical fragments can return null
     * (which is the default implementation).  This will be called between
     * #onCreate(Bundle) and #onActivityCreated(Bundle).
     * <p>
     * <p>If you return a View from here, you will later be called in
     * #onDestroyView when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_summary, container, false);

        layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setInitialPrefetchItemCount(100);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.summary_recycler);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new ScaleFadeItemAnimator());

        // Add the Adapter
        recyclerView.setAdapter(adapter);

        try {
            // Load data from the API
            if (loadTask == null || loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                // Only one load runs at a time. A new listener and task are created only when
                // there is no task or the last one has finished.
                EventScrollListener scrollListener = new EventScrollListener(layoutManager);
                recyclerView.addOnScrollListener(scrollListener);
                // With forceLoad true, doInBackground clears any items already in mediaItems
                // before loading. sinceTime is left null.
                loadTask = new LoadEventsTask(true, null, scrollListener);
                BaseActivity act = (WatchCameraActivity) getHostActivity();
                // Registered before execution, and onPostExecute removes it again.
                act.addTask(loadTask);
                // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of queueing it
                // on the serial executor.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            ((WatchCameraActivity) getHostActivity()).setTitleText(((WatchCameraActivity) getHostActivity()).currentResource.title);

        } catch (Exception ie) {
        }

        return rootView;
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to Activity#onResume of the containing
     * Activity's lifecycle.
     */
    @Override
    public final void onResume() {
        super.onResume();

        try {
            // Without any resources there is no camera list to build, so the selector is left as
            // it is.
            if (((WatchCameraActivity) getHostActivity()).resources == null) return;
            if (((WatchCameraActivity) getHostActivity()).resources.size() <= 0) return;
        } catch (LoadException le) {
            return;
        }

        try {
            ((WatchCameraActivity) getHostActivity()).cameraList = ((WatchCameraActivity) getHostActivity()).buildCameraList();
            // The title arrow and the camera selector are offered only when there is more than one
            // camera.
            if (((WatchCameraActivity) getHostActivity()).cameraList != null && ((WatchCameraActivity) getHostActivity()).cameraList.size() > 1) {
                ((WatchCameraActivity) getHostActivity()).setMenuArrowVisible(true);
                ((WatchCameraActivity) getHostActivity()).titleAndArrowContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        try {
                            ((WatchCameraActivity) getHostActivity()).toggleCameraSelect();
                        } catch (LoadException le) {

                        }
                    }
                });
            } else { ((WatchCameraActivity) getHostActivity()).setMenuArrowVisible(false); }
        } catch (Exception ie) {}
    }

    /**
     * Called when all saved state has been restored into the view hierarchy
     * of the fragment.  This can be used to do initialization based on saved
     * state that you are letting the view hierarchy track itself, such as
     * whether check box widgets are currently checked.  This is called
     * after #onActivityCreated(Bundle) and before
     * #onStart().
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restores the activity chrome this screen expects: its menu entry highlighted, smile
        // buttons hidden, bottom menu shown. Failures are swallowed so the view state still restores.
        try {
            ((WatchCameraActivity) getActivity()).refreshMenu();
            ((WatchCameraActivity) getActivity()).showBottomMenu();
            ((WatchCameraActivity) getActivity()).hideSmileButtons();
        } catch (Exception ie) {
        }

        try {
            applyThemeColors();
            resetToolbar();
        } catch(Exception ie) {}
    }

    /**
     * Synchronized so that two calls cannot interleave releasing and replacing the activity's
     * single videoPlayer.
     */
    @Override
    public final synchronized void attachSurfaces(MediaSource source, SurfaceView surfaceView, SurfaceView secondSurfaceView, Long startTime, boolean autoStart, boolean loop) throws LoadException {
        try {
            // Looper.prepare() throws when the thread already has a Looper, and the empty catch
            // ignores that. On a thread without one, it gives the player a Looper.
            Looper.prepare();
        } catch (Exception e) {}
        // Release the previous player before replacing it
        if (getWatchCameraActivity().secondaryPlayer != null) {
            getWatchCameraActivity().secondaryPlayer.release(true, false);
        }
        // The control view is looked up in the surface's grandparent. That grandparent must be a
        // RelativeLayout holding face_playbackControl, otherwise the cast throws.
        getWatchCameraActivity().secondaryPlayer = new VideoPlayer(source, surfaceView, startTime, this, autoStart,
                (PlayerControlView) ((RelativeLayout) surfaceView.getParent().getParent())
                .findViewById(R.id.face_playbackControl), null, loop);
        getWatchCameraActivity().secondaryPlayer.toString();
        try {
            getWatchCameraActivity().secondaryPlayer.start();
        } catch (Exception e) {}
    }

    /**
     * An AsyncTask to load more Summary items
     */
    public final class LoadEventsTask extends BaseAsyncTask<String, Void, String> {
        /**
         * sinceTime is the time bound passed to loadVideoList and is null on the first load.
         * loadingOlder selects the backward branch and stays false unless it is set after
         * construction.
         */
        public final Long sinceTime;
        public final EndlessScrollListener scrollListener;
        public boolean loadingOlder = false;
        public boolean forceLoad = true;
        // Gives the UI runnables access to the owning fragment
        final SummaryFragment fragment = SummaryFragment.this;

        /**
         * fl forces the existing list to be cleared. as may be null, in which case no scroll flags
         * are touched.
         */
        public LoadEventsTask(boolean fl, Long offset, EndlessScrollListener as) {
            super();
            sinceTime = offset;
            loadingOlder = false;
            forceLoad = fl;
            scrollListener = as;
        }

        /**
         * Loads a page of summary events for the current camera and posts them to the UI
         *
         * @param params An array of strings sent into this process
         * @return "newEvents" when new events were loaded, otherwise an empty string
         */
        @Override
        public final String doInBackground(String... params) {
            // Runs off the UI thread. Every list change is posted with runOnUiThread, and the
            // result only reports whether a page arrived.
            try {
                if (((WatchCameraActivity) getHostActivity()).currentResource == null) return "";
            } catch (LoadException le) {
                return "";
            }

            List<Results> data = null;
            boolean newEventsLoaded = true;

            try {
                // Check if we have changed cameras since last we ran
                if (!((WatchCameraActivity) getHostActivity()).mediaItems.isEmpty()) {
                    // Clears when forced, or when the first item belongs to a camera other than
                    // currentResource. The clear runs on the UI thread and this thread waits for it,
                    // so the checks below see the emptied list.
                    if (forceLoad || !((WatchCameraActivity) getHostActivity()).mediaItems.get(0).cameraId.equals(((WatchCameraActivity) getHostActivity()).currentResource.id)) {
                        // Empty the list of existing events
                        FutureTask<Void> clear = new FutureTask<>(new ClearEventsRunnable(this), null);
                        getHostActivity().runOnUiThread(clear);
                        clear.get();
                    }
                }

                // Both directions request pages of 10 from loadVideoList.
                if (! loadingOlder) {
                    // Load forward in time
                    data = CameraRepository.loadVideoList(10, true, sinceTime, ((WatchCameraActivity) getHostActivity()).currentResource.category, (BaseActivity) getHostActivity());
                    // A null page throws here and is caught below, which reports no new events.
                    if (data.size() > 0) {
                        getHostActivity().runOnUiThread(new AddEventsRunnable(this, data));

                        if (scrollListener != null) scrollListener.forwardEnabled = false;

                        try {
                            // Subscription is checked only after a non-empty page. Unsubscribed
                            // cameras get the no-subscription notice and trial cameras get the
                            // trial notice.
                            if (!((WatchCameraActivity) getHostActivity()).currentResource.stalled) {
                                getHostActivity().runOnUiThread(new NotifyNoSubscriptionRunnable(this));
                            } else if (((WatchCameraActivity) getHostActivity()).currentResource.isTrial()) {
                                // Warn about the trial
                                getHostActivity().runOnUiThread(new TrialRemainingRunnable(this));
                            }
                        } catch (Exception ie) {
                        }
                    } else {
                        // No more data
                        newEventsLoaded = false;
                        if (scrollListener != null) scrollListener.forwardEnabled = true;

                        // On an empty page the notice depends on what is already loaded. Nothing
                        // loaded and unsubscribed shows NoData; nothing loaded but subscribed
                        // shows NoDataSubs; otherwise the subscription or trial notice follows.
                        if ((((WatchCameraActivity) getHostActivity()).mediaItems == null || ((WatchCameraActivity) getHostActivity()).mediaItems.size() == 0) && !((WatchCameraActivity) getHostActivity()).currentResource.stalled) {
                            getHostActivity().runOnUiThread(new NoDataRunnable(this));
                        } else {
                            if (((WatchCameraActivity) getHostActivity()).mediaItems.size() == 0) getHostActivity().runOnUiThread(new NoDataSubsRunnable(this));
                            else {
                                if (!((WatchCameraActivity) getHostActivity()).currentResource.stalled) {
                                    getHostActivity().runOnUiThread(new DataNoSubsRunnable(this));
                                } else if (((WatchCameraActivity) getHostActivity()).currentResource.isTrial()) {
                                    // Warn about the trial
                                    getHostActivity().runOnUiThread(new TrialCountdownRunnable(this));
                                }

                                // The add-camera entry is added only for cameras that are not
                                // shared, and only if the last item is not already one, so
                                // repeated empty pages do not add it twice.
                                if (!getWatchCameraActivity().currentResource.isShared() && (((WatchCameraActivity) getHostActivity()).mediaItems.size() == 0 || !((WatchCameraActivity) getHostActivity()).mediaItems.get(((WatchCameraActivity) getHostActivity()).mediaItems.size() - 1).ready)) {
                                    getHostActivity().runOnUiThread(new AddCameraItemRunnable(this));
                                }
                            }
                        }
                    }
                } else {
                    // Load backwards in time
                    data = CameraRepository.loadVideoList(10, true, sinceTime, ((WatchCameraActivity) getActivity()).currentResource.category, (BaseActivity) getActivity());

                    if (data.size() > 0) {
                        // Reversed before the whole page goes in at index 0: a page [a, b, c] ends
                        // up as c, b, a at the head of the list.
                        Collections.reverse(data);
                        getHostActivity().runOnUiThread(new InsertEventsRunnable(this, data));
                        if (scrollListener != null) scrollListener.backwardEnabled = false;
                    } else {
                        newEventsLoaded = false;
                        if (scrollListener != null) scrollListener.backwardEnabled = true;
                    }
                }
            } catch (Exception ie) {
                // Any failure reports no new events.
                newEventsLoaded = false;
            }

            return (newEventsLoaded ? "newEvents" : "");
        }

        @Override
        public final void onPostExecute(final String result) {
            // Removing the task from the activity's list pairs with the addTask done before every
            // execute.
            super.onPostExecute(result);

            // Remove this task from the activity's task list
            try {((WatchCameraActivity) getHostActivity()).removeTask(this); } catch (LoadException le) {}
        }
    }

    /**
     * Endless Scroll Listener for the Summary list
     */
    public final class EventScrollListener extends EndlessScrollListener {
        public EventScrollListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
            // Both thresholds start at 7.
            forwardThreshold = 7;
            backwardThreshold = 7;
        }

        @Override
        public final boolean loadForward() {
            try {
                // At most one load runs at a time. While a task is pending or running, the method
                // returns false to report that no load was started.
                if ( loadTask == null || loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    // The page starts one millisecond before the earliest loaded event.
                    loadTask = new LoadEventsTask(false, getLastEventTime(), this);
                    BaseActivity act = (WatchCameraActivity) getHostActivity();
                    act.addTask(loadTask);

                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return true;
                }
                return false;
            } catch (LoadException ge) {
                // Don't acknowledge there is more data to load
                return false;
            }
        }

        @Override
        public final boolean loadBackward() {
            // Scrolling never starts a backward load.
            return false;
        }

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Reset after super.onScrollStateChanged so both thresholds are 7 after every state
            // change.
            forwardThreshold = 7;
            backwardThreshold = 7;
        }
    }
}
