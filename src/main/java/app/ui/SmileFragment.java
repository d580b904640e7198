/*
 * Shows a camera's recorded smiles either in a carousel or in a three-column grid, and a ViewPager
 * opens one smile full screen through a gesture transition. The carousel, grid and pager all take
 * the same smiles list. Background tasks fill it: LoadEventsTask fetches pages from InvidyoApi and
 * passes the results to UI-thread runnables, while PreloadSmilesTask fills cachedSmiles. The
 * grid's scroll listener asks for older pages, bounded by the oldest known timestamp. Each task is
 * registered with the hosting WatchCameraActivity before it runs, and many steps swallow
 * LoadException, which leaves the screen as it was.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.islamkhsh.CardSliderViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import adapter.EndlessScrollListener;
import adapter.FaceAdapter;
import adapter.SmileAdapter;
import adapter.SmileGridAdapter;
import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.api.LoadException;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.alexvasilkov.gestures.transition.GestureTransitions;
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator;
import com.alexvasilkov.gestures.transition.tracker.SimpleTracker;
import listener.CarouselScrollListener;
import tr.com.obbetec.invidyo.carousel.CarouselLayoutManager;
import tr.com.obbetec.invidyo.carousel.CarouselPostLayoutListener;
import app.model.Attribute;
import app.model.Settings;
import app.model.Video;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import util.FlagUtils;

public class SmileFragment extends BaseFragment {
    public RecyclerView gridRecycler;
    public RecyclerView carouselRecycler;
    public SmileGridAdapter gridAdapter;
    public SmileAdapter carouselAdapter;
    public FaceAdapter pagerAdapter;
    public GridLayoutManager gridManager;
    public RelativeLayout shareBar;
    public CarouselLayoutManager carouselManager;

    /**
     * Handed to the carousel, grid and pager adapters alike. The timestamp helpers treat index 0
     * as the newest item and the last index as the oldest.
     */
    public final ArrayList<Video> smiles = new ArrayList<Video>();
    /**
     * Set by showCarousel and showGrid. onCreateView passes it through FlagUtils.ordinal to pick
     * the first view shown.
     */
    public int viewMode = 2;
    /**
     * Replaced by each call to showCarousel or showGrid, so it refers to the transition of the
     * list shown last.
     */
    public ViewsTransitionAnimator<Integer> syncController;
    public ViewPager pager;

    /**
     * The load running now or the one that ran last. The code here starts a new LoadEventsTask
     * only when this is null or FINISHED, which keeps two page loads from overlapping.
     */
    public LoadEventsTask loadTask;

    public final int loadState = -1;
    public TextView noSmileText;

    /**
     * Written by PreloadSmilesTask on a worker thread. The write holds this list's own lock.
     */
    public final ArrayList<Video> cachedSmiles = new ArrayList<Video>();

    public SmileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stable ids let each RecyclerView keep an item's view matched to that item across data
        // changes.
        carouselAdapter = new SmileAdapter(this, smiles);
        carouselAdapter.setHasStableIds(true);
        gridAdapter = new SmileGridAdapter(this, smiles);
        gridAdapter.setHasStableIds(true);
        pagerAdapter = new FaceAdapter(this, smiles);
        // Portrait is locked at creation, and the transition listeners lock it again whenever the
        // pager closes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The resource to show can arrive as a serialized Settings argument. It is stored on the
        // activity, where the tasks and the title code read it.
        if (getArguments() != null) {
            ((WatchCameraActivity)getActivity()).currentResource = (Settings) getArguments().getSerializable("currentResource");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_smile, container, false);

        // Preloading starts on the thread pool before the views are wired, so it can overlap the
        // first page load started further down.
        PreloadSmilesTask preloadTask = new PreloadSmilesTask();
        ((WatchCameraActivity)getActivity()).addTask(preloadTask);
        preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        carouselRecycler = rootView.findViewById(R.id.smile_carousel_recycler);
        carouselManager = new CarouselLayoutManager(1);
        carouselManager.setPostLayoutListener(new CarouselPostLayoutListener());
        carouselManager.setItemPrefetchEnabled(true);
        carouselManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int position) {
                if (position >= 0 && smiles != null && smiles.size() != 0) {
                    final Video video = smiles.get(position);
                }
            }
        });
        carouselRecycler.setLayoutManager(carouselManager);
        carouselRecycler.addOnScrollListener(new CarouselScrollListener());
        carouselRecycler.setAdapter(carouselAdapter);

        gridRecycler = (RecyclerView) rootView.findViewById(R.id.smile_scroll_recycler);
        gridManager = new GridLayoutManager(getActivity(), 3);
        gridManager.setItemPrefetchEnabled(true);
        gridRecycler.setLayoutManager(gridManager);
        gridRecycler.setAdapter(gridAdapter);
        // Keeps up to 200 recycled views of view type 0, so fast grid scrolling can reuse cells
        // rather than inflate new ones.
        gridRecycler.getRecycledViewPool().setMaxRecycledViews(0, 200);
        // EndlessScrollListener calls back into SmileScrollListener.loadForward to fetch older
        // pages.
        gridRecycler.addOnScrollListener(new SmileScrollListener(gridManager));

        shareBar = (RelativeLayout) rootView.findViewById(R.id.smile_dl_share);

        pager = (ViewPager)rootView.findViewById(R.id.recycler_pager);
        // Whichever page the pager selects gets its share, download and delete buttons bound by
        // this listener.
        pager.addOnPageChangeListener(new SmilePageListener(this));
        pager.setAdapter(pagerAdapter);
        noSmileText = (TextView) rootView.findViewById(R.id.no_smile_text);

        // view mode 1 is the carousel, 2 the grid
        switch (FlagUtils.ordinal(viewMode)) {
            // Case 0 leads to the carousel and case 1 to the grid. For any other result neither
            // show method runs, and syncController is not set here.
            case 0:
                showCarousel();
                break;
            case 1:
                showGrid();
                break;
        }

        try {
            // A load still running from an earlier view is kept rather than doubled. A new task is
            // registered with the activity before it executes and removes itself in onPostExecute.
            if (loadTask == null || loadTask.getStatus().equals(
                    AsyncTask.Status.FINISHED)) {
                loadTask = new LoadEventsTask();
                ((WatchCameraActivity) getHostActivity()).addTask(loadTask);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // The toolbar title follows the current resource only when one is set.
            if (((WatchCameraActivity) getHostActivity()).currentResource != null) {
                ((WatchCameraActivity) getHostActivity())
                        .setTitleText(((WatchCameraActivity) getHostActivity())
                                .currentResource.title);
            }

        } catch (LoadException e) {

        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // With no resources there is nothing to choose between, so the camera selector setup
            // is skipped; a LoadException exits the same way.
            if (((WatchCameraActivity) getHostActivity()).resources == null
                    || ((WatchCameraActivity) getHostActivity()).resources
                    .size() <= 0) {
                return;
            }
        } catch (LoadException e) {
            return;
        }
        // The camera list is rebuilt on each resume. The title arrow is shown, and opens the
        // camera selector, only when more than one camera exists; with zero or one it is hidden.
        // Any exception here is swallowed.
        try {
            ((WatchCameraActivity) getHostActivity()).cameraList = ((WatchCameraActivity) getHostActivity())
                    .buildCameraList();

            if (((WatchCameraActivity) getHostActivity()).cameraList != null
                    && ((WatchCameraActivity) getHostActivity()).cameraList.size() > 1) {
                ((WatchCameraActivity) getHostActivity()).setMenuArrowVisible(true);

                ((WatchCameraActivity) getHostActivity()).titleAndArrowContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ((WatchCameraActivity) getHostActivity()).toggleCameraSelect();
                        } catch (LoadException e) {

                        }
                    }
                });
            }else{
                ((WatchCameraActivity) getHostActivity()).setMenuArrowVisible(false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onContentShown() {
        // Menu setup and toolbar setup sit in separate try blocks, so an exception in one does not
        // skip the other.
        try {
            ((WatchCameraActivity) getActivity()).showBottomMenu();
            ((WatchCameraActivity) getActivity())
                    .refreshMenu();

        } catch (Exception e) {

        }
        try {

            resetToolbar();
            applyThemeColors();

        } catch (Exception e) {

        }
    }

    /**
     * Get the most recent timestamp known from this fragment.
     *
     * @return a timestamp in milliseconds
     */
    public final long getNewestTimestamp() {
        // With no smiles this falls back to the current time. Otherwise it returns one more than
        // the first item's duration value; for example, 1,000,000 gives 1,000,001, just past the
        // newest known item.
        if (smiles.size() == 0) {
            return System.currentTimeMillis();
        }
        return smiles.get(0).duration + 1;
    }

    /**
     * Get the oldest timestamp known from this fragment.
     *
     * @return a timestamp in milliseconds
     */
    public final long getOldestTimestamp() {
        // This mirrors getNewestTimestamp at the other end. It returns one less than the last
        // item's duration value, so 500,000 gives 499,999, or the current time when the list is
        // empty.
        if (smiles.size() == 0) {
            return System.currentTimeMillis();
        }
        return smiles.get(smiles.size() - 1).duration - 1;
    }

    /**
     * Display an alert advertising the smile feature.
     *
     * @param subscriptionState The subscription state of the user.
     */
    public void showAdvert(final SubscriptionState subscriptionState, String parameter) {
        // lastNoSubDate stays 0 unless the state is DATA_NO_SUBS, and lastDate ends as 0 for every
        // state but TRIAL. As a result, the time checks in the switch below hold back the sheets
        // only for those states.
        Long lastNoSubDate = 0L;
        Long lastDate;
        // TRIAL: the advert panel is hidden and the method stops if the last trial advert is under
        // 24 hours (86,400,000 ms) old. Example: a value stored 10 hours ago is later than now
        // minus 24 hours, so the method returns.
        if (subscriptionState.equals(SubscriptionState.TRIAL)) {
            lastDate = getActivity().getPreferences(Context.MODE_PRIVATE).getLong("lastSmileAdvert", 0L);
            if (lastDate != null && lastDate > (System.currentTimeMillis() - 86400000L)) {
                rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                return;
            }
        } else {
            lastDate = lastNoSubDate;
        }
        // DATA_NO_SUBS follows the same rule, with a 30-minute window (1,800,000 ms) and its own
        // preference key.
        if (subscriptionState.equals(SubscriptionState.DATA_NO_SUBS)) {
            lastNoSubDate = getActivity().getPreferences(Context.MODE_PRIVATE).getLong("lastNoSubSmileAdvert", 0L);
            if (lastNoSubDate != null && lastNoSubDate > (System.currentTimeMillis() - 1800000L)) {
                rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                return;
            }
        }

        // The event is logged only when neither window held the advert back.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("advertType", subscriptionState);
        InvidyoApplication.logEvent("ShowSmileAdvert", getHostContext(), params);
        try {
            final ArrayList<Attribute> attributes = new ArrayList<>();
            // Builds two benefit cards. The first card's second text depends on whether the state
            // is NO_DATA_SUBS.
            attributes.add(new Attribute(null, "https://media.example/img/smilesBenefit1.jpeg", null,
                    getResources().getString(R.string.advert_smile_1_1),
                    subscriptionState.equals(SubscriptionState.NO_DATA_SUBS) ? getResources().getString(R.string.advert_smile_1_2_s)
                            : getResources().getString(R.string.advert_smile_1_2)));
            attributes.add(new Attribute(null, "https://media.example/img/smilesBenefit2.jpeg", null,
                    getResources().getString(R.string.advert_smile_2_1),
                    getResources().getString(R.string.advert_smile_2_2)));

            // This branches on the enum's ordinal, not on constant names, so reordering
            // SubscriptionState changes which branch runs. Ordinals 0 and 1 also start a
            // SubscriptionCheckTask on the advert panel's card slider, registered with the
            // activity first.
            switch (subscriptionState.ordinal()) {
                case 0:
                    ((WatchCameraActivity) getHostActivity()).setupAdvertCards(rootView, attributes, Boolean.TRUE, null, "Smile", subscriptionState.toString());
                    SubscriptionCheckTask cardsTask = new SubscriptionCheckTask(
                            rootView.findViewById(R.id.advert_panel), null, "Smile", subscriptionState.toString(),
                            (CardSliderViewPager) rootView.findViewById(R.id.advert_panel).findViewById(R.id.advert_cards));
                    ((WatchCameraActivity) getHostActivity()).addTask(cardsTask);
                    cardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case 2:
                    ((WatchCameraActivity) getHostActivity()).setupAdvertCards(rootView, attributes, Boolean.FALSE, getResources().getText(R.string.no_smiles_yet), "Smile", subscriptionState.toString());
                    break;
                case 3:
                    // For states other than TRIAL, lastDate is 0, so the else branch shows the
                    // delayed sheet. Storing the current time under lastSmileAdvert restarts the
                    // 24-hour check at the top.
                    if (lastDate == null) {
                        getActivity().getPreferences(Context.MODE_PRIVATE).edit().putLong("lastSmileAdvert", System.currentTimeMillis()).commit();
                    } else if (lastDate < (System.currentTimeMillis() - 86400000L)) {
                        ((WatchCameraActivity) getHostActivity()).showDelayedSheet(this, attributes, true, getResources().getString(R.string.dont_lose_trial_feature_smile, parameter), true, "Smile", subscriptionState.toString());
                        getActivity().getPreferences(Context.MODE_PRIVATE).edit().putLong("lastSmileAdvert", System.currentTimeMillis()).commit();
                    }
                    break;
                case 1:
                    // When lastNoSubDate is 0 or over 30 minutes old, the sheet is shown and the
                    // check task starts. Storing the time under lastNoSubSmileAdvert begins a new
                    // 30-minute window.
                    if (lastNoSubDate == null || lastNoSubDate < (System.currentTimeMillis() - 1800000L)) {
                        ((WatchCameraActivity) getHostActivity()).showAdvertSheet(this, attributes, true, getResources().getText(R.string.previous_data_available_smile), 600L, "Smile", subscriptionState.toString());
                        SubscriptionCheckTask noSubsTask = new SubscriptionCheckTask(
                                rootView.findViewById(R.id.advert_panel), null, "Smile", subscriptionState.toString(),
                                (CardSliderViewPager) rootView.findViewById(R.id.advert_panel).findViewById(R.id.advert_cards));
                        ((WatchCameraActivity) getHostActivity()).addTask(noSubsTask);
                        noSubsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        getActivity().getPreferences(Context.MODE_PRIVATE).edit().putLong("lastNoSubSmileAdvert", System.currentTimeMillis()).commit();
                    }
                    break;
                default:
                    break;
            }
        } catch (LoadException e) {
        }
    }

    /**
     * Switch to the carousel view of the smiles.
     */
    public void showCarousel() {
        // Shows the carousel in place of the grid and swaps the toolbar buttons, so the grid
        // button is the one offered.
        gridRecycler.setVisibility(View.GONE);
        carouselRecycler.setVisibility(View.VISIBLE);
        viewMode=1;

        ((BaseActivity) getActivity()).toolbar
                .findViewById(R.id.smile_carousel_view).setVisibility(View.GONE);
        ((BaseActivity) getActivity()).toolbar.findViewById(R.id.smile_grid_view).setVisibility(View.VISIBLE);
        ((BaseActivity) getActivity()).toolbar.findViewById(R.id.smile_grid_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGrid();
            }
        });
        // Maps a carousel position to its face image as the transition's source. It returns null
        // when that row has no laid-out view holder.
        SimpleTracker recyclerImages = new SimpleTracker() {
            @Override
            public ImageView getViewAt(int position) {
                RecyclerView.ViewHolder v = carouselRecycler.findViewHolderForLayoutPosition(position);
                if (v == null) {
                    return null;
                }
                return ((SmileAdapter.SmileViewHolder) v).faceImage;
            }
        };
        // Maps a pager position to its face image through the adapter. It returns null when that
        // page has no holder yet.
        SimpleTracker pagerImages = new SimpleTracker() {
            @Override
            public ImageView getViewAt(int position) {
                FaceAdapter.FaceViewHolder v = pagerAdapter.getViewHolder(position);
                if (v == null) {
                    return null;
                }
                return v.faceImage;
            }
        };

        // Links carousel thumbnails to pager pages, so opening a smile animates from its image in
        // the list.
        final ViewsTransitionAnimator<Integer> recyclerController = GestureTransitions.from(carouselRecycler, recyclerImages)
                .into(pager, pagerImages);

        syncController = recyclerController;
        recyclerController.addPositionUpdateListener(new ViewPositionAnimator.PositionUpdateListener() {
            @Override
            public void onPositionUpdate(float x, boolean isLeaving) {
                // Once the pager starts leaving, the share bar is hidden and portrait is locked again.
                if (isLeaving) {
                    shareBar.setVisibility(View.GONE);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

    }

    /**
     * Switch to a view displaying several smiles at a time in a grid.
     */
    public void showGrid() {
        // Takes the same steps as showCarousel, with the grid as the source list. The tracker's
        // cast requires grid holders to be SmileGridAdapter.SmileViewHolder.
        gridRecycler.setVisibility(View.VISIBLE);
        carouselRecycler.setVisibility(View.GONE);
        viewMode = 2;

        ((BaseActivity) getActivity()).toolbar
                .findViewById(R.id.smile_grid_view).setVisibility(View.GONE);
        ((BaseActivity) getActivity()).toolbar.findViewById(R.id.smile_carousel_view).setVisibility(View.VISIBLE);
        ((BaseActivity) getActivity()).toolbar.findViewById(R.id.smile_carousel_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarousel();
            }
        });
        SimpleTracker recyclerImages = new SimpleTracker() {
            @Override
            public ImageView getViewAt(int position) {
                RecyclerView.ViewHolder v = gridRecycler.findViewHolderForLayoutPosition(position);
                if (v == null) {
                    return null;
                }
                return ((SmileGridAdapter.SmileViewHolder) v).faceImage;
            }
        };
        SimpleTracker pagerImages = new SimpleTracker() {
            @Override
            public ImageView getViewAt(int position) {
                FaceAdapter.FaceViewHolder v = pagerAdapter.getViewHolder(position);
                if (v == null) {
                    return null;
                }
                return v.faceImage;
            }
        };

        // After this, syncController refers to the grid's controller rather than the carousel's.
        final ViewsTransitionAnimator<Integer> recyclerController = GestureTransitions.from(gridRecycler, recyclerImages)
                .into(pager, pagerImages);

        syncController = recyclerController;
        recyclerController.addPositionUpdateListener(new ViewPositionAnimator.PositionUpdateListener() {
            @Override
            public void onPositionUpdate(float x, boolean isLeaving) {
                // Handles leaving as showCarousel does: the share bar is hidden and portrait is
                // locked again.
                if (isLeaving) {
                    shareBar.setVisibility(View.GONE);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    /**
     * Fetches labeled persons into cachedSmiles in the background. It returns an empty string in
     * every case, and onPostExecute only defers to the base class.
     */
    public final class PreloadSmilesTask extends BaseAsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... args) {
            try {
                // Without a current resource nothing is fetched.
                if (((WatchCameraActivity) getInvidyoActivity()).currentResource == null) {
                    return "";
                }
                final ArrayList<Video> allPersons = InvidyoApi
                        .getLabeledPersons(getBaseActivity());

                // An empty result keeps the previous cache. A non-empty one replaces it whole
                // under the list's lock, so a reader that takes the same lock never sees it half
                // filled.
                if (allPersons.size() > 0) {
                    synchronized (cachedSmiles) {
                        cachedSmiles.clear();
                        cachedSmiles.addAll(allPersons);
                    }
                }
            } catch (LoadException e) {
            } catch (Exception e) {
            }

            // A swallowed exception also lands here and leaves cachedSmiles unchanged.
            return "";
        }

        @Override
        public void onPostExecute(String r) {
            super.onPostExecute(r);
        }
    }

    /**
     * Background thread to load smiles from the server.
     */
    public final class LoadEventsTask extends BaseAsyncTask<String, Void, String> {
        // true if we should fetch newer events
        public boolean fetchNewer = false;
        // true to load without a timestamp bound
        public boolean useCursor = true;
        // the calling scroll listener, can be null
        public EndlessScrollListener scrollListener;
        // Gives the UI runnables access to the owning fragment
        public final SmileFragment fragment = SmileFragment.this;

        /**
         * Load the first page of smiles.
         */
        public LoadEventsTask() {
            // Loads the first page in the older direction. With useCursor true, doInBackground
            // sends a null timestamp bound.
            fetchNewer = false;
            useCursor = true;
        }

        /**
         * @param newer  True if fetching newer events.
         * @param caller The calling scroll listener.
         */
        public LoadEventsTask(boolean newer, EndlessScrollListener caller) {
            // Paging form. With useCursor false, the bound comes from getOldestTimestamp or
            // getNewestTimestamp, and the caller's forward or backward flag is updated from the
            // result.
            fetchNewer = newer;
            useCursor = false;
            scrollListener = caller;
        }

        @Override
        public String doInBackground(String... args) {
            boolean newEvents = false;
            try {
                // With no current resource the task returns without fetching or touching the
                // scroll listener.
                if (((WatchCameraActivity) getHostActivity()).currentResource == null) {
                    return "";
                }
                // The second getFaceSnaps argument sets the direction: false here for older items
                // bounded by getOldestTimestamp, true below for newer items bounded by
                // getNewestTimestamp.
                if (!fetchNewer) {
                    final ArrayList<Video> smileList = InvidyoApi
                            .getFaceSnaps(-1L, false,
                                    !useCursor ? getOldestTimestamp() : null,
                                    ((WatchCameraActivity) getActivity()).currentResource.category,
                                    true, true, 100,
                                    ((BaseActivity) getHostActivity()));

                    // Items go to the UI thread through AppendItemsRunnable and are not added on
                    // this worker thread. A non-empty page clears the listener's forwardEnabled,
                    // and an empty one sets it.
                    if (smileList.size() > 0) {
                        newEvents = true;
                        getHostActivity().runOnUiThread(new AppendItemsRunnable(this, smileList));
                        if (scrollListener != null) {
                            scrollListener.forwardEnabled = false;
                        }
                    } else if (scrollListener != null) {
                        scrollListener.forwardEnabled = true;
                    }
                    // Runs after each older-direction fetch that returns, whether or not it had
                    // items.
                    getHostActivity().runOnUiThread(new SubscriptionStateUpdater(this));

                } else {
                    final ArrayList<Video> smileList = InvidyoApi
                            .getFaceSnaps(-1L,
                                    true,
                                    !useCursor ? getNewestTimestamp() : null,
                                    ((WatchCameraActivity) getActivity()).currentResource.category,
                                    true, true, 100,
                                    ((BaseActivity) getActivity()));

                    // Newer items go through AddItemsRunnable and update backwardEnabled in the
                    // same way.
                    if (smileList.size() > 0) {
                        getHostActivity().runOnUiThread(new AddItemsRunnable(this, smileList));
                        newEvents = true;
                        if (scrollListener != null) {
                            scrollListener.backwardEnabled = false;
                        }
                    } else if (scrollListener != null) {
                        scrollListener.backwardEnabled = true;
                    }
                }
            } catch (LoadException e) {
            } catch (Exception e) {
            }

            // Returns "newEvents" once a non-empty page has been handed off; a fetch that returns
            // nothing or throws first gives an empty string.
            return newEvents ? "newEvents" : "";
        }

        @Override
        public void onPostExecute(String v) {
            super.onPostExecute(v);
            // Unregisters the task that was added to the activity before it executed.
            try {
                ((WatchCameraActivity) getHostActivity()).removeTask(this);
            } catch (LoadException e) {
            }
        }
    }

    public final class SmileScrollListener extends EndlessScrollListener {
        public SmileScrollListener(GridLayoutManager lm) {
            super(lm);
        }

        @Override
        public boolean loadForward() {
            // Starts an older-page load only when no load is running. It returns true when it
            // starts one, and false when a load is busy or a LoadException occurs.
            try {
                if (loadTask != null
                        && !loadTask.getStatus().equals(
                        AsyncTask.Status.FINISHED)) {
                    // Eventlist is updating...
                } else {
                    // pull older events
                    long fetchTime = getOldestTimestamp();
                    loadTask = new LoadEventsTask(false, this);
                    ((WatchCameraActivity) getHostActivity()).addTask(loadTask);
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return true;
                }
            } catch (LoadException e) {

            }
            return false;
        }

        @Override
        public boolean loadBackward() {
            return false;
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            // Continues only when the view cannot scroll any further in the positive horizontal
            // direction.
            if (!view.canScrollHorizontally(1)) {
                if (loadState == 0) {
                    try {
                        // Needs the current resource to be playing and not fullscreen, and then
                        // starts a newer-page load if none is running.
                        if (((WatchCameraActivity) getHostActivity()).currentResource.playing && !((WatchCameraActivity) getHostActivity()).currentResource.fullscreen) {
                            if (loadTask == null || loadTask.getStatus().equals(
                                    AsyncTask.Status.FINISHED)) {
                                long fetchTime = getNewestTimestamp();
                                loadTask = new LoadEventsTask(true, this);
                                ((WatchCameraActivity) getActivity()).addTask(loadTask);
                                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }

                    } catch (LoadException e) {

                    }
                }
            }
        }
    }
}
