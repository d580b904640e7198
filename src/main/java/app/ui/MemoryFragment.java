/*
 * Shows the camera's memory episodes as a paged list backed by the host activity's itemsCache,
 * with search, swipe-to-refresh, quota and subscription panels. MemoryLoadTask fetches pages of up
 * to 50 on the thread pool. onCreateView, swipe refresh, the search listeners and
 * MemoryScrollListener.loadForward start it, and each of them first checks that loadTask is null
 * or FINISHED, so at most one load started by these paths runs at a time. A clearing load empties
 * the cache on the UI thread, fetches, and hands new items to UI runnables; onPostExecute then
 * chooses between the no-result panel and the advert variants. MemoryUpdateTask refetches one
 * episode and swaps it into place, and the scroll listener slides the top panel in and out.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.ui.PlayerControlView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.islamkhsh.CardSliderViewPager;
import com.l4digital.fastscroll.FastScroller;

import github.nisrulz.stackedhorizontalprogressbar.StackedHorizontalProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.FutureTask;

import adapter.EndlessScrollListener;
import adapter.MemoryAdapter;
import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.api.ScaleFadeItemAnimator;
import app.model.Attribute;
import app.model.Episode;
import app.model.MediaSource;
import app.model.SyncSettings;
import app.player.VideoPlayer;
import app.reactions.ReactionHelper;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public class MemoryFragment extends PlayerFragment {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public FastScroller fastScroller;
    public MemoryAdapter adapter;
    public MemoryScrollListener scrollListener;
    /**
     * The one load every starter checks: a new MemoryLoadTask is created only when this is null or
     * FINISHED, otherwise the request is dropped.
     */
    public MemoryLoadTask loadTask;
    public MemoryUpdateTask updateTask;
    /**
     * Starting cursor for the first load built in onCreateView; it is set to null right after that
     * load starts, so later view rebuilds load from the beginning.
     */
    public Long pendingCursor;
    public LinearLayoutManager layoutManager;
    public RelativeLayout topPanel;
    /**
     * Cleared by the first finished load, so the scroll to new memories in
     * MemoryLoadTask.onPostExecute happens once per fragment instance.
     */
    public boolean firstLoad = true;
    /**
     * Set in onCreateView from the "latestMemory" preference before that preference is moved
     * forward, so memories with a startTime after it count as new on this visit.
     */
    public Long lastSeenTime = 0L;
    /**
     * Passed with the fragment's handler to ReactionHelper.bindReactions by SearchToggleListener;
     * running it starts a clearing search load.
     */
    public final SearchRunnable searchRunnable = new SearchRunnable(this);

    /**
     * Builds the adapter over the activity's itemsCache list, so the load and update tasks change
     * the cache and then notify this adapter. The activity must be a WatchCameraActivity or the
     * cast throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MemoryAdapter(this, ((WatchCameraActivity) getActivity()).itemsCache);
        // Stable ids let RecyclerView match rows across full data-set changes; this has to be set
        // before onCreateView attaches the adapter.
        adapter.setHasStableIds(true);
    }

    /**
     * Detaches the fast scroller that onCreateView attached, before the base class tears down.
     */
    @Override
    public void onDestroy() {
        fastScroller.detachRecyclerView();
        super.onDestroy();
    }

    /**
     * Builds the list and its helpers, wires refresh, quota and search controls, starts the first
     * load and a stream setup task, and records the latest memory time. Each group that touches
     * the host activity sits in its own try block, so a failure in one still lets the later ones
     * run and the view be returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment system adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_memory, container, false);

        layoutManager = new LinearLayoutManager(getActivity());
        // Only affects prefetching when this list is laid out inside another RecyclerView; it then
        // asks for up to 100 rows ahead.
        layoutManager.setInitialPrefetchItemCount(100);
        recyclerView = ((RecyclerView) rootView.findViewById(R.id.memory_recycler));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new ScaleFadeItemAnimator());
        recyclerView.setAdapter(adapter);

        swipeRefresh = rootView.findViewById(R.id.memory_swipe);
        fastScroller = rootView.findViewById(R.id.fastscroll);
        topPanel = rootView.findViewById(R.id.memory_fragment_top_panel);

        // The adapter also supplies the section text shown beside the fast-scroll handle.
        fastScroller.setSectionIndexer(adapter);
        fastScroller.attachRecyclerView(recyclerView);
        // A refresh reloads from the beginning (null cursor) with clearing on. If a load is still
        // running the request is dropped and the spinner stopped at once, so it never stays on
        // waiting for a load that was not started.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loadTask == null || loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    loadTask = new MemoryLoadTask(true, null, scrollListener, swipeRefresh);
                    ((WatchCameraActivity) getActivity()).addTask(loadTask);
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        try {
            // Each new view gets its scroll listener, and a first load starts only when no load is
            // running. If a load survives a view rebuild, it is left to finish.
            scrollListener = new MemoryScrollListener(layoutManager);
            recyclerView.addOnScrollListener(scrollListener);
            if (loadTask == null || loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                // Clearing load from pendingCursor, or from the first page when it is null.
                loadTask = new MemoryLoadTask(true, pendingCursor, scrollListener, swipeRefresh);
                ((WatchCameraActivity) getHostActivity()).addTask(loadTask);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                pendingCursor = null;
            }
            ((WatchCameraActivity) getHostActivity()).setTitleText(((WatchCameraActivity) getHostActivity()).currentResource.title);
        } catch (Exception ignored) {
        }

        // Only hides the quota panel; hideControls shows it again when its quota check next
        // passes.
        rootView.findViewById(R.id.memory_quota_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.memory_quota_panel).setVisibility(View.GONE);
            }
        });
        // Players are paused before the subscription screen opens; a LoadException from the host
        // lookup skips the rest silently.
        rootView.findViewById(R.id.quota_subs_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getWatchCameraActivity().trackEvent("MemoryViewGetSubscriptionClick", null);
                    getWatchCameraActivity().pausePlayers(true);
                    openSubscription();
                } catch (LoadException ignored) {
                }
            }
        });

        try {
            WatchCameraActivity setupActivity = (WatchCameraActivity) getHostActivity();
            // Registered with the activity through addTask and run on the shared thread pool, as
            // the load tasks are.
            ReactionHelper.StreamSetupTask setupTask = new ReactionHelper.StreamSetupTask(setupActivity, this);
            ((WatchCameraActivity) getHostActivity()).addTask(setupTask);
            setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (LoadException ignored) { }

        // Shows the toolbar search button and makes it toggle the search panel; resetToolbar shows
        // it again whenever the toolbar is reset.
        try {
            ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.memory_search_button).setVisibility(View.VISIBLE);
            ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.memory_search_button).setOnClickListener(new SearchToggleListener(this));
            if (getWatchCameraActivity().currentResource != null) {
                // App-wide default preferences, unlike the activity-private preferences showAdvert
                // uses for its own timestamps.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);
                Long latestMemory = prefs.getLong("latestMemory", 0);
                // Example: stored 1000 and expires 1500 give lastSeenTime 1000 and a stored value
                // of 1500, so on the next visit only memories after 1500 count as new.
                lastSeenTime = latestMemory;
                // Only moves the stored time forward. A null, zero or older currentResource.expires
                // leaves it as it is.
                if (getWatchCameraActivity().currentResource.expires != null && getWatchCameraActivity().currentResource.expires > 0L && latestMemory < getWatchCameraActivity().currentResource.expires) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("latestMemory", getWatchCameraActivity().currentResource.expires);
                    // commit writes synchronously on this thread, so the value is saved before the
                    // view is returned.
                    editor.commit();
                }
                // Opening this list dismisses the activity's new-memories alert.
                getWatchCameraActivity().findViewById(R.id.new_memories_alert).setVisibility(View.GONE);

            }
        } catch (LoadException ignored) { }

        return rootView;
    }

    /**
     * Puts the activity back into its watch layout, then reapplies theme colours and the memory
     * toolbar. The two steps have separate catches so a failure in the activity calls does not
     * skip the toolbar reset.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        try {
            ((WatchCameraActivity) getActivity()).returnToWatch();
            ((WatchCameraActivity) getActivity()).showBottomMenu();
            ((WatchCameraActivity) getActivity()).hideSmileButtons();
        } catch (Exception ex) { }
        try {
            applyThemeColors();
            resetToolbar();
        } catch (Exception e) {
        }
    }

    /**
     * Cursor for the next forward page: null when the cache is empty, so the load starts from the
     * beginning, otherwise one below the last cached item's playCount. Example: a last item with
     * playCount 120 gives 119. Used by loadForward.
     */
    public Long getLastCursor() {
        if (((WatchCameraActivity) getActivity()).itemsCache.size() == 0) {
            return null;
        } else {
            Episode last = ((WatchCameraActivity) getActivity()).itemsCache.get(((WatchCameraActivity) getActivity()).itemsCache.size() - 1);
            return last.playCount - 1;
        }
    }

    /**
     * Runs the base reset only when the toolbar exists, then re-applies the memory toolbar: search
     * button shown, camera arrow hidden and the Memories title set. A LoadException from the host
     * lookup leaves the toolbar as it was.
     */
    @Override
    public void resetToolbar() {
        try {
            if (((BaseActivity) getHostActivity()).toolbar != null) {
                super.resetToolbar();
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.memory_search_button).setVisibility(View.VISIBLE);
                ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.cam_name_arrow).setVisibility(View.GONE);
                ((TextView) ((BaseActivity) getHostActivity()).toolbar.findViewById(R.id.cam_title_text)).setText(R.string.Memories);
            }
        } catch (LoadException ignored) {
        }
    }

    /**
     * Picks the advert for advertType, with throttling kept in the activity's private preferences.
     * TRIAL is suppressed if its last showing was within 24 hours (86,400,000 ms) and DATA_NO_SUBS
     * within 30 minutes (1,800,000 ms); then the advert panel is hidden and nothing is logged.
     * Otherwise the event is logged, three benefit cards are built and the switch below chooses
     * how to show them. duration is only used by the delayed-sheet case.
     */
    public final void showAdvert(final SubscriptionState advertType, String duration) {
        Long lastAdvertTime = 0L;
        if (advertType.equals(SubscriptionState.TRIAL)) {
            SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
            lastAdvertTime = prefs.getLong("lastMemoryAdvert", 0);
            if (lastAdvertTime != null) {
                // Example: a showing 2 hours ago is above now minus 24 hours, so the panel is
                // hidden; a stored 0, meaning never shown, falls through.
                if (lastAdvertTime > System.currentTimeMillis() - 1000 * 60 * 60 * 24) {
                    rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                    return;
                }
            }
        }
        if (advertType.equals(SubscriptionState.DATA_NO_SUBS)) {
            SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
            lastAdvertTime = prefs.getLong("lastNoSubMemoryAdvert", 0);
            if (lastAdvertTime != null) {
                if (lastAdvertTime > System.currentTimeMillis() - 1000 * 60 * 30) {
                    rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                    return;
                }
            }
        }
        // Logged only after both throttle checks have passed.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("advertType", advertType);
        InvidyoApplication.logEvent("ShowMemoryAdvert", getHostContext(), params);
        try {
            final ArrayList<Attribute> attributes = new ArrayList<Attribute>();
            // Only the first card's second line varies, with a separate string for NO_DATA_SUBS.
            attributes.add(new Attribute(null, "https://media.example/img/memoriesBenefit1.jpeg", null, getResources().getString(R.string.advert_memory_1_1), (advertType.equals(SubscriptionState.NO_DATA_SUBS) ? getResources().getString(R.string.advert_memory_1_2_s) : getResources().getString(R.string.advert_memory_1_2))));
            attributes.add(new Attribute(null, "https://media.example/img/memoriesBenefit2.jpeg", null, getResources().getString(R.string.advert_memory_2_1), getResources().getString(R.string.advert_memory_2_2)));
            attributes.add(new Attribute(null, "https://media.example/img/memoriesBenefit3.jpeg", null, getResources().getString(R.string.advert_memory_3_1), getResources().getString(R.string.advert_memory_3_2)));

            // the variant is chosen by the position of the advert type
            switch (advertType.ordinal()) {
                // Branches follow the declaration order of SubscriptionState, so reordering that
                // enum changes which branch each type takes; ordinals above 3 show nothing.
                case 0:
                    // Cards are set up in the panel with their flag on, then SubscriptionCheckTask
                    // gets the panel and its card slider and runs on the thread pool, registered
                    // with the host.
                    getWatchCameraActivity().setupAdvertCards(rootView, attributes, true, null, "Memory", advertType.toString());
                    final WatchCameraActivity holder = (WatchCameraActivity) getHostActivity();
                    SubscriptionCheckTask advertTask = new SubscriptionCheckTask(rootView.findViewById(R.id.advert_panel), null, "Memory", advertType.toString(), (CardSliderViewPager) rootView.findViewById(R.id.advert_panel).findViewById(R.id.advert_cards));
                    holder.addTask(advertTask);
                    advertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case 1:
                    // lastAdvertTime is still 0 unless the DATA_NO_SUBS read above ran, so for
                    // other types this check passes. After the sheet is shown, the current time is
                    // saved under lastNoSubMemoryAdvert to start the next 30-minute window.
                    if (lastAdvertTime == null || lastAdvertTime < System.currentTimeMillis() - 1000 * 60 * 30) {
                        getWatchCameraActivity().showAdvertSheet(this, attributes, true, getResources().getText(R.string.previous_data_available_memory), 600L, "Memory", advertType.toString());
                        getActivity().getPreferences(getActivity().MODE_PRIVATE).edit().putLong("lastNoSubMemoryAdvert", System.currentTimeMillis()).commit();

                    }
                    break;
                case 2:
                    // Cards with the no-memories-yet text and the flag off; nothing is throttled
                    // or stored.
                    getWatchCameraActivity().setupAdvertCards(rootView, attributes, false, getResources().getText(R.string.no_memories_yet), "Memory", advertType.toString());
                    break;
                case 3:
                    if (lastAdvertTime == null) {
                        getActivity().getPreferences(getActivity().MODE_PRIVATE).edit().putLong("lastMemoryAdvert", System.currentTimeMillis()).commit();
                    } else {
                        // Shows the delayed sheet with the formatted duration at most once per 24
                        // hours and then stores the showing time under lastMemoryAdvert.
                        if (lastAdvertTime < System.currentTimeMillis() - 1000 * 60 * 60 * 24) {
                            getWatchCameraActivity().showDelayedSheet(this, attributes, true, getResources().getString(R.string.dont_lose_trial_feature_memory, duration), true, "Memory", advertType.toString());
                            getActivity().getPreferences(getActivity().MODE_PRIVATE).edit().putLong("lastMemoryAdvert", System.currentTimeMillis()).commit();
                        }

                    }
                    break;

            }
        } catch (LoadException ex) {
        }
    }

    /**
     * Replaces the activity's secondary player with a new VideoPlayer on the given surface.
     * Synchronized on the fragment, so two calls cannot interleave the release and the
     * replacement.
     */
    @Override
    public synchronized void attachSurfaces(MediaSource source, SurfaceView surface, SurfaceView minimizedSurface, Long lastCursor, boolean firstSeeking, boolean skipPause) throws LoadException {
        // Looper.prepare throws if this thread already has a Looper, as the main thread does; the
        // catch lets the method run from either kind of thread.
        try { Looper.prepare(); } catch (Exception e) { }
        if (getWatchCameraActivity().secondaryPlayer != null) {
            // The previous player is released before its reference is overwritten below.
            getWatchCameraActivity().secondaryPlayer.release(true, false);
        }
        // The playback controls are looked up two parents above the surface, which must therefore
        // be a RelativeLayout containing face_playbackControl, or the cast throws.
        getWatchCameraActivity().secondaryPlayer = new VideoPlayer(source, surface, lastCursor, this, firstSeeking, ((PlayerControlView) ((RelativeLayout) surface.getParent().getParent()).findViewById(R.id.face_playbackControl)), null, skipPause);
        getWatchCameraActivity().secondaryPlayer.toString();
        try {
            // A failure to start is swallowed; the new player stays assigned to the activity.
            getWatchCameraActivity().secondaryPlayer.start();
        } catch (Exception e) {

        }
    }

    /**
     * Shows the quota panel when the current resource is stalled and refreshInterval is above 80%
     * of syncInterval; in every other case this method leaves the panel as it is. Both intervals
     * are in milliseconds and shown in seconds. Example: syncInterval 100,000 and refreshInterval
     * 85,000 pass the check (85,000 > 80,000), giving bar max 100, progress 85 and a percentage
     * text of 85 from integer division.
     */
    @Override
    public void hideControls() {
        try {
            // Every link is null-checked so a missing activity, stream info or resource skips the
            // panel rather than throwing.
            if (getWatchCameraActivity() != null && getWatchCameraActivity().streamInfo != null && getWatchCameraActivity().currentResource != null && getWatchCameraActivity().currentResource.stalled) {
                if (getWatchCameraActivity().streamInfo.refreshInterval > getWatchCameraActivity().streamInfo.syncInterval * 0.8f) {
                    SyncSettings quota = getWatchCameraActivity().streamInfo;
                    StackedHorizontalProgressBar piChart = rootView.findViewById(R.id.memory_quota_indicator);
                    rootView.findViewById(R.id.memory_quota_panel).setVisibility(View.VISIBLE);
                    piChart.setVisibility(View.VISIBLE);
                    piChart.setMax((int) (quota.syncInterval / 1000L));
                    piChart.setProgress((int) (quota.refreshInterval.longValue() / 1000L));
                    ((TextView) rootView.findViewById(R.id.quota_panel_text_1)).setText(getResources().getString(R.string.remaining_quota_title_percentage, String.valueOf((int) (quota.refreshInterval.longValue() * 100 / quota.syncInterval.longValue()))));
                    ((TextView) rootView.findViewById(R.id.quota_panel_text_2)).setText(getResources().getString(R.string.remaining_quota, ReactionHelper.formatDuration(quota.refreshInterval), ReactionHelper.formatDuration(quota.syncInterval)));
                }
            } else if (getWatchCameraActivity() != null && getWatchCameraActivity().currentResource != null) {

            }
        } catch (LoadException ignored) {
        }
    }

    /**
     * Fetches one page of up to 50 memories and reports through a string: "newEvents" when a page
     * arrived, otherwise the adapter's item count, with "0" meaning the list is empty.
     * clearExisting empties the cache before the fetch; loadOlder selects the older-items path,
     * which the constructor turns off, so only a caller setting the field afterwards reaches it.
     */
    public class MemoryLoadTask extends BaseAsyncTask<String, Void, String> {
        public final Long cursor;
        public boolean loadOlder = false;
        public boolean clearExisting = true;
        /**
         * Scroll listener whose forward and backward flags the task sets after each fetch; may be
         * null.
         */
        public final EndlessScrollListener loadingState;
        public final SwipeRefreshLayout refreshLayout;
        // Gives the UI runnables access to the owning fragment
        public final MemoryFragment fragment = MemoryFragment.this;

        public MemoryLoadTask(boolean clearExisting, Long cursor, EndlessScrollListener loadingState, SwipeRefreshLayout refreshLayout) {
            this.cursor = cursor;
            this.loadOlder = false;
            this.clearExisting = clearExisting;
            this.loadingState = loadingState;
            this.refreshLayout = refreshLayout;
        }

        /**
         * Runs on the thread pool. Without a current resource, or on any exception, it returns the
         * adapter count unchanged, so onPostExecute treats a failure like an empty or unchanged
         * list.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                if (((WatchCameraActivity) getHostActivity()).currentResource == null) {
                    // the resource has not been loaded yet
                    return String.valueOf(adapter.getItemCount());
                }
            } catch (LoadException ex) {
                return String.valueOf(adapter.getItemCount());
            }
            try {
                // The cache is cleared and the adapter refreshed on the UI thread. This thread waits
                // for it, so the counts read below see the cleared list.
                if (!((WatchCameraActivity) getHostActivity()).itemsCache.isEmpty() && clearExisting) {
                    // Wrapped in a FutureTask so get() below blocks until the UI thread has run
                    // it; an exception there is rethrown by get() and caught at the end.
                    FutureTask<Void> clear = new FutureTask<>(new MemoryAdapterRefreshRunnable(this), null);
                    getActivity().runOnUiThread(clear);
                    clear.get();
                }
                if (!loadOlder) {
                    // The current search filter, checked reactions and text, is read for every
                    // page, so paging keeps the active search.
                    ArrayList<ReactionHelper.ReactionType> filteredReactions = ReactionHelper.getCheckedReactions((RelativeLayout) rootView.findViewById(R.id.memory_search_reactions));
                    String searchText = ((EditText) rootView.findViewById(R.id.memory_search_text)).getText().toString();
                    // Up to 50 items starting at cursor; a null cursor asks for the first page.
                    ArrayList<Episode> loadedItems = InvidyoApi.getMemories(getInvidyoActivity(), cursor, filteredReactions, searchText, 50);
                    loadedItems.size();
                    if (loadedItems.size() > 0) {
                        // Appending is posted to the UI thread and not awaited, so the task
                        // returns without waiting for the adapter to change.
                        getHostActivity().runOnUiThread(new AppendCardsRunnable(this, loadedItems));
                        if (loadingState != null) {
                            // A non-empty page sets forwardEnabled to false and an empty one sets
                            // it to true; the older path below does the same with backwardEnabled.
                            loadingState.forwardEnabled = false;
                        }
                    } else {
                        if (loadingState != null) {
                            loadingState.forwardEnabled = true;
                        }
                        ((WatchCameraActivity) getHostActivity()).itemsCache.size();
                        // An empty page returns the count, which is "0" only when the list is also
                        // empty, for example after a clearing search with no matches.
                        return String.valueOf(adapter.getItemCount());
                    }

                } else {
                    ArrayList<ReactionHelper.ReactionType> filteredReactions = ReactionHelper.getCheckedReactions((RelativeLayout) rootView.findViewById(R.id.memory_search_reactions));
                    String searchText = ((EditText) rootView.findViewById(R.id.memory_search_text)).getText().toString();
                    ArrayList<Episode> loadedItems = InvidyoApi.getMemories(((BaseActivity) getActivity()), cursor, filteredReactions, searchText, 50);
                    loadedItems.size();
                    if (loadedItems.size() > 0) {
                        // Older items are reversed before InsertItemsRunnable, which receives them
                        // in the opposite order to the fetched list.
                        Collections.reverse(loadedItems);
                        getHostActivity().runOnUiThread(new InsertItemsRunnable(this, loadedItems));
                        if (loadingState != null) {
                            loadingState.backwardEnabled = false;
                        }
                    } else {
                        if (loadingState != null) {
                            loadingState.backwardEnabled = true;
                        }
                        return String.valueOf(adapter.getItemCount());
                    }
                }
                // Returned whenever a page arrived, so onPostExecute takes its non-empty branch.
                return "newEvents";
            } catch (Exception ex) {
                return String.valueOf(adapter.getItemCount());
            }
        }

        /**
         * Runs on the UI thread after the fetch. It chooses the panels from the result, stops the
         * refresh spinner, does the one-time scroll to new memories and finally unregisters the
         * task from the host.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Example: a search with no matches clears the cache and returns "0"; a failed forward
            // page with 50 cached items returns "50" and goes to the other branch.
            if ("0".equals(result)) {
                ArrayList<ReactionHelper.ReactionType> filteredReactions = ReactionHelper.getCheckedReactions((RelativeLayout) rootView.findViewById(R.id.memory_search_reactions));
                String searchText = ((EditText) rootView.findViewById(R.id.memory_search_text)).getText().toString();
                // Whitespace-only text counts as no filter.
                if (filteredReactions.size() > 0 || !"".equals(searchText.trim())) {
                    rootView.findViewById(R.id.memory_search_no_result_panel).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.memory_clear_search_button).setOnClickListener(new MemorySearchClickListener(this));
                    try {
                        if (((WatchCameraActivity) getHostActivity()).currentResource.isTrial()) {
                            // Remaining trial time is cacheLimit minus now, formatted for the
                            // advert sheet.
                            showAdvert(SubscriptionState.TRIAL, InvidyoApi.formatDurationSecondary(getWatchCameraActivity().currentResource.cacheLimit - System.currentTimeMillis()));
                        } else {
                            rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                        }
                    } catch (LoadException ignored) {
                    }
                } else { // no memories and no search filter
                    rootView.findViewById(R.id.memory_search_no_result_panel).setVisibility(View.GONE);
                    try {
                        // An empty unfiltered list shows NO_DATA_NO_SUBS when the resource is not
                        // stalled and NO_DATA_SUBS when it is stalled or missing.
                        if (getWatchCameraActivity().currentResource != null && !getWatchCameraActivity().currentResource.stalled) {
                            showAdvert(SubscriptionState.NO_DATA_NO_SUBS, null);
                        } else {
                            showAdvert(SubscriptionState.NO_DATA_SUBS, null);
                        }
                    } catch (LoadException ignored) {
                    }
                }
            } else { // something came back, so clear the search messages
                rootView.findViewById(R.id.memory_search_no_result_panel).setVisibility(View.GONE);
                try {
                    if (getWatchCameraActivity().currentResource != null) {
                        // With items present: stalled trial resources get TrialExpiryRunnable,
                        // other stalled ones hide the advert, and unstalled ones get the
                        // DATA_NO_SUBS advert, which showAdvert limits to once per 30 minutes.
                        if (getWatchCameraActivity().currentResource.stalled) {
                            if (((WatchCameraActivity) getHostActivity()).currentResource.isTrial()) {
                                // Already on the UI thread, so runOnUiThread runs the runnable
                                // immediately.
                                getHostActivity().runOnUiThread(new TrialExpiryRunnable(this));
                            } else {
                                rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                            }
                        } else {
                            showAdvert(SubscriptionState.DATA_NO_SUBS, null);
                        }
                    }
                } catch (LoadException ignored) {
                }
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // Runs once per fragment instance. It finds the newest cached memory that started
            // after lastSeenTime and passes its index to smoothScrollToPosition.
            if (firstLoad) {
                // Cleared before the search so a failure below still stops it from running again.
                firstLoad = false;
                try {
                    Episode firstNew = null;
                    for (Episode memory : getWatchCameraActivity().itemsCache) {
                        // Example: lastSeenTime 1000 and cached startTimes 900, 1200, 1500 leave
                        // the 1500 item, and the list scrolls to its index 2.
                        if (memory.startTime > lastSeenTime) {
                            // check if the view item is after the current candidate
                            if (firstNew == null || memory.startTime > firstNew.startTime) {
                                firstNew = memory;
                            }
                        }
                    }
                    if (firstNew != null) {
                        recyclerView.smoothScrollToPosition(getWatchCameraActivity().itemsCache.indexOf(firstNew));
                    }
                } catch (LoadException ex) {
                }
            }
            // Removes the task from the activity's list, matching the addTask done by whoever
            // started it.
            try {
                ((WatchCameraActivity) getHostActivity()).removeTask(this);
            } catch (LoadException ignored) {
            }
        }
    }

    /**
     * Refetches one memory by id2 in the background and swaps the fresh copy into itemsCache in
     * place of the entry with the same id2, notifying only that row. If the fetch fails or there
     * is no current resource, memory keeps its old value and that object is written back; if no
     * entry matches, nothing changes.
     */
    public class MemoryUpdateTask extends BaseAsyncTask<String, Void, String> {
        public Episode memory;

        public MemoryUpdateTask(Episode memory) {
            this.memory = memory;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (((WatchCameraActivity) getHostActivity()).currentResource == null) {
                    return "";
                } else {
                    BaseActivity activity = getInvidyoActivity();
                    memory = InvidyoApi.getMemory(memory.id2, activity);
                }
            } catch (Exception ex) {
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            try {
                for (Episode mem : ((WatchCameraActivity) getHostActivity()).itemsCache) {
                    if (mem.id2.equals(memory.id2)) {
                        int idx = ((WatchCameraActivity) getHostActivity()).itemsCache.indexOf(mem);
                        ((WatchCameraActivity) getHostActivity()).itemsCache.set(idx, memory);
                        adapter.notifyItemChanged(idx);
                        break;
                    }
                }

                ((WatchCameraActivity) getHostActivity()).removeTask(this);
            } catch (LoadException ignored) {
            }

        }
    }

    /**
     * Pages forward through loadForward and never backward, with both thresholds at 7, and slides
     * topPanel in when the list is at its top and out once it scrolls away.
     */
    public class MemoryScrollListener extends EndlessScrollListener {
        public MemoryScrollListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
            this.forwardThreshold = 7;
            this.backwardThreshold = 7;
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            // The same LayoutParams object is captured by the animations and changed on every
            // frame.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
            // Starts only from a fully hidden state (topMargin equal to minus the height) or a
            // fully shown one (0), so margins part-way through an animation start nothing new.
            if (!view.canScrollVertically(-1) && layoutParams.topMargin == topPanel.getHeight() * -1) {
                Animation myAnimation = new Animation() {

                    @Override
                    protected void applyTransformation(float i, Transformation t) {
                        MemoryScrollListener listener = MemoryScrollListener.this;
                        int currentValue = listener.getOwner().topPanel.getHeight() * -1;
                        // i runs from 0 to 1 over 500 ms. Example: height 120 at i = 0.5 gives
                        // topMargin -60, and at i = 1 gives 0.
                        float delta = currentValue + listener.getOwner().topPanel.getHeight() * i;
                        layoutParams.topMargin = (int) delta;
                        listener.getOwner().topPanel.setLayoutParams(layoutParams);

                    }
                };
                myAnimation.setDuration(500);
                topPanel.startAnimation(myAnimation);
            } else if (view.canScrollVertically(-1) && layoutParams.topMargin == 0) {
                Animation myAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float i, Transformation t) {
                        MemoryScrollListener listener = MemoryScrollListener.this;
                        int currentValue = 0;
                        // Slides out: at height 120, i = 0.5 gives -60 and i = 1 gives -120, the
                        // fully hidden value the slide-in check looks for.
                        float delta = currentValue + listener.getOwner().topPanel.getHeight() * -1 * i;
                        layoutParams.topMargin = (int) delta;
                        listener.getOwner().topPanel.setLayoutParams(layoutParams);
                    }
                };
                myAnimation.setDuration(500);
                topPanel.startAnimation(myAnimation);
            }

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Reapplied after the base handler runs, so the thresholds are 7 whatever that handler
            // set.
            this.forwardThreshold = 7;
            this.backwardThreshold = 7;
        }

        private MemoryFragment getOwner() {
            return MemoryFragment.this;
        }

        /**
         * Starts a non-clearing load from getLastCursor and returns true; returns false, starting
         * nothing, when a load is still running or the host lookup throws. An empty cache gives a
         * null cursor, so the load starts from the first page.
         */
        @Override
        public boolean loadForward() {
            try {
                if (loadTask != null && !(loadTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
                    return false;
                }
                loadTask = new MemoryLoadTask(false, getLastCursor(), this, swipeRefresh);
                ((WatchCameraActivity) getHostActivity()).addTask(loadTask);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            } catch (LoadException ignored) {
            }
            return false;
        }


        /**
         * Always reports that no backward load started.
         */
        @Override
        public boolean loadBackward() {
            return false;
        }

    }
}
