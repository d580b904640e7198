/*
 * Shows a camera's detected faces as a grid with a face video player above it, and lets the user
 * label, forget or edit persons for the selected faces. The events list holds the faces and is
 * filled by FetchEventsTask; persons holds labeled persons and is filled by LoadPersonsTask.
 * faceAdapter.selectedFaces is the selection shared by the grid, the tag panel and the save tasks.
 * selectedEvent switches the whole screen between all persons' latest faces and one person's
 * faces. The fragment's own tasks are registered with the host activity through addTask and remove
 * themselves in onPostExecute. Back actions are Runnables passed to showBackButton, some of which
 * install the next one.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.ui.PlayerControlView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.github.islamkhsh.CardSliderViewPager;
import com.sevenheaven.iosswitch.ShSwitchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import adapter.EndlessScrollListener;
import adapter.FaceListAdapter;
import adapter.FaceSelectionAdapter;
import adapter.PersonListAdapter;
import animation.AnimatorBuilder;
import app.api.BaseAsyncTask;
import app.api.ApiConstants;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.api.ScaleFadeItemAnimator;
import app.model.Attribute;
import app.model.MediaSource;
import app.model.Video;
import app.player.VideoPlayer;
import app.render.ZoomableVideoView;
import wrapper.EventRecyclerAdapter;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import decoration.TagItemDecoration;
import tr.com.obbetec.invidyo.carousel.CarouselLayoutManager;
import tr.com.obbetec.invidyo.carousel.CarouselPostLayoutListener;
import tr.com.obbetec.invidyo.views.CenterLayoutManager;

public class FaceFragment extends PlayerFragment
{

    /**
     * Adapter over events for the face grid. Its selectedFaces list is the current face selection
     * used by every save and tag action.
     */
    public FaceListAdapter faceAdapter;

    /**
     * Shows the selected faces in the tag panel. It is built on faceAdapter.selectedFaces, so both
     * views read the same list.
     */
    public FaceSelectionAdapter personAdapter;

    /**
     * Carousel adapter over persons, used to pick who the selected faces belong to.
     */
    public PersonListAdapter tagListAdapter;

    public RecyclerView faceRecycler, tagSelectionRecycler, faceTagRecycler;

    public Button faceSelectButton;

    public EditText tagPersonNameText, editPersonNameText;

    /**
     * The person whose faces are listed, or null for the overview of all persons. Its startTime
     * carries the person id and its title is shown in the toolbar.
     */
    public Video selectedEvent = null;

    /**
     * Face videos shared by reference with faceAdapter. Index 0 is read as the newest and the last
     * index as the oldest when fetch cursors are built. Fetch and save tasks change it while
     * holding its monitor.
     */
    public final ArrayList events = new ArrayList();

    /**
     * Labeled persons for the tag carousel, replaced as a whole by LoadPersonsTask on the UI
     * thread.
     */
    public final ArrayList persons = new ArrayList();

    public GridLayoutManager gridLayoutManager;
    public CarouselLayoutManager carouselLayoutManager;
    public CenterLayoutManager centerLayoutManager;

    public RelativeLayout addPersonLayout, addPersonDetailsLayout, editPersonDetailsLayout;

    public ShSwitchView includeInSmilesSwitch, editIncludeInSmilesSwitch;

    public SwipeRefreshLayout faceSwipeLayout;

    public Button addPersonOkButton, editPersonOkButton;

    /**
     * The last fetch task started. Every start path first checks that this is null or FINISHED, so
     * at most one fetch runs at a time.
     */
    public FetchEventsTask eventsTask;

    public RelativeLayout faceScrollLayout, faceTagLayout;

    public ImageButton downloadButton, shareButton;

    public RelativeLayout downloadShareWrapper;
    public TextView noFaceText;

    /**
     * Surface the face videos play on, added beneath the other children of the video wrapper.
     */
    public ZoomableVideoView videoView;

    /**
     * The face whose video was attached last; the download and share buttons act on it.
     */
    public Video currentVideo;

    /**
     * Sizes the video frame to the full screen width at a 16:9 ratio, then resizes the zoomable
     * view to the same width. For example, a width of 1080 gives 1080 * 9 / 16 = 607 in integer
     * arithmetic.
     */
    public final void updateVideoSize()
    {
        int width = (((BaseActivity)FaceFragment.this.getActivity()).getScreenWidth());
        int height = ((BaseActivity)FaceFragment.this.getActivity()).getScreenWidth() * 9 / 16;
        ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
        params.width = width;
        params.height = height;
        videoFrame.setLayoutParams(params);
        videoView.resize(width);
    }

    /**
     * Returns from the tag panel to the grid. refresh also clears the selection and resets every
     * face view, and showLogo reapplies the theme colors.
     */
    public final void showFaceList(boolean refresh, boolean showLogo)
    {
        if(showLogo) applyThemeColors();
        this.faceRecycler.setVisibility(View.VISIBLE);
        this.addPersonLayout.setVisibility(View.VISIBLE);
        this.addPersonDetailsLayout.setVisibility(View.GONE);
        this.faceScrollLayout.setVisibility(View.VISIBLE);
        this.faceTagLayout.setVisibility(View.GONE);

        if(refresh)
        {
            this.faceAdapter.selectedFaces.clear();
            this.faceAdapter.resetAllFaceViews();
        }
    }

    /**
     * Cursor for loading newer faces: the createdAt of the item at index 0 plus one (for example,
     * 5000 gives 5001), or the current time when the list is empty.
     */
    public final long newestEventTimePlusOne()
    {
        long newestStartTime;

        if (events.size()==0)
            newestStartTime = System.currentTimeMillis();
        else newestStartTime = ((Video)events.get(0)).createdAt +1;

        return newestStartTime;
    }


    /**
     * Cursor for loading older faces: the createdAt of the last item minus one (for example, 5000
     * gives 4999), or the current time when the list is empty.
     */
    public final long oldestEventTimeMinusOne()
    {
        long oldestEventTime;
        if (events.size()==0)
        {
            oldestEventTime = System.currentTimeMillis();
        }
        else
            oldestEventTime = ((Video)events.get(events.size()-1)).createdAt -1;

        return oldestEventTime;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // events and persons are final and changed in place, so the adapters built on them keep
        // seeing the current contents.
        faceAdapter = new FaceListAdapter(this, events);
        // Stable ids let the grid keep its item views matched across the many change notifications
        // the tasks send.
        faceAdapter.setHasStableIds(true);
        tagListAdapter = new PersonListAdapter(this, persons);
        tagListAdapter.setHasStableIds(true);
        // Sharing faceAdapter.selectedFaces means the tag panel shows exactly what is selected in
        // the grid.
        personAdapter = new FaceSelectionAdapter(this, faceAdapter.selectedFaces);
        personAdapter.setHasStableIds(true);

        // The face grid has three columns.
        gridLayoutManager = new GridLayoutManager(this.getActivity(), 3);
        carouselLayoutManager = new CarouselLayoutManager(0);
        carouselLayoutManager.setPostLayoutListener(new CarouselPostLayoutListener());
        centerLayoutManager = new CenterLayoutManager(this.getActivity(), false);

        // Portrait is locked here; attachSurfaces unlocks rotation once a face video plays.
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face, container, false);

        faceRecycler = rootView.findViewById(R.id.face_scroll_recycler);
        faceRecycler.setLayoutManager(gridLayoutManager);
        faceRecycler.setHasFixedSize(true);
        faceRecycler.setItemAnimator(new ScaleFadeItemAnimator());
        faceRecycler.setAdapter(new EventRecyclerAdapter(faceAdapter));
        tagSelectionRecycler = rootView.findViewById(R.id.tag_face_selection_recycler);

        faceTagRecycler = rootView.findViewById(R.id.face_tag_recycler);
        faceTagRecycler.setLayoutManager(carouselLayoutManager);
        faceTagRecycler.setHasFixedSize(true);
        faceTagRecycler.addItemDecoration(new TagItemDecoration());
        faceTagRecycler.setAdapter(tagListAdapter);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoView = new ZoomableVideoView(this.getActivity(), this);
        videoView.setLayoutParams(params);
        videoFrame = rootView.findViewById(R.id.video_wrapper);
        videoFrame.addView(videoView, 0);

        faceSelectButton = rootView.findViewById(R.id.face_select_button);
        downloadShareWrapper = rootView.findViewById(R.id.download_share_wrapper);
        noFaceText = rootView.findViewById(R.id.no_face_text);
        faceSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // getCenterItemPosition returns -1 when no carousel item is centered, which leads
                // to the error toast instead of a save.
                int position = carouselLayoutManager.getCenterItemPosition();
                if (position > -1)
                {
                    // isLabel null sends the selected faces through labelPerson, with the chosen
                    // person's id in the timestamp argument.
                    startSavePerson("label", null, faceAdapter.selectedFaces, ((Video) persons.get(position)).id, null);
                    InvidyoApplication.logEvent("FaceViewLabelFaceButtonClick", FaceFragment.this.getBaseActivity());
                }
                else
                {
                    Toast.makeText(FaceFragment.this.getActivity(), R.string.select_face_error, Toast.LENGTH_LONG).show();
                }
            }
        });

        try
        {
			// Same guard as loadEvents. Everything here sits in one try, so a missing host
			// activity skips both the fetch and the title.
			if(this.eventsTask == null || this.eventsTask.getStatus().equals(AsyncTask.Status.FINISHED))
			{
                this.eventsTask = new FetchEventsTask();
                FetchEventsTask task = this.eventsTask;
                ((WatchCameraActivity)this.getHostActivity()).addTask(task);
                // THREAD_POOL_EXECUTOR lets this fetch run alongside the persons load and any
                // save, instead of queuing behind them on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
            ((WatchCameraActivity)this.getHostActivity()).setTitleText(((WatchCameraActivity)this.getHostActivity()).currentResource.title);
        }
        catch (Exception e)
        {}

        tagPersonNameText = rootView.findViewById(R.id.tag_person_name_text);
        editPersonNameText = rootView.findViewById(R.id.edit_person_name_text);
        faceScrollLayout = rootView.findViewById(R.id.face_scroll_layout);
        faceTagLayout = rootView.findViewById(R.id.face_tag_layout);
        addPersonLayout = rootView.findViewById(R.id.add_new_person_button);
        addPersonDetailsLayout = rootView.findViewById(R.id.add_person_details);
        editPersonDetailsLayout = rootView.findViewById(R.id.edit_person_details);
        addPersonLayout.setOnClickListener(new AddPersonClickListener(FaceFragment.this));
        ((BaseActivity)this.getActivity()).toolbar.findViewById(R.id.face_person_edit_button).setOnClickListener(new EditPersonClickListener(this));
        addPersonOkButton = rootView.findViewById(R.id.add_new_person_button_ok);
        editPersonOkButton = rootView.findViewById(R.id.edit_new_person_button_ok);
        includeInSmilesSwitch = rootView.findViewById(R.id.include_in_smiles);
        // New persons start out included.
        includeInSmilesSwitch.setOn(true);
        editIncludeInSmilesSwitch = rootView.findViewById(R.id.edit_include_in_smiles);

        addPersonOkButton.setOnClickListener(new SavePersonClickListener(this));
        rootView.findViewById(R.id.forget_face_button).setOnClickListener(new DeleteFaceClickListener(this));
        rootView.findViewById(R.id.label_facee_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Opens the tag panel in its carousel view rather than the new-person form, and
                // hides the toolbar's edit button while tagging.
                showTagPanel();
                faceTagRecycler.setVisibility(View.VISIBLE);
                faceSelectButton.setVisibility(View.VISIBLE);
                addPersonLayout.setVisibility(View.VISIBLE);
                addPersonDetailsLayout.setVisibility(View.GONE);
                ((BaseActivity)FaceFragment.this.getActivity()).toolbar.findViewById(R.id.face_person_edit_button).setVisibility(View.GONE);
            }
        });

        rootView.findViewById(R.id.multi_facee_clear_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Clears the grid selection and returns the video area to its expanded state.
                faceAdapter.selectedFaces.clear();
                faceAdapter.resetAllFaceViews();
                try{faceAdapter.expandVideo();} catch (LoadException e) {}
            }
        });

        rootView.findViewById(R.id.pause_face_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Playback is paused only when a face video player exists. A LoadException from
                // the host lookup skips the pause, but the buttons are still swapped.
                try {
                    if(FaceFragment.this.getWatchCameraActivity().secondaryPlayer != null)
                    {
                        if(VideoPlayer.current != null) VideoPlayer.current.setPlaying(false);
                    }
                }catch (LoadException e) {}
                rootView.findViewById(R.id.watch_face_button).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.pause_face_button).setVisibility(View.GONE);
                InvidyoApplication.logEvent("FaceViewPauseFaceVideoClick", FaceFragment.this.getBaseActivity());
            }
        });

        faceSwipeLayout = rootView.findViewById(R.id.face_swipe);
        faceSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // A refresh starts only when no fetch is running; otherwise the spinner is stopped
                // at once.
                if(FaceFragment.this.eventsTask == null || FaceFragment.this.eventsTask.getStatus().equals(AsyncTask.Status.FINISHED))
                {
                    FaceFragment.this.newestEventTimePlusOne();
                    // This constructor makes an initial load, which empties the grid before
                    // fetching from the top. It also gives the task the adapter to notify and the
                    // layout whose spinner it stops.
                    FaceFragment.this.eventsTask = new FetchEventsTask(faceAdapter, faceSwipeLayout);
                    FetchEventsTask task = FaceFragment.this.eventsTask;
                    ((WatchCameraActivity)FaceFragment.this.getActivity()).addTask(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
                else
                {
                    faceSwipeLayout.setRefreshing(false);
                }

            }
        });

        downloadButton = rootView.findViewById(R.id.vid_download_button);
        shareButton = rootView.findViewById(R.id.vid_share_button);
        // The download and share handlers read currentVideo, which stays null until attachSurfaces
        // has run.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((WatchCameraActivity)FaceFragment.this.getActivity()).saveVideo(String.valueOf(currentVideo.eventId), "e");
                HashMap<String, Object> props = new HashMap<>();
                props.put("ageInHours", ApiConstants.hoursSince(currentVideo.createdAt));
                InvidyoApplication.logEvent("FaceViewDownloadFaceVideoClick", FaceFragment.this.getBaseActivity(), props);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((WatchCameraActivity)FaceFragment.this.getActivity()).shareVideo(String.valueOf(currentVideo.eventId),"e");
                HashMap<String, Object> props = new HashMap<>();
                props.put("ageInHours", ApiConstants.hoursSince(currentVideo.createdAt));
                InvidyoApplication.logEvent("FaceViewShareFaceVideoClick", FaceFragment.this.getBaseActivity(), props);
            }
        });

        // Persons are loaded on every view creation, independently of the face fetch.
        LoadPersonsTask loadTask = new LoadPersonsTask();
        ((WatchCameraActivity)this.getActivity()).addTask(loadTask);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        return rootView;
    }

    /**
     * Switches to the tag panel. It applies the default colors, sets FaceResetRunnable as the back
     * action, gives the selection recycler a fresh adapter, and shrinks the video wrapper and play
     * icon to height 0.
     */
    public final void showTagPanel()
    {
        applyDefaultColors();
        String title = FaceFragment.this.getActivity().getResources().getString(R.string.tag_person);
        showBackButton(new FaceResetRunnable(FaceFragment.this), title);

        // The layout manager and adapter are set on each call, so the selection list is rebuilt
        // from personAdapter every time the panel opens.
        tagSelectionRecycler.setLayoutManager(centerLayoutManager);
        tagSelectionRecycler.setHasFixedSize(true);
        tagSelectionRecycler.setAdapter(new EventRecyclerAdapter(personAdapter));
        faceScrollLayout.setVisibility(View.GONE);
        faceTagLayout.setVisibility(View.VISIBLE);
        View videoView = rootView.findViewById(R.id.video_wrapper);

        AnimatorBuilder builder = new AnimatorBuilder(videoView);
        builder.animateHeight(0);
        builder.setDuration(300);
        builder.interpolator = new DecelerateInterpolator();
        ObjectAnimator videoAnimator = builder.build();
        View playIcon = rootView.findViewById(R.id.face_video_play);
        AnimatorBuilder builder2 = new AnimatorBuilder(playIcon);
        builder2.animateHeight(0);
        builder2.setDuration(300);
        builder2.interpolator = new DecelerateInterpolator();
        ObjectAnimator playAnimator = builder2.build();
        AnimatorSet set = new AnimatorSet();
        // Both views shrink together with the same 300 ms duration and decelerating curve, so they
        // stay in step.
        set.playTogether(new Animator[]{videoAnimator, playAnimator});
        set.start();
    }

    /**
     * Starts the save on the thread pool and restores the toolbar title at once, without waiting
     * for the result. A null isLabel means labelPerson; otherwise labelPersonShowOnSmile is called with
     * isLabel as the include flag. timestamp carries a person id.
     */
    public final void startSavePerson(String action, Boolean isLabel, ArrayList selectedFaces, Long timestamp, String personName)
    {
        // The task is created and started before the title changes. Its onPreExecute reads
        // selectedFaces at that moment.
        BaseActivity activity = (WatchCameraActivity) this.getActivity();
        LottieAnimationView loadingAnimation = this.getBaseActivity().loadingAnimation;
        SavePersonTask task = new SavePersonTask(action, isLabel, selectedFaces, timestamp, personName);
        activity.addTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        // With no person selected, the camera title, toolbar and theme are restored; otherwise the
        // person's name stays as the title.
        if(this.selectedEvent == null)
        {
            ((TextView)((BaseActivity)this.getActivity()).toolbar.findViewById(R.id.cam_title_text)).setText(((WatchCameraActivity)this.getActivity()).currentResource.title);
            resetToolbar();
            applyThemeColors();
        }
        else
        {
            ((TextView)((BaseActivity)this.getActivity()).toolbar.findViewById(R.id.cam_title_text)).setText(this.selectedEvent.title);
        }
    }

    /**
     * Starts an initial FetchEventsTask, which clears and refills the grid for the current
     * selectedEvent. If a fetch is already running, nothing happens and the request is not queued.
     */
    public final void loadEvents()
    {
        if(this.eventsTask == null || this.eventsTask.getStatus().equals(AsyncTask.Status.FINISHED))
        {
            this.eventsTask = new FetchEventsTask();
            BaseActivity activity = (WatchCameraActivity) this.getActivity();
            FetchEventsTask task = this.eventsTask;
            activity.addTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Shows the face feature advert that matches advertType. The early checks hide the advert
     * panel and return when the stored show time is within 24 hours for TRIAL or within 30 minutes
     * for DATA_NO_SUBS.
     */
    public final void showFaceAdvert(SubscriptionState advertType, String newPersonName)
    {
        // Both start at 0, so a type that skips its preference read passes the later time checks
        // in the switch.
        Long lastTrial = 0l, lastNoSub = 0l;

        if(advertType.equals(SubscriptionState.TRIAL))
        {
            lastTrial = FaceFragment.this.getActivity().getPreferences(Context.MODE_PRIVATE).getLong("lastFaceAdvert", 0);

            if(lastTrial != null)
            {
                // 24 * 60 * 60 * 1000 = 86,400,000 ms. For example, a stored time 10 hours old is
                // inside this window, so the panel is hidden and nothing is logged.
                if(lastTrial > System.currentTimeMillis() - (24 * 60 * 60 * 1000))
                {
                    rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                    return;
                }
            }
        }

        if(advertType.equals(SubscriptionState.DATA_NO_SUBS))
        {
            lastNoSub = FaceFragment.this.getActivity().getPreferences(Context.MODE_PRIVATE).getLong("lastNoSubFaceAdvert", 0);

            if(lastNoSub != null)
            {
                // 60 * 60 * 1000 / 2 = 1,800,000 ms, which is half an hour. For example, a stored
                // time 20 minutes old hides the panel.
                if(lastNoSub > System.currentTimeMillis() - (60 * 60 * 1000 / 2))
                {
                    rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                    return;
                }
            }
        }

        // The event is logged only after the throttling checks have let the advert through.
        HashMap<String, Object> props = new HashMap<>();
        props.put("advertType", advertType);
        InvidyoApplication.logEvent("ShowFaceAdvert", getBaseActivity(), props);

        try
        {
            ArrayList<Attribute> advertAttributes = new ArrayList<>();
            // The first card's second line uses a different string for NO_DATA_SUBS.
            advertAttributes.add(new Attribute(null, "https://media.example/img/facesBenefit1.jpeg", null,
                getResources().getString(R.string.advert_face_1_1), getResources().getString((advertType.equals(SubscriptionState.NO_DATA_SUBS)) ? R.string.advert_face_1_2_s : R.string.advert_face_1_2)));
            advertAttributes.add(new Attribute(null, "https://media.example/img/facesBenefit2.jpeg", null,
                getResources().getString(R.string.advert_face_2_1), getResources().getString(R.string.advert_face_2_2)));

            // branches follow the declaration order of the advert types
            switch (advertType.ordinal())
            {
                // Sets up the inline cards, then starts a SubscriptionCheckTask on the advert
                // panel and its card slider.
                case 0:
                    getWatchCameraActivity().setupAdvertCards(rootView, advertAttributes, true, null, "Face", advertType.toString());
                    SubscriptionCheckTask advertHolder = new SubscriptionCheckTask(this.rootView.findViewById(R.id.advert_panel), null, "Face", advertType.toString(),
                            (CardSliderViewPager) this.rootView.findViewById(R.id.advert_panel).findViewById(R.id.advert_cards));
                    ((WatchCameraActivity)this.getHostActivity()).addTask(advertHolder);
                    advertHolder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    break;

                case 1:
                    // The half-hour window is checked again here. The show time is stored with
                    // commit, which writes synchronously, and only when the sheet is shown.
                    if(lastNoSub == null || lastNoSub < System.currentTimeMillis() - (60 * 60 * 1000 / 2))
                    {
                        getWatchCameraActivity().showAdvertSheet(this, advertAttributes, true, getResources().getText(R.string.previous_data_available_face), 600L, "Face", advertType.toString());
                        FaceFragment.this.getActivity().getPreferences(Context.MODE_PRIVATE).edit().putLong("lastNoSubFaceAdvert", System.currentTimeMillis()).commit();
                    }
                    break;

                case 2:
                    getWatchCameraActivity().setupAdvertCards(rootView, advertAttributes, false, getResources().getText(R.string.no_faces_yet), "Face", advertType.toString());
                    break;

                case 3:
                    // Same pattern with the 24-hour window and the lastFaceAdvert key. Ordinals
                    // without a case show nothing.
                    if(lastTrial == null || lastTrial < System.currentTimeMillis() - (24 * 60 * 60 * 1000))
                    {
                        getWatchCameraActivity().showDelayedSheet(this, advertAttributes, true,
                                getResources().getString(R.string.dont_lose_trial_feature_face, newPersonName), true, "Face", advertType.toString());
                        FaceFragment.this.getActivity().getPreferences(Context.MODE_PRIVATE).edit().putLong("lastFaceAdvert", System.currentTimeMillis()).commit();
                    }
                    break;
            }
        }
        catch(LoadException loadEx){}
    }

    /**
     * Hides the activity's bottom menu whenever a back button is shown; resetToolbar brings it
     * back.
     */
    @Override
    public final void showBackButton(Runnable runnable, String title)
    {
        ((WatchCameraActivity)this.getActivity()).hideBottomMenu();
        super.showBackButton(runnable, title);
    }

    /**
     * Resets the play controls to their stopped look. rootView is null when no view has been
     * created.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if(rootView != null)
        {
            rootView.findViewById(R.id.pause_face_button).setVisibility(View.GONE);
            rootView.findViewById(R.id.watch_face_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onResume() {

        super.onResume();
        try
        {
            // Nothing is wired until the host activity has at least one resource; a LoadException
            // also ends the method.
            if (((WatchCameraActivity)this.getHostActivity()).resources == null) return;
            if (((WatchCameraActivity)this.getHostActivity()).resources.size() <= 0) return;
        }
        catch (LoadException e)
        {
            return;
        }

        try
        {
            ((WatchCameraActivity)FaceFragment.this.getHostActivity()).cameraList = ((WatchCameraActivity)FaceFragment.this.getHostActivity()).buildCameraList();

            // The title works as a camera picker only when there is more than one camera. With one
            // camera or none, the arrow is hidden and no click handler is set here.
            if (((WatchCameraActivity)FaceFragment.this.getHostActivity()).cameraList == null || ((WatchCameraActivity)FaceFragment.this.getHostActivity()).cameraList.size() <= 1)
            {
                ((WatchCameraActivity)FaceFragment.this.getHostActivity()).setMenuArrowVisible(false);
            }
            else
            {
                ((WatchCameraActivity)FaceFragment.this.getHostActivity()).setMenuArrowVisible(true);
                ((WatchCameraActivity)FaceFragment.this.getHostActivity()).titleAndArrowContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View view)
                    {
                        try
                        {
                            ((WatchCameraActivity) FaceFragment.this.getHostActivity()).toggleCameraSelect();
                        }
                        catch (LoadException e) {}
                    }
                });
            }
        }catch (Exception e) {}
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstances)
    {
        // The menu calls and the toolbar calls sit in separate tries, so a failure in the first
        // still lets the theme and toolbar reset run.
        super.onViewStateRestored(savedInstances);
        try
        {
            ((WatchCameraActivity)this.getActivity()).refreshMenu();
            ((WatchCameraActivity)this.getActivity()).showBottomMenu();
            ((WatchCameraActivity)this.getActivity()).hideSmileButtons();
        } catch (Exception e) {}
        try
        {
            applyThemeColors();
            resetToolbar();
        }catch (Exception e) {}

    }

    /**
     * Shows the bottom menu again before the base class resets the toolbar, undoing what
     * showBackButton hid.
     */
    @Override
    public final void resetToolbar()
    {
        ((WatchCameraActivity)this.getActivity()).showBottomMenu();
        super.resetToolbar();
    }

    /**
     * Replaces the face video player. Any existing secondaryPlayer is stopped, rotation is
     * unlocked, source is recorded as currentVideo, and a new VideoPlayer bound to the face
     * control view is started. source must be a Video, since it is cast to one. Being
     * synchronized, concurrent calls run one after another.
     */
    @Override
    public final synchronized void attachSurfaces(MediaSource source, SurfaceView videoSurface, SurfaceView imageView, Long start, boolean useProxyForRecordings, boolean recording) throws LoadException
    {
        try
        {
            // Looper.prepare throws when the calling thread already has a Looper, so the exception
            // is ignored and the call only takes effect on a thread without one.
            Looper.prepare();
        }catch(Exception e) {}
        // The previous face player is stopped before a new one takes its place in secondaryPlayer.
        if(this.getWatchCameraActivity().secondaryPlayer != null) this.getWatchCameraActivity().secondaryPlayer.stopPlayback(true, false);
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        PlayerControlView controlView = rootView.findViewById(R.id.face_playbackControl);
        this.currentVideo = (Video) source;

        this.getWatchCameraActivity().secondaryPlayer = new VideoPlayer(source, videoSurface, start, FaceFragment.this, useProxyForRecordings, controlView, null, recording);
        this.getWatchCameraActivity().secondaryPlayer.toString();
        try
        {
            // Start failures are swallowed, and the new player stays assigned to secondaryPlayer.
            this.getWatchCameraActivity().secondaryPlayer.start();
        }
		catch (Exception e)
		{}
    }

    /**
     * Expands the download and share bar to the share_wrapper_height dimension over 300 ms, unless
     * it is already at least that tall.
     */
    public final void showShareOverlay() throws LoadException
    {
        this.getHostActivity();
        // Removing a pending hideOverlayRunnable first keeps an old timer from closing the bar
        // soon after it reopens.
        FaceFragment.this.handler.removeCallbacks(FaceFragment.this.hideOverlayRunnable);
        int dlShareHeight = ((RelativeLayout.LayoutParams)FaceFragment.this.downloadShareWrapper.getLayoutParams()).height;

        if(dlShareHeight < FaceFragment.this.getResources().getDimensionPixelSize(R.dimen.share_wrapper_height))
        {
            AnimatorBuilder builder = new AnimatorBuilder(FaceFragment.this.downloadShareWrapper);
            builder.animateHeight(FaceFragment.this.getResources().getDimensionPixelSize(R.dimen.share_wrapper_height));
            builder.setDuration(300);
            builder.interpolator = new DecelerateInterpolator();
            ObjectAnimator shareLay = builder.build();
            AnimatorSet set = new AnimatorSet();
            set.playTogether(new Animator[]{shareLay});
            set.start();
        }

        // overlayShown is set even when no animation ran, so the next tap hides the bar.
        overlayShown = true;
    }

    /**
     * Collapses the bar to height 0 over 300 ms when it has any height, and clears overlayShown in
     * every case.
     */
    public static void hideShareOverlay(FaceFragment fragment) throws LoadException
    {
        fragment.getHostActivity();
        int dlShareHeight = ((RelativeLayout.LayoutParams)fragment.downloadShareWrapper.getLayoutParams()).height;

        if(dlShareHeight > 0)
        {
            AnimatorBuilder builder = new AnimatorBuilder(fragment.downloadShareWrapper);
            builder.animateHeight(0);
            builder.setDuration(300);
            builder.interpolator = new DecelerateInterpolator();
            ObjectAnimator shareLay = builder.build();
            AnimatorSet set = new AnimatorSet();
            set.playTogether(new Animator[]{shareLay});
            set.start();
        }

        fragment.overlayShown = false;
    }

    /**
     * Posted by the single-tap handler to hide the bar after 5000 ms; a LoadException while hiding
     * is ignored.
     */
    public final Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public final void run()
        {
            try
            {
                hideShareOverlay(FaceFragment.this);
            }
            catch (LoadException e) {}
        }
    };

    public boolean overlayShown = false;

    /**
     * Single taps toggle the download and share bar, and double taps reset the video zoom. A bar
     * opened by tap closes by itself after 5000 ms, and a second tap closes it sooner.
     */
    public final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e)
        {
            try
            {
                if(!overlayShown)
                {
                    showShareOverlay();
                    // The auto-hide is scheduled only when a tap opens the bar.
                    FaceFragment.this.handler.postDelayed(hideOverlayRunnable, 5000);
                    InvidyoApplication.logEvent("FaceViewOpenDownloadShareOverlayClick", FaceFragment.this.getBaseActivity());
                }
                else
                    hideShareOverlay(FaceFragment.this);
            }
            catch (LoadException ex) {}

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e)
        {
            videoView.resetZoom();
            return false;
        }
    });

    /**
     * Sends one label, forget or update request in the background and, on success, removes the
     * selected faces from the grid. action, timestamp and personName are passed through unchanged.
     */
    public final class SavePersonTask extends BaseAsyncTask<String, Void, String>
    {
        public final String action;

        public final List<Video> selectedEvents;

        public final Boolean isLabel;

        public final String personName;

        /**
         * Ids of the faces to send, built in onPreExecute. It stays null when no face list was
         * given, as for updates.
         */
        public ArrayList personFaceIds = null;

        /**
         * Person id for labels and updates; null when a new person is created or faces are
         * forgotten.
         */
        public Long timestamp = null;

        public SavePersonTask(String action, Boolean isLabel, ArrayList selectedEvents, Long timestamp, String personName)
        {
            this.timestamp = timestamp;
            this.selectedEvents = selectedEvents;
            this.action = action;
            this.isLabel = isLabel;
            this.personName = personName;
        }

        @Override
        public final String doInBackground(String... params)
        {
            // A non-null include picks labelPersonShowOnSmile with it as the flag, and null picks labelPerson.
            // A LoadException leaves the result empty.
            Boolean include = this.isLabel;
            String result = "";
            try
            {
                if (include != null)
                {
                    result = InvidyoApi.labelPersonShowOnSmile(action, timestamp, personName, personFaceIds, include, (BaseActivity) FaceFragment.this.getHostActivity());
                }
                else
                {
                    result = InvidyoApi.labelPerson(timestamp, action, personName, personFaceIds, (BaseActivity) FaceFragment.this.getHostActivity());
                }
            }
            catch (LoadException e) { result = null; }
            return result;
        }

        @Override
        public final void onPreExecute()
        {
            super.onPreExecute();
            // onPreExecute runs on the calling thread inside executeOnExecutor, so the ids come
            // from the selection as it is at that moment. Each face's endTime is what gets sent as
            // its id.
            if(this.selectedEvents != null)
            {
                this.personFaceIds = new ArrayList();
                for (Video event : this.selectedEvents)
                {
                    personFaceIds.add(event.endTime);
                }
            }
        }

        @Override
        public final void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // A null result comes from a LoadException and skips the removal, and an update never
            // removes faces. Any non-null result, even an empty string, counts as success.
            if(this.action != "update" && result != null)
            {
                // The removal walks the live selection, not the ids copied earlier, and finds each
                // face in events by equals. Faces no longer listed are skipped.
                for(Object faceToRemove : FaceFragment.this.faceAdapter.selectedFaces)
                {
                    synchronized(FaceFragment.this.events)
                    {
                        // The index is looked up again for each face after earlier removals, so
                        // every notification uses the current position.
                        int existingIndex = FaceFragment.this.events.indexOf(faceToRemove);
                        if(existingIndex >= 0)
                        {
                            FaceFragment.this.events.remove(existingIndex);
                            try
                            {
                                FaceFragment.this.faceAdapter.notifyItemRemoved(existingIndex);
                            }
                            catch (Exception e){}
                        }
                    }
                }

                try{faceAdapter.expandVideo();} catch (LoadException e) {}

                // Passing refresh as true clears the selection and resets the face views; the
                // theme is reapplied only when no person is selected.
                showFaceList(true, selectedEvent == null);
            }

            try
            {
                ((WatchCameraActivity)FaceFragment.this.getHostActivity()).removeTask(this);
            }
            catch (LoadException e){}
        }
    }

    /**
     * Answers the endless scroll listener's requests. loadForward starts a fetch of older faces
     * and returns true when it did, and loadBackward always declines.
     */
    public final class PaginationScrollListener extends EndlessScrollListener
    {
        public PaginationScrollListener(GridLayoutManager layoutManager)
        {
            super(layoutManager);
        }

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);

            recyclerView.canScrollHorizontally(1);
        }

        @Override
        public final boolean loadForward()
        {
            try
            {
                // A running fetch makes the request fail with false instead of starting a second
                // one.
                if (FaceFragment.this.eventsTask != null && !FaceFragment.this.eventsTask.getStatus().equals(AsyncTask.Status.FINISHED))
                {
                    return false;
                }
                else
                {
                    FaceFragment.this.oldestEventTimeMinusOne();
                    // This constructor marks the task as a non-initial load, so it fetches before
                    // oldestEventTimeMinusOne and appends instead of clearing the grid.
                    FaceFragment.this.eventsTask = new FetchEventsTask(this);
                    FetchEventsTask task = FaceFragment.this.eventsTask;
                    ((WatchCameraActivity)FaceFragment.this.getHostActivity()).addTask(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
            catch (LoadException e)
            {
                return false;
            }

            return true;
        }

        @Override
        public final boolean loadBackward()
        {
            return false;
        }
    }

    /**
     * Fetches the labeled persons and swaps them into persons on the UI thread. An empty response
     * or any exception leaves the current list as it is.
     */
    public final class LoadPersonsTask extends BaseAsyncTask<String, Void, String>
    {
        public LoadPersonsTask()
        {
        }

        @Override
        public final String doInBackground(String... params)
        {
            boolean eventsLoaded = false;

            try
            {
                // Without a current camera resource, nothing is fetched.
                if (((WatchCameraActivity) FaceFragment.this.getHostActivity()).currentResource == null)
                {
                    return "";
                }
            }
            catch (LoadException e)
            {
                return "";
            }

            try
            {
                final ArrayList<Video> tempEvents = InvidyoApi.getLabeledPersons((BaseActivity) FaceFragment.this.getActivity());

                if (tempEvents.size() > 0)
                {
                    FaceFragment.this.getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            // The clear, addAll and notify run together on the UI thread under the
                            // persons lock, so code holding the same lock sees either the old list
                            // or the new one.
                            synchronized (FaceFragment.this.persons)
                            {
                                FaceFragment.this.persons.clear();
                                FaceFragment.this.persons.addAll(tempEvents);
                                FaceFragment.this.tagListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // eventsLoaded becomes true once the swap is posted, before it has run.
                    eventsLoaded = true;
                }
            }
            catch (Exception e)
            {
            }

            // The result is "newEvents" only when persons came back non-empty; onPostExecute does
            // not look at it.
            return (eventsLoaded) ? "newEvents" : "";
        }

        @Override
        public final void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                ((WatchCameraActivity)FaceFragment.this.getHostActivity()).removeTask(this);
            }
            catch (LoadException e){}
        }
    }

    /**
     * Fetches one page of 50 faces, for all persons or, when selectedEvent is set, for that
     * person, and hands them to the grid on the UI thread. An initial load empties the grid first
     * and asks for the newest page. Otherwise the page starts just past the oldest loaded face, or
     * past the newest one when loadingNewer is set.
     */
    public final class FetchEventsTask extends BaseAsyncTask<String, Void, String>
    {
        /**
         * Set only by the swipe-refresh constructor; onPostExecute stops its spinner.
         */
        public SwipeRefreshLayout refreshLayout;

        /**
         * Notified with notifyDataSetChanged after the task ends, when one was given.
         */
        public RecyclerView.Adapter adapterObserver;

        public boolean loadingNewer = false, initialLoad = true;

        /**
         * Pagination listener whose load flags the task toggles; set only by the pagination
         * constructor.
         */
        public EndlessScrollListener selectorCallback;

        // Gives the UI runnables access to the owning fragment
        public final FaceFragment fragment = FaceFragment.this;

        /**
         * Initial load with no spinner or listener, as used by loadEvents and onCreateView.
         */
        public FetchEventsTask()
        {
            boolean loadingNewer = false;
            boolean initialLoad = true;
            this.loadingNewer = loadingNewer;
            this.initialLoad = initialLoad;
        }

        /**
         * Swipe-refresh variant: an initial load that also notifies adapterObserver and stops the
         * spinner of refreshLayout when done.
         */
        public FetchEventsTask(FaceListAdapter adapterObserver, SwipeRefreshLayout refreshLayout)
        {
            boolean loadingNewer = false;
            boolean initialLoad = true;
            this.loadingNewer = loadingNewer;
            this.initialLoad = initialLoad;
            this.refreshLayout = refreshLayout;
            this.adapterObserver = adapterObserver;
        }

        public FetchEventsTask(EndlessScrollListener selectorCallback)
        {
            boolean loadingNewer = false;
            boolean initialLoad = false;
            this.loadingNewer = loadingNewer;
            this.initialLoad = initialLoad;
            this.selectorCallback = selectorCallback;
            // Both directions are switched off while this fetch runs.
            if(selectorCallback != null) selectorCallback.backwardEnabled = selectorCallback.forwardEnabled = false;
        }

        @Override
        public final String doInBackground(String... params)
        {
            boolean eventsLoaded = false;

            try
            {
                // Without a current resource nothing is fetched; an initial load has already
                // emptied the grid in onPreExecute.
                if ((((WatchCameraActivity) FaceFragment.this.getHostActivity()).currentResource == null)) return "";
            }
            catch (LoadException e)
            {
                return "";
            }

            try
            {
                if (!this.loadingNewer)
                {
                    ArrayList<Video> tempEvents;
                    if (FaceFragment.this.selectedEvent == null)
                    {
                        // initialLoad passes null as the cursor. Otherwise, an oldest createdAt of
                        // 5000 passes 4999, along with the current resource's category and a count
                        // of 50.
                        tempEvents = InvidyoApi.getLastSeenPersons(this.loadingNewer, (initialLoad) ? null : FaceFragment.this.oldestEventTimeMinusOne(), ((WatchCameraActivity) FaceFragment.this.getActivity()).currentResource.category, 50, (BaseActivity) FaceFragment.this.getActivity());
                    }
                    else
                    {
                        // A selected person switches the fetch to that person's faces, keyed by
                        // its startTime.
                        tempEvents = InvidyoApi.getFaceSnaps(FaceFragment.this.selectedEvent.startTime, this.loadingNewer, (initialLoad) ? null : FaceFragment.this.oldestEventTimeMinusOne(), ((WatchCameraActivity) FaceFragment.this.getActivity()).currentResource.category, false, false, 50, (BaseActivity) FaceFragment.this.getActivity());
                    }

                    if (tempEvents.size() > 0)
                    {
                        // Items are appended on the UI thread because a RecyclerView adapter's
                        // data may only change there; this thread only builds the list.
                        FaceFragment.this.getInvidyoActivity().runOnUiThread(new SyncedItemsAppender(this, tempEvents));
                        if(selectorCallback != null)
                        {
                            selectorCallback.forwardEnabled = false;
                        }
                        eventsLoaded = true;
                    }
                    else
                    {
                        if(selectorCallback != null) selectorCallback.forwardEnabled = true;
                    }
                    // Posted whether or not the page had items.
                    FaceFragment.this.getActivity().runOnUiThread(new RefreshAdapterRunnable(this));
                }
                else
                {
                    ArrayList<Video> tempEvents;

                    if (FaceFragment.this.selectedEvent == null)
                    {
                        tempEvents = InvidyoApi.getLastSeenPersons(this.loadingNewer, (initialLoad) ? null : FaceFragment.this.newestEventTimePlusOne(), ((WatchCameraActivity) FaceFragment.this.getActivity()).currentResource.category, 50, (BaseActivity) FaceFragment.this.getActivity());
                    }
                    else
                    {
                        tempEvents = InvidyoApi.getFaceSnaps(FaceFragment.this.selectedEvent.startTime, this.loadingNewer, (initialLoad) ? null : FaceFragment.this.newestEventTimePlusOne(), ((WatchCameraActivity) FaceFragment.this.getActivity()).currentResource.category, false, false, 50, (BaseActivity) FaceFragment.this.getActivity());
                    }

                    if (tempEvents.size() > 0)
                    {
                        // The fetched newer faces are reversed before InsertFaceEventsRunnable
                        // receives them.
                        Collections.reverse(tempEvents);
                        FaceFragment.this.getInvidyoActivity().runOnUiThread(new InsertFaceEventsRunnable(this, tempEvents));
                        if(selectorCallback != null) selectorCallback.backwardEnabled = false;
                        eventsLoaded = true;
                    }
                    else
                    {
                       if(selectorCallback != null) selectorCallback.backwardEnabled = true;
                    }
                }

                // Only initial loads also run the subscription check, posted to the UI thread.
                if (this.initialLoad)
                {
                    FaceFragment.this.getHostActivity().runOnUiThread(new app.ui.SubscriptionCheckTask(this));
                }
            }
            catch (Exception e)
            {}

            // Any exception during the fetch ends here as an empty result with nothing added.
            return (eventsLoaded) ? "newEvents" : "";
        }

        @Override
        public final void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before the fetch. An initial load empties events and reports
            // the removal of the old count; for example, 50 faces gives notifyItemRangeRemoved(0,
            // 50).
            if (this.initialLoad)
            {
                synchronized (FaceFragment.this.events)
                {
                    int eventsSize = FaceFragment.this.events.size();
                    FaceFragment.this.events.clear();
                    FaceFragment.this.faceAdapter.notifyItemRangeRemoved(0, eventsSize);
                }
            }
        }

        @Override
        public final void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                ((WatchCameraActivity)FaceFragment.this.getHostActivity()).removeTask(this);
            }
            catch (LoadException e){}

            // Only the swipe-refresh task has an adapter and a spinner to update.
            if(this.adapterObserver != null) this.adapterObserver.notifyDataSetChanged();

            if(this.refreshLayout != null)
            {
                // The spinner is stopped even when the fetch failed.
                this.refreshLayout.setRefreshing(false);
            }
        }
    }
}
