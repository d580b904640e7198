/*
 * Hosts the camera-watching screens. A background RefreshTask loads the user's cameras into the
 * shared resources list, which LOCK guards, and its onPostExecute picks the first screen from
 * notification extras, a dynamic-link target or the camera list. Each show* method swaps a
 * fragment into the content container under a tag, records that tag in currentFragmentTag, pauses
 * the players and re-tints the bottom menu. The orientation runnables, the menu and the camera
 * switcher all read currentFragmentTag later. refreshRunnable reloads on a 20 s or 5 min schedule
 * between onResume and onPause, and the refreshTask check at every start keeps at most one load
 * running. The download, share and delete tasks move media between the network, files and the
 * media store, and report through toasts, a spinner or an adapter.
 */
package tr.com.obbetec.invidyo.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.islamkhsh.CardSliderIndicator;
import com.github.islamkhsh.CardSliderViewPager;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import adapter.AdvertAdapter;
import adapter.CameraAdapter;
import adapter.CameraListAdapter;
import animation.AnimatorBuilder;
import app.api.BaseAsyncTask;
import app.api.ApiConstants;
import app.api.InvidyoApi;
import app.api.LoadException;
import auth.AdvertPageListener;
import auth.AdvertSheetRunnable;
import auth.CamSelectHideAction;
import auth.CamSelectToggleListener;
import auth.NotificationPermissionListener;
import auth.PanelTouchListener;
import app.auth.SignInActivity;
import auth.SubscribeClickListener;
import auth.SubscriptionOptionsClickListener;
import app.http.CameraRepository;
import app.http.HttpHelper;
import app.http.XmlResponseParser;
import app.model.CribMark;
import app.model.Attribute;
import app.model.Episode;
import app.model.Folder;
import app.model.MediaSource;
import app.model.Option;
import app.model.Results;
import app.model.Settings;
import app.model.SyncSettings;
import app.player.PlayerTask;
import app.player.VideoPlayer;
import app.ui.AdvertBottomSheet;
import app.ui.AirQualityFragment;
import app.ui.BaseFragment;
import app.ui.CameraSelectFragment;
import app.ui.CameraSettingsFragment;
import app.ui.CryAnalysisFragment;
import app.ui.CryInsightsFragment;
import app.ui.FaceFragment;
import app.ui.HumidityFragment;
import app.ui.LiveViewFragment;
import app.ui.MemoryFragment;
import app.ui.SleepAnalysisFragment;
import app.ui.SmileFragment;
import app.ui.SummaryFragment;
import app.ui.TemperatureFragment;
import util.MathUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.notification.InvidyoMessagingService;

public class WatchCameraActivity extends SignInActivity implements BaseFragment.FragmentListener {

	/**
	 * Static, so it is shared by every instance of this activity. onPause sets it to true and
	 * onResume sets it back to false.
	 */
	public static boolean paused;
	/**
	 * Counts the fast refreshes still owed. While it is above zero, refreshRunnable reschedules
	 * itself after 20 s and decrements it. For example, a value of 3 gives three 20 s gaps before
	 * the schedule falls back to 300 s.
	 */
	public static int refreshCountdown;
	/**
	 * Static monitor that every instance uses to guard changes to resources and iteration over it.
	 * The background load and the UI thread both touch that list.
	 */
	public static final Object LOCK = new Object();
	public TextView camTitleText;
	public ImageView camNameArrow;
	public VideoPlayer primaryPlayer;
	public VideoPlayer secondaryPlayer;
	public PlayerTask tertiaryPlayer;
	public List<Results> mediaItems = new ArrayList<>();
	/**
	 * The camera list shown in the switcher, rebuilt by buildCameraList. It holds resources minus
	 * every entry flagged paused.
	 */
	public ArrayList cameraList;
	public ArrayList itemList;
	/**
	 * Self-rescheduling refresh loop on mainHandler. onResume posts it first with a 5 minute
	 * delay, and onPause removes it, so it only runs while the activity is resumed.
	 */
	public final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Starts a plain reload with no adapter or swipe layout to update. refreshData skips
			// it when a previous RefreshTask has not finished.
			refreshData(false, null, null);
			if (refreshCountdown > 0) {
				refreshCountdown--;
				// Each fast round consumes one unit of refreshCountdown, so the 20 s spacing lasts
				// exactly as many rounds as the counter held.
				mainHandler.postDelayed(this, 20000);
			} else {
				// With the counter at zero, the loop keeps a steady 5 minute interval until
				// onPause removes it.
				mainHandler.postDelayed(this, 300000);
			}
		}
	};
	/**
	 * Holds the last LiveViewFragment built by showWatchFragment or showWatchWithFilters. It is
	 * not cleared when another screen replaces that fragment.
	 */
	public LiveViewFragment watchFragment;
	public TemperatureFragment sensorFragmentB;
	public HumidityFragment sensorSettingsFragment;
	public AirQualityFragment sensorFragment;
	public CameraSettingsFragment cameraSettingsFragment;
	public CameraSelectFragment camSelectFragment;
	/**
	 * Subscription folders fetched once by the first RefreshTask and kept for the activity's life.
	 * hasAlerts and the cry menu button scan their options.
	 */
	public ArrayList sectionList;
	public RelativeLayout bottomMenuSeparator;
	public ConstraintLayout bottomMenu;
	public ConstraintLayout bottomMenuDrawer;
	public ImageButton camSettingsButton;
	public ImageButton smileCarouselViewButton;
	public ImageButton smileGridViewButton;
	/**
	 * The "target" query parameter of an incoming dynamic link. RefreshTask.onPostExecute maps it
	 * to a camera and a screen type, then clears it so it is acted on once.
	 */
	public String notificationTarget;
	/**
	 * Keeps the image URL while the storage permission request with code 3 is pending, for
	 * onRequestPermissionsResult to resume the download.
	 */
	public String pendingImageUrl;
	public CardSliderViewPager advertPager;
	/**
	 * Keeps the video URL while the permission request with code 4 is pending. pendingMediaType
	 * travels with it and is handed to VideoDownloadTask as the camera id.
	 */
	public String pendingVideoUrl;
	public String pendingMediaType = "e";
	public final ArrayList<Episode> itemsCache = new ArrayList<>();
	/**
	 * Runs when onConfigurationChanged reports landscape. It goes full screen, hides the toolbar
	 * and bottom menu, then rearranges the views of whichever screen currentFragmentTag names.
	 */
	public final Runnable landscapeRunnable = new Runnable() {
		@Override
		public void run() {
			Window window = getWindow();
			View decorView = window.getDecorView();
			// Sticky immersive mode keeps both system bars hidden. A swipe only reveals them
			// briefly.
			int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			decorView.setSystemUiVisibility(uiOptions);
			// The landscape theme is set on the Application object, not on this activity.
			getApplication().setTheme(R.style.AppThemeLand);

			toolbar.setVisibility(View.GONE);
			hideBottomMenu();

			// Local copy of the field, so every branch below tests the same value.
			String currentFragmentTag = WatchCameraActivity.this.currentFragmentTag;
			if (currentFragmentTag != null && currentFragmentTag.equals("watch")) {

				LiveViewFragment fragment = (LiveViewFragment) getSupportFragmentManager().findFragmentByTag("watch");
				if (fragment != null) {
					fragment.updateLayout();

					// The playback bar is shown only while the current camera is playing.
					// Otherwise it keeps its existing visibility.
					if (currentResource.playing) {
						fragment.playbackBar.setVisibility(View.VISIBLE);
					}
					fragment.dateWrapper.setVisibility(View.VISIBLE);
					// Moves the date strip from below the video to the video's bottom edge, so it
					// overlays the full-screen picture. portraitRunnable reverses both rules.
					RelativeLayout.LayoutParams dateParams = (RelativeLayout.LayoutParams) fragment.dateWrapper.getLayoutParams();
					dateParams.removeRule(RelativeLayout.BELOW);
					dateParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.video_wrapper);
					fragment.dateWrapper.setLayoutParams(dateParams);

					// Lifts the centre icon by the video bar height so the overlaid date strip
					// does not cover it. Portrait resets the margin to 0.
					RelativeLayout.LayoutParams centerIconparams = (RelativeLayout.LayoutParams) fragment.bottomCenterIcon.getLayoutParams();
					centerIconparams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.video_bar_height);
					fragment.bottomCenterIcon.setLayoutParams(centerIconparams);

					// adapterEnabled selects the event-list layout. Without it, only the overlays
					// are faded.
					if (fragment.adapterEnabled) {
						// Pads the event list by half the screen width on each side. On a 2400 px
						// wide landscape screen, that is 1200 px of padding on both left and
						// right.
						fragment.eventList.setPadding(getScreenWidth() / 2, 0, getScreenWidth() / 2, 0);
						fragment.bottomPanel2.setVisibility(View.GONE);
						fragment.contentLayout.setVisibility(View.GONE);
						// Toggles the overlay: it is shown when the cursor view is hidden and
						// faded out when the cursor is visible.
						if (fragment.cursorView.getVisibility() != View.VISIBLE) {
							fragment.showOverlay();
						} else {
							fragment.fadeOutOverlays();
						}
						// Cameras whose device type is 1 lose the recent information panel in
						// landscape. portraitRunnable makes it visible again.
						if (InvidyoApplication.getDeviceType(currentResource.id) == 1) {
							fragment.rootView.findViewById(R.id.recent_information_panel).setVisibility(View.GONE);
						}

						// The modal player is re-laid out only while it is open. A closed modal
						// keeps its current constraints until the next rotation while it is
						// visible.
						View modalVideoWrapper = findViewById(R.id.modal_video_wrapper);
						if (modalVideoWrapper.getVisibility() == View.VISIBLE) {
							setLandscapeVideoLayout();
						}
					} else {
						fragment.fadeOutOverlays();
					}
				}
			} else if (currentFragmentTag != null && currentFragmentTag.equals("face")) {

				FaceFragment fragment = (FaceFragment) getSupportFragmentManager().findFragmentByTag("face");
				if (fragment != null) {
					fragment.faceScrollLayout.setVisibility(View.GONE);
					fragment.rootView.findViewById(R.id.face_video_play).setVisibility(View.GONE);
					fragment.updateVideoSize();
				}
			} else if (currentFragmentTag != null && currentFragmentTag.equals("summary")) {

				final SummaryFragment fragment = (SummaryFragment) getSupportFragmentManager().findFragmentByTag("summary");
				if (fragment != null) {
					// The secondary player is paused only when it exists and the shared surface
					// holder is set, as isSecondaryPlayerReady(true) checks. A LoadException from
					// pause is ignored so the rotation still completes.
					if (isSecondaryPlayerReady(true)) {
						VideoPlayer frag = secondaryPlayer;
						if (frag != null) {
							try {
								frag.pause(true, false);
							} catch (LoadException e) {
							}
						}
					}
					// Hides the summary screen's refresh button through WatchCameraNotifyTaskA,
					// which ignores a fragment whose view is already gone.
					runOnUiThread(new WatchCameraNotifyTaskA(fragment));
				}
			} else if (currentFragmentTag != null && currentFragmentTag.equals("memory")) {

				final MemoryFragment fragment = (MemoryFragment) getSupportFragmentManager().findFragmentByTag("memory");
				if (fragment != null) {
					// Same guarded pause as the summary branch, followed by a full redraw of the
					// memory list for the new width.
					if (isSecondaryPlayerReady(true)) {
						VideoPlayer frag = secondaryPlayer;
						if (frag != null) {
							try {
								frag.pause(true, false);
							} catch (LoadException e) {
							}
						}
					}
					fragment.adapter.notifyDataSetChanged();
				}
			} else if (currentFragmentTag != null && currentFragmentTag.equals("smile")) {

				SmileFragment fragment = (SmileFragment) getSupportFragmentManager().findFragmentByTag("smile");
			}
		}
	};
	public final Timer refreshTimer = new Timer();
	public RecyclerView cameraSelectRecycler;
	/**
	 * Runs when onConfigurationChanged reports portrait. It restores the system bars, theme,
	 * toolbar and menu, then undoes the landscape rearrangement of the current screen.
	 */
	public final Runnable portraitRunnable = new Runnable() {
		@Override
		public void run() {
			Window window = getWindow();
			View decorView = window.getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
			decorView.setSystemUiVisibility(uiOptions);
			getApplication().setTheme(R.style.AppTheme);

			toolbar.setVisibility(View.VISIBLE);
			// The camera list keeps the bottom menu hidden, so only the other screens get it back.
			if (currentFragmentTag == null || !currentFragmentTag.equals("cam_select"))
				showBottomMenu();

			String currentFragmentTag = WatchCameraActivity.this.currentFragmentTag;
			if (currentFragmentTag != null && currentFragmentTag.equals("watch")) {

				LiveViewFragment fragment = (LiveViewFragment) getSupportFragmentManager().findFragmentByTag("watch");
				if (fragment != null) {
					fragment.updateLayout();

					RelativeLayout.LayoutParams dateParams = (RelativeLayout.LayoutParams) fragment.dateWrapper.getLayoutParams();
					// Inverse of the landscape rules: the date strip sits below the video again
					// instead of on its bottom edge.
					dateParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
					dateParams.addRule(RelativeLayout.BELOW, R.id.video_wrapper);
					fragment.dateWrapper.setLayoutParams(dateParams);

					RelativeLayout.LayoutParams centerIconparams = (RelativeLayout.LayoutParams) fragment.bottomCenterIcon.getLayoutParams();
					centerIconparams.bottomMargin = 0;
					fragment.bottomCenterIcon.setLayoutParams(centerIconparams);

					// Drops any pending auto-hide of the controls before fading the date strip and
					// playback bar back to full opacity. Without this, the task could hide them
					// again right after rotation.
					fragment.handler.removeCallbacks(fragment.hideControlsTask);
					fragment.dateWrapper.animate().alpha(1);
					try {
						// getWatchCameraActivity can throw LoadException. Catching it leaves the
						// playback bar as it is and lets the rest of the layout restore run.
						if (fragment.getWatchCameraActivity().currentResource.playing) {
							fragment.playbackBar.animate().alpha(1);
						}
					} catch (LoadException e) {
					}

					// Only supported device streams get the lullaby and sleep tracker buttons. In
					// the event-list layout the lullaby button also requires the camera to be
					// playing.
					if (ApiConstants.isSupportedDevice(fragment.stream)) {
						if (fragment.adapterEnabled) {

							try {
								if (fragment.getWatchCameraActivity().currentResource != null && fragment.getWatchCameraActivity().currentResource.playing) {
									fragment.dateWrapper.findViewById(R.id.lullaby_button).setVisibility(View.VISIBLE);
								}
							} catch (LoadException e) {
							}
							fragment.dateWrapper.findViewById(R.id.sleep_tracker_button).setVisibility(View.VISIBLE);
						} else {
							((View) fragment.dateWrapper.findViewById(R.id.lullaby_button).getParent()).setVisibility(View.VISIBLE);
							((View) fragment.dateWrapper.findViewById(R.id.sleep_tracker_button).getParent()).setVisibility(View.VISIBLE);
						}
					}

					// Restores what landscape hid in the event-list layout: the lower panel, the
					// content layout and the recent information panel. The open modal player is
					// also switched back to portrait constraints.
					if (fragment.adapterEnabled) {
						fragment.eventList.setPadding(getScreenWidth() / 2, 0, getScreenWidth() / 2, 0);
						fragment.bottomPanel2.setVisibility(View.VISIBLE);
						fragment.contentLayout.setVisibility(View.VISIBLE);
						View modalVideoWrapper = findViewById(R.id.modal_video_wrapper);
						if (modalVideoWrapper.getVisibility() == View.VISIBLE) {
							setPortraitVideoLayout();
						}
						fragment.rootView.findViewById(R.id.recent_information_panel).setVisibility(View.VISIBLE);
					}

					// Supported devices also get a white background behind the date strip and have
					// the containers of both buttons made visible.
					if (ApiConstants.isSupportedDevice(fragment.stream)) {
						fragment.dateWrapper.setBackground(getResources().getDrawable(R.color.White));
						((View) fragment.dateWrapper.findViewById(R.id.lullaby_button).getParent()).setVisibility(View.VISIBLE);
						((View) fragment.dateWrapper.findViewById(R.id.sleep_tracker_button).getParent()).setVisibility(View.VISIBLE);
					}
					fragment.dateWrapper.setVisibility(View.VISIBLE);

				}
			} else if (currentFragmentTag != null && currentFragmentTag.equals("face")) {

				FaceFragment fragment = (FaceFragment) getSupportFragmentManager().findFragmentByTag("face");
				if (fragment != null) {
					fragment.updateVideoSize();
					fragment.faceScrollLayout.setVisibility(View.VISIBLE);
					fragment.rootView.findViewById(R.id.face_video_play).setVisibility(View.VISIBLE);
				}
			} else if (currentFragmentTag != null && currentFragmentTag.equals("summary")) {

				final SummaryFragment fragment = (SummaryFragment) getSupportFragmentManager().findFragmentByTag("summary");
				if (fragment != null) {
					runOnUiThread(new WatchCameraNotifyTaskB(fragment));
				}
			} else if (currentFragmentTag != null && currentFragmentTag.equals("memory")) {

				final MemoryFragment fragment = (MemoryFragment) getSupportFragmentManager().findFragmentByTag("memory");
				if (fragment != null) {
					fragment.adapter.notifyDataSetChanged();
				}
			} else if (currentFragmentTag != null && currentFragmentTag.equals("smile")) {

				SmileFragment fragment = (SmileFragment) getSupportFragmentManager().findFragmentByTag("smile");
			}
		}
	};
	/**
	 * The loaded cameras, shared between RefreshTask's background thread and the UI thread under
	 * LOCK. After a load it ends with a paused placeholder entry and is sorted by
	 * SubscriptionOrderComparator.
	 */
	public List<Settings> resources;
	/**
	 * The camera the screens show. Each show* method passes it to its fragment as the
	 * "currentResource" argument, and it is saved and restored with instance state.
	 */
	public Settings currentResource;
	public CribMark cribMark;
	public SyncSettings streamInfo;
	public RelativeLayout titleAndArrowContainer;
	/** The title's close of the open camera switcher; null while the switcher is closed. */
	public View.OnClickListener cameraSelectClose;
	/**
	 * Set from onCreate when a fresh start carries notification type SETUP. Unlike the other
	 * types, SETUP does not preset currentFragmentTag.
	 */
	public boolean setupPending = false;
	/**
	 * Starts at -1, which is not a valid list position.
	 */
	public int selectedIndex = -1;
	public RefreshTask refreshTask;
	/**
	 * Set when a dynamic link targets "subscription". The next RefreshTask.onPostExecute opens
	 * InAppSubscriptionActivity and clears the flag.
	 */
	public boolean openSubscription = false;
	/**
	 * True until the first RefreshTask that loads cameras finishes and picks the opening screen.
	 * It is saved in instance state so a recreated activity does not pick a screen again.
	 */
	public boolean firstFill = true;

	/**
	 * Reports whether a memory newer than the last one seen exists. It is true only when the
	 * stored "latestMemory" is above 0 and below settings.expires. Stored 100 with expires 150
	 * gives true. Stored 0 means nothing has been recorded yet, which gives false, and so does a
	 * null or 0 expires.
	 */
	public static boolean isNewMemory(Settings settings) {
		if (settings != null) {
			if (settings.expires == null || settings.expires == 0) return false;
			SharedPreferences latestMemorySharedPrefs = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);
			Long latestMemorySharedPrefsValue = latestMemorySharedPrefs.getLong("latestMemory", 0);
			if (latestMemorySharedPrefsValue > 0 && latestMemorySharedPrefsValue < settings.expires) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the profile, subscriptions and cameras off the UI thread, then picks the screen in
	 * onPostExecute. All the activity fields it writes are shared with the UI thread.
	 */
	public final class RefreshTask extends BaseAsyncTask<String, Void, Settings> {

		public final WatchCameraActivity activity = WatchCameraActivity.this;
		/**
		 * Passed to CameraRepository.loadCameras. The constructor with arguments sets it from
		 * refreshData's hasPages.
		 */
		public boolean refresh = false;
		/**
		 * Adapter and swipe layout of a pull-to-refresh caller. After the load the adapter is
		 * redrawn and the spinner stopped. Both stay null for the no-argument constructor.
		 */
		public RecyclerView.Adapter adapter;
		public SwipeRefreshLayout swipeLayout;

		/**
		 * Used by createRefreshRunnable and onNewIntent, which have no list to update.
		 */
		public RefreshTask() {
			refresh = false;
		}

		public RefreshTask(boolean refresh, CameraAdapter a, SwipeRefreshLayout sl) {
			this.refresh = refresh;
			adapter = a;
			swipeLayout = sl;
		}

		/**
		 * Returns the camera to open, or null when none can be chosen. The profile is refreshed on
		 * each run, and a failure there is ignored so the camera load still happens.
		 */
		@Override
		public final Settings doInBackground(String... uri) {

			try {
				InvidyoApplication.profile = InvidyoApi.getProfile(WatchCameraActivity.this);
			} catch (Exception e) {
			}

			// Subscriptions are fetched only while sectionList is null, so later refreshes reuse
			// the first result.
			if (sectionList == null) {
				sectionList = InvidyoApi.getSubscriptions(WatchCameraActivity.this);
			}
			// LOCK guards every change to and sort of resources, because the UI thread reads the
			// same list. A reload that comes back null or empty keeps the previous cameras instead
			// of clearing them. resources is a copy: a reload within the cache's 5 s hands back
			// the cached list itself, which clear() would empty.
			synchronized (LOCK) {
				if (resources == null) {
					synchronized (LOCK) {
						resources = new ArrayList<>(CameraRepository.loadCameras(refresh, WatchCameraActivity.this));
					}
				} else {
					List loadedList = CameraRepository.loadCameras(refresh, WatchCameraActivity.this);
					if (loadedList != null && loadedList.size() != 0) {
						synchronized (LOCK) {
							resources.clear();
							resources.addAll(loadedList);
						}
					}
				}
			}

			// Everything below depends on a loaded list. When resources is still null, the task
			// returns null and onPostExecute only stops the spinner.
			if (resources != null) {
				if (resources.size() > 0) {
					try {
						// The arrow next to the camera title appears only with more than one real
						// camera, and never on the camera list or memory screens. Two cameras show
						// it; one camera hides it. Errors here are swallowed so the rest of the
						// load still runs.
						cameraList = buildCameraList();
						if (cameraList != null && cameraList.size() > 1) {
							if (!Objects.equals(currentFragmentTag, "cam_select") && !Objects.equals(currentFragmentTag, "memory")) {
								setMenuArrowVisible(true);
								// Binds the title's click handler on the UI thread, since this
								// code runs in the background.
								runOnUiThread(new WatchCameraButtonBinder(this));
							} else {
								setMenuArrowVisible(false);
							}
						} else {
							setMenuArrowVisible(false);
						}
					} catch (Exception e) {
					}
				}

				// A placeholder is appended when the list is empty or its last entry is not
				// paused. On a reload that refilled the list from the repository, the check finds
				// no placeholder and adds a new one.
				if (resources != null) {
					if (resources.size() == 0 || !resources.get(resources.size() - 1).paused) {
						// Append an empty placeholder entry flagged as paused.
						int last = resources.size();
						Settings setting = new Settings();
						setting.paused = true;
						synchronized (LOCK) {
							resources.add(setting);
						}
					}

					synchronized (LOCK) {
						// Sorted under LOCK after the placeholder is added, so readers never see
						// an unsorted list.
						Collections.sort(resources, new SubscriptionOrderComparator());
					}
				}

				// A stream id from the launch extras selects the camera to open. For each camera
				// whose id matches, the activity restarts itself with the same extra keys that
				// onCreate reads on a fresh start. Long.valueOf throws if the id string is not a
				// number.
				if (notificationStreamId != null && !notificationStreamId.trim().equals("")) {

					synchronized (LOCK) {
						for (Settings r : resources) {
							if (r.id != null) {
								if (r.id.equals(Long.valueOf(notificationStreamId))) {
									r.imageUrl = "s";
									Intent intent = new Intent(WatchCameraActivity.this, WatchCameraActivity.class);
									Bundle b = new Bundle();
									b.putSerializable("currentResource", r);

									// Only the FACE, SMILE, SUMMARY_READY and SETUP types are
									// forwarded. onCreate maps the first three to a starting
									// screen.
									if (notificationType != null && (notificationType.equals("FACE") || notificationType.equals("SMILE") || notificationType.equals("SUMMARY_READY") || notificationType.equals("SETUP"))) {
										b.putSerializable("notificationType", notificationType);
									}

									// wakePanel is forwarded only when set, and onCreate reads it
									// with a default of false.
									if (wakePanel) {
										b.putBoolean("wakePanel", true);
									}

									intent.putExtras(b);
									// CLEAR_TOP with NEW_TASK brings the new instance in place of
									// any copy of this activity already on the task, and
									// NO_ANIMATION skips the transition.
									startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
								}
							}
						}
					}
				}

				// Re-points currentResource to the freshly loaded camera with the same category,
				// so screens see reloaded values. If no category matches, the old object is kept
				// and still returned.
				if (WatchCameraActivity.this.currentResource != null && WatchCameraActivity.this.currentResource.category != null) {
					if (resources != null) {
						for (Settings r : resources) {
							if ((r != null) && (r.category != null)) {
								if (r.category.equals(WatchCameraActivity.this.currentResource.category)) {
									WatchCameraActivity.this.currentResource = r;
									break;
								}
							}
						}
					}
					return WatchCameraActivity.this.currentResource;
				}
				// Without a current camera, entry 0 of the sorted list is returned only when the
				// list holds exactly two entries, for example one loaded camera plus the appended
				// placeholder. Any other size returns null, and onPostExecute shows the camera
				// list.
				if (resources != null && resources.size() != 1 && resources.size() == 2) {
					return resources.get(0);
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread with the camera picked in the background. It maps deep-link
		 * targets, opens the first screen once, then updates the memory alert, the live overlay
		 * and the subscription shortcut.
		 */
		@Override
		public final void onPostExecute(Settings result) {
			super.onPostExecute(result);

			// A null list means the load produced nothing, so only the pull-to-refresh spinner is
			// stopped.
			if (resources == null) {
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(false);
				}
			} else {

				if (notificationTarget != null) {
					// Each target logs an event, takes the first camera whose matching flag is
					// set, and sets the screen type. When no camera has the flag, result keeps the
					// background pick, and the type is still set if that pick is not null.
					if ("sleep".equals(notificationTarget)) {
						InvidyoApplication.logEvent("DeepSleepNotificationClick", WatchCameraActivity.this);
						for (Settings r : resources) {
							if (r.dark) {
								result = r;
								break;
							}
						}
						if (result != null) {
							notificationType = "SLEEP";
						}
					} else if ("smile".equals(notificationTarget)) {
						InvidyoApplication.logEvent("DeepSmileNotificationClick", WatchCameraActivity.this);
						for (Settings r : resources) {
							if (r.tracked) {
								result = r;
								break;
							}
						}
						if (result != null) {
							notificationType = "SMILE";
						}
					} else if ("face".equals(notificationTarget)) {
						InvidyoApplication.logEvent("DeepFaceNotificationClick", WatchCameraActivity.this);
						for (Settings r : resources) {
							if (r.live) {
								result = r;
								break;
							}
						}
						if (result != null) {
							notificationType = "FACE";
						}
					} else if ("summary".equals(notificationTarget)) {
						InvidyoApplication.logEvent("DeepSummaryNotificationClick", WatchCameraActivity.this);
						for (Settings r : resources) {
							if (r.verbose) {
								result = r;
								break;
							}
						}
						if (result != null) {
							notificationType = "SUMMARY_READY";
						}
					} else if ("cry".equals(notificationTarget)) {
						InvidyoApplication.logEvent("DeepCryNotificationClick", WatchCameraActivity.this);
						for (Settings r : resources) {
							if (r.buffering) {
								result = r;
								break;
							}
						}
						if (result != null) {
							notificationType = "CRY";
						}
					} else if ("cry_insight".equals(notificationTarget)) {
						InvidyoApplication.logEvent("DeepCryInsightNotificationClick", WatchCameraActivity.this);
						for (Settings r : resources) {
							if (r.stalled) {
								result = r;
								break;
							}
						}
						if (result != null) {
							notificationType = "CRY_INSIGHT";
						}
					} else if ("cough".equals(notificationTarget)) {
						InvidyoApplication.logEvent("DeepCoughNotificationClick", WatchCameraActivity.this);
						for (Settings r : resources) {
							if (r.scaled) {
								result = r;
								break;
							}
						}
						if (result != null) {
							notificationType = "COUGHING";
						}
					} else if ("memory".equals(notificationTarget)) {
						InvidyoApplication.logEvent("DeepMemoryNotificationClick", WatchCameraActivity.this);
						for (Settings r : resources) {
							if (r.seekable) {
								result = r;
								break;
							}
						}
						if (result != null) {
							notificationType = "MEMORIES";
						}
					} else if ("subscription".equals(notificationTarget)) {
						InvidyoApplication.logEvent("DeepSubsNotificationClick", WatchCameraActivity.this);

						for (Settings r : resources) {
							result = r;
							break;
						}

						notificationType = "SUBSCRIPTION";
					}
					// Cleared so that a later refresh does not act on the same link again.
					notificationTarget = null;
				}

				// Only the first load that returns a list chooses the screen. Later loads leave
				// the user's current screen alone.
				if (firstFill) {
					firstFill = false;

					if (result != null) {

						// A camera without a category opens the camera list instead of a camera
						// screen.
						if (result.category == null) {
							showCamSelect(true);
						} else if (notificationType != null) {
							if (notificationType.equals("FACE")) {
								showFaces(result);
							} else if (notificationType.equals("SUMMARY_READY")) {
								showSummary(result);
							} else if (notificationType.equals("SMILE")) {
								showSmiles(result);
							} else if (notificationType.equals("SLEEP")) {
								showSleep(result);
							} else if (notificationType.equals("CRY_INSIGHT")) {
								showCryInsights(result);
							} else if (notificationType.equals("MEMORIES")) {
								showMemories(result, null);
							} else {
								showWatchFragment(result, false);
							}
						} else {
							showWatchFragment(result, false);
						}
					} else if (resources.size() > 1) {
						showCamSelect(true);
					} else {
						showCamSelect(true);
					}
				} else {
					// Later loads refresh the camera list in place when it is the first fragment
					// in the manager. Other screens are not rebuilt.
					final FragmentManager fragmentManager = getSupportFragmentManager();
					if (fragmentManager.getFragments().size() != 0) {
						Fragment contentFragment = fragmentManager.getFragments().get(0);
						if (contentFragment instanceof CameraSelectFragment) {
							if (camSelectFragment == null) {
								camSelectFragment = (CameraSelectFragment) fragmentManager.getFragments().get(0);
							}
							camSelectFragment.loadCameras();
							// A list restored with the activity (after a Dark or Light choice) hides the menu as a new one does.
							hideBottomMenu();
						}
					}
				}

				// Tells the adapter that its data changed, so the reloaded data is drawn from
				// scratch.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(false);
				}
				// Memory data
				if (WatchCameraActivity.this.currentResource != null) {
					// On the memory screen, a new memory is marked as seen: the stored
					// "latestMemory" is raised to expires and the alert is hidden. Stored 100 and
					// expires 150 become stored 150, so isNewMemory turns false. On any other
					// screen the alert is shown.
					if (isNewMemory(WatchCameraActivity.this.currentResource)) {
						if (currentFragmentTag != null && currentFragmentTag.equals("memory")) {
							SharedPreferences latestMemorySharedPrefs = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);
							Long latestMemorySharedPrefsValue = latestMemorySharedPrefs.getLong("latestMemory", 0);
							if (WatchCameraActivity.this.currentResource.expires != null)
								if (WatchCameraActivity.this.currentResource.expires > 0 && latestMemorySharedPrefsValue < WatchCameraActivity.this.currentResource.expires) {
									SharedPreferences.Editor editor = latestMemorySharedPrefs.edit();
									editor.putLong("latestMemory", WatchCameraActivity.this.currentResource.expires);
									// commit writes synchronously, so the new value is stored
									// before the alert is hidden.
									editor.commit();
								}
							findViewById(R.id.new_memories_alert).setVisibility(View.GONE);
						} else {
							findViewById(R.id.new_memories_alert).setVisibility(View.VISIBLE);
						}
					} else {
						findViewById(R.id.new_memories_alert).setVisibility(View.GONE);
					}
				} else {
					findViewById(R.id.new_memories_alert).setVisibility(View.GONE);
				}


				// Refreshes the live view overlay with the reloaded camera when live view is the
				// first fragment. Any error is swallowed.
				try {
					final FragmentManager fragmentManager = getSupportFragmentManager();
					if (fragmentManager.getFragments().size() != 0) {
						if (fragmentManager.getFragments().get(0) instanceof LiveViewFragment) {
							((LiveViewFragment) fragmentManager.getFragments().get(0)).updateVideoOverlay();
						}
					}
				} catch (Exception e) {
				}

				// Opens the subscription screen once for a subscription link, then clears the
				// flag.
				if (openSubscription) {
					startActivity(new Intent(WatchCameraActivity.this, InAppSubscriptionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
					openSubscription = false;
				}

				try {
					// Removes this task from runningTasks, under that list's own monitor.
					synchronized (runningTasks) {
						runningTasks.remove(RefreshTask.this);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Posts backPressRunnable to the UI thread in place of the default back handling.
	 */
	@Override
	public final void onBackPressed() {
		runOnUiThread(backPressRunnable);
	}

	/**
	 * Builds a runnable that starts a RefreshTask only when none has been started yet or the last
	 * one has finished. refreshTask is the single marker all start paths check.
	 */
	@Override
	public final Runnable createRefreshRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				if (refreshTask == null || refreshTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
					RefreshTask task = new RefreshTask();
					refreshTask = task;
					synchronized (runningTasks) {
						// Registered in runningTasks before it is started. Each task here
						// registers itself the same way.
						runningTasks.add((AsyncTask) task);
					}
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		};
	}

	/**
	 * Leaves camera settings: removes the "cam_settings" fragment and re-shows the hidden live
	 * view. With no live view, it builds one for currentResource, or opens the camera list when no
	 * camera is set.
	 */
	public final void showWatch() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment oldFragment;
		oldFragment = fragmentManager.findFragmentByTag("cam_settings");
		transaction.remove(oldFragment);
		BaseFragment watchFragment = (BaseFragment) fragmentManager.findFragmentByTag("watch");

		if (watchFragment == null && currentResource != null) {
			showWatchFragment(currentResource, false);
		} else if (watchFragment == null) {
			showCamSelect(false);
		} else {
			// The same pendingAnimation value 1 that the show* screen switches use.
			// showCameraSettings sets 2.
			BaseFragment.pendingAnimation = 1;
			transaction.show(watchFragment);
			transaction.commit();
			currentFragmentTag = "watch";
		}
	}

	/**
	 * Leaves a sensor screen by removing the "sensor" fragment and re-showing the live view that
	 * showSensor* hid. It expects both fragments to exist.
	 */
	public final void returnToWatch() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment oldFragment;
		oldFragment = fragmentManager.findFragmentByTag("sensor");
		transaction.remove(oldFragment);
		BaseFragment watchFragment = (BaseFragment) fragmentManager.findFragmentByTag("watch");
		BaseFragment.pendingAnimation = 1;
		transaction.show(watchFragment);
		transaction.commit();
		currentFragmentTag = "watch";
	}

	/**
	 * Collapses the menu drawer. It hides the face, memory and smile entries, resets the expand
	 * slot's title and arrow rotation, and hides the drawer borders after 300 ms.
	 */
	public final void resetBottomMenu() {
		if (bottomMenuDrawer != null) {
			// Drops the PanelTouchListener that the expand button installs, so the collapsed
			// drawer stops handling touches.
			bottomMenuDrawer.setOnTouchListener(null);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bottomMenuDrawer.findViewById(R.id.menu_faces_button).setVisibility(View.GONE);
					bottomMenuDrawer.findViewById(R.id.menu_memories_button).setVisibility(View.GONE);
					bottomMenuDrawer.findViewById(R.id.menu_smiles_button).setVisibility(View.GONE);

					((TextView) bottomMenu.findViewById(R.id.menu_expand_title_text)).setText(R.string.more);
					((ImageView) findViewById(R.id.menu_expand_image)).setRotation(0);

					// When the current screen is one of the drawer's own entries (face, memory or
					// smile), the expand slot takes that entry's selected icon and colour.
					// Otherwise it goes back to the neutral "more" icon.
					if (currentFragmentTag == null) {

						((ImageView) findViewById(R.id.menu_expand_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_more_v3));
						((ImageView) findViewById(R.id.menu_expand_image)).setColorFilter(null);
						((TextView) findViewById(R.id.menu_expand_title_text)).setTextColor(getResources().getColor(R.color.menu_button_unselected));
					} else if (currentFragmentTag.equals("face")) {

						((ImageView) findViewById(R.id.menu_expand_image)).setVisibility(View.VISIBLE);
						((ImageView) findViewById(R.id.menu_expand_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_face_selected_v3));
						((ImageView) findViewById(R.id.menu_expand_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
						((TextView) findViewById(R.id.menu_expand_title_text)).setTextColor(getResources().getColor(R.color.menu_button_selected));
					} else if (currentFragmentTag.equals("memory")) {

						((ImageView) findViewById(R.id.menu_expand_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_memory_selected_v3));
						((ImageView) findViewById(R.id.menu_expand_image)).setVisibility(View.VISIBLE);
						((ImageView) findViewById(R.id.menu_expand_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
						((TextView) findViewById(R.id.menu_expand_title_text)).setTextColor(getResources().getColor(R.color.menu_button_selected));
					} else if (currentFragmentTag.equals("smile")) {

						((ImageView) findViewById(R.id.menu_expand_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_smile_selected_v3));
						((ImageView) findViewById(R.id.menu_expand_image)).setVisibility(View.VISIBLE);
						((ImageView) findViewById(R.id.menu_expand_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
						((TextView) findViewById(R.id.menu_expand_title_text)).setTextColor(getResources().getColor(R.color.menu_button_selected));
					} else {

						((ImageView) findViewById(R.id.menu_expand_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_more_v3));
						((ImageView) findViewById(R.id.menu_expand_image)).setColorFilter(null);
						((TextView) findViewById(R.id.menu_expand_title_text)).setTextColor(getResources().getColor(R.color.menu_button_unselected));
					}

					// The borders are hidden after a 300 ms delay on mainHandler.
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.menu_drawer_borders).setVisibility(View.INVISIBLE);
						}
					}, 300);

				}
			});
		}
	}

	/**
	 * Returns every bottom-menu entry to its unselected look. The nested call starts from the
	 * events title: each tintMenuItem call receives the previous result as a TextView plus the
	 * next id, and the outermost result is cast to ImageView so its filter can be cleared.
	 */
	public final void resetMenuColors() {

		((ImageView) findViewById(R.id.menu_expand_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_more_v3));

		((ImageView) MathUtils.tintMenuItem(this, R.color.text_color_1, (TextView) MathUtils.tintMenuItem(this, R.color.text_color_1, (TextView) MathUtils.tintMenuItem(this, R.color.text_color_1, (TextView) MathUtils.tintMenuItem(this, R.color.text_color_1, (TextView) MathUtils.tintMenuItem(this, R.color.text_color_1, (TextView) MathUtils.tintMenuItem(this, R.color.text_color_1, (TextView) MathUtils.tintMenuItem(this, R.color.text_color_1, (TextView) MathUtils.tintMenuItem(this, R.color.text_color_1, (TextView) findViewById(R.id.menu_events_title_text), R.id.menu_summary_title_text), R.id.menu_faces_title_text), R.id.menu_smiles_title_text), R.id.menu_sleep_title_text), R.id.menu_cry_title_text), R.id.menu_expand_title_text), R.id.menu_memories_title_text), R.id.menu_events_image)).setColorFilter(null);
		((ImageView) findViewById(R.id.menu_summary_image)).setColorFilter(null);
		((ImageView) findViewById(R.id.menu_faces_image)).setColorFilter(null);
		((ImageView) findViewById(R.id.menu_smiles_image)).setColorFilter(null);
		((ImageView) findViewById(R.id.menu_cry_image)).setColorFilter(null);
		((ImageView) findViewById(R.id.menu_sleep_image)).setColorFilter(null);
		((ImageView) findViewById(R.id.menu_expand_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_more_v3));
		((ImageView) findViewById(R.id.menu_expand_image)).setColorFilter(null);
		((ImageView) findViewById(R.id.menu_memories_image)).setColorFilter(null);
	}

	/**
	 * Highlights the current screen's menu entry again, as onCreate does on recreation. Screens
	 * call it when their view is restored, after the show* method has already tinted the entry.
	 */
	public final void refreshMenu() {
		// Clears every entry first, so exactly one entry is tinted afterwards, or none for tags
		// without a menu entry such as "sensor" or "cam_select".
		resetMenuColors();
		if (Objects.equals(currentFragmentTag, "summary")) {
			((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_summary_title_text), R.id.menu_summary_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		} else if (Objects.equals(currentFragmentTag, "watch")) {
			((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_events_title_text), R.id.menu_events_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		} else if (Objects.equals(currentFragmentTag, "smile")) {
			((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_smiles_title_text), R.id.menu_smiles_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		} else if (Objects.equals(currentFragmentTag, "face")) {
			((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_faces_title_text), R.id.menu_faces_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		} else if (Objects.equals(currentFragmentTag, "cry_analysis") || Objects.equals(currentFragmentTag, "cry_insights")) {
			((ImageView) MathUtils.tintMenuItem(this, R.color.analysis_button_selected, (TextView) findViewById(R.id.menu_cry_title_text), R.id.menu_cry_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		} else if (Objects.equals(currentFragmentTag, "sleep_analysis")) {
			((ImageView) MathUtils.tintMenuItem(this, R.color.analysis_button_selected, (TextView) findViewById(R.id.menu_sleep_title_text), R.id.menu_sleep_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		} else if (Objects.equals(currentFragmentTag, "memory")) {
			((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_memories_title_text), R.id.menu_memories_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		}
	}

	/**
	 * True when the general folder (null title) or the current camera's folder has any option with
	 * shuffled set. Example: a general folder with no shuffled option and folder "A" with one,
	 * while the current category is "A", gives true. When the same title appears twice, the last
	 * folder decides.
	 */
	public final boolean hasAlerts() {

		if (sectionList == null) return false;

		Boolean hasAlerts = null;
		Boolean generalAlert = null;
		for (Folder s : (ArrayList<Folder>) sectionList) {

			if (s.title == null) {
				generalAlert = Boolean.FALSE;
				for (Option o : (ArrayList<Option>) s.items) {
					if (o.shuffled) {
						generalAlert = Boolean.TRUE;
					}
				}
			} else if (s.title.equals(currentResource.category)) {
				hasAlerts = Boolean.FALSE;
				for (Option o : (ArrayList<Option>) s.items) {
					if (o.shuffled) {
						hasAlerts = Boolean.TRUE;
					}
				}
			}
		}

		if ((hasAlerts != null && hasAlerts) || (generalAlert != null && generalAlert)) {
			return true;
		}
		return false;
	}

	/**
	 * Starts a RefreshTask that updates the given adapter and swipe layout, with hasPages as the
	 * task's refresh flag. If a load is still running, it only stops the swipe spinner, so the
	 * gesture ends without a second load.
	 */
	public final void refreshData(boolean hasPages, CameraAdapter refreshAdapter, SwipeRefreshLayout swipeLayout) {

		if (refreshTask == null || refreshTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			RefreshTask task = new RefreshTask(hasPages, refreshAdapter, swipeLayout);
			refreshTask = task;
			synchronized (runningTasks) {
				runningTasks.add((AsyncTask) task);
			}
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			if (swipeLayout != null) {
				swipeLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * Applies only from API 33, where notifications need a runtime permission. If the system says
	 * a rationale is due, a panel with a button is shown; otherwise the request is made directly
	 * with code 112, which onRequestPermissionsResult does not handle.
	 */
	public final void requestNotificationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(InvidyoApplication.instance, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
				boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS");
				if (shouldShowRequestPermissionRationale) {
					findViewById(R.id.notification_permission_rationale_panel).setVisibility(View.VISIBLE);
					findViewById(R.id.notification_permission_button).setOnClickListener(new NotificationPermissionListener(this));
				} else {
					try {
						ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 112);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public final void setTitleText(String title) {
		if (camTitleText != null)
			camTitleText.setText(title);
	}

	/**
	 * Loads the image scaled to the screen size, writes it as JPEG at quality 100 into the app's
	 * external pictures folder under a timestamped name, and shares it through a chooser. The URI
	 * comes from FileProvider, so another app can read a file that is private to this one.
	 */
	public final void shareImage(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				Uri bmpUri = null;
				try {
					File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					// The authority is the package name plus a fixed suffix. It must match a
					// provider declared for this app, or getUriForFile throws.
					bmpUri = FileProvider.getUriForFile(WatchCameraActivity.this, getApplicationContext().getPackageName() + ".tr.com.obbetec.invidyo.provider", file);
				} catch (IOException e) {
				}
				intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shared_by));
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_chooser_text_image)));
			}
		};

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		ImageSize targetSize = new ImageSize(screenWidth, screenHeight);
		// loadImage checks the loader's configuration and, for null options, uses its default
		// display options.
		loader.loadImage(url, targetSize, null, listener);
	}

	/**
	 * Without write permission, the URL is parked and permission is requested with code 3, and
	 * onRequestPermissionsResult finishes the save. With permission, the image goes to an
	 * "invidyo" folder under the app's external files directory with a random UUID name.
	 */
	public final void saveImage(String url) {
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			pendingImageUrl = url;
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3);
		} else {
			// getExternalFilesDir returns null when external storage is unavailable, and toString
			// would then throw.
			String path = getExternalFilesDir(null).toString() + "/invidyo";
			File folder = new File(path);
			folder.mkdirs();
			String filename = UUID.randomUUID() + ".jpeg";
			File mediaFile = new File(path, filename);
			new ImageDownloadTask(mediaFile, url, true, filename).start();
		}
	}

	/**
	 * Downloads and shares a video. Every share reuses the cache file "video.mp4", so a new share
	 * overwrites the previous download.
	 */
	public final void shareVideo(String url, String cameraId) {
		final File mediaFile = new File(getCacheDir().toString(), "video.mp4");
		ShareVideoTask task = new ShareVideoTask(mediaFile, url, cameraId);
		synchronized (runningTasks) {
			runningTasks.add((AsyncTask) task);
		}
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * The video counterpart of saveImage, with request code 4. The id is kept in pendingMediaType
	 * and later passed to VideoDownloadTask as the camera id.
	 */
	public final void saveVideo(String url, String id) {
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			pendingVideoUrl = url;
			pendingMediaType = id;
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
		} else {
			String path = getExternalFilesDir(null).toString() + "/invidyo";
			File folder = new File(path);
			folder.mkdirs();
			String filename = UUID.randomUUID() + ".mp4";
			File mediaFile = new File(path, filename);
			new VideoDownloadTask(mediaFile, url, true, id, filename).start();
		}
	}

	/**
	 * Reads the launch extras or the saved state to set the opening camera and screen, inflates
	 * the layout, then wires the bottom menu and camera settings buttons to the show* methods.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dynamic link arrives asynchronously. Its target is only stored here, and the next
		// RefreshTask.onPostExecute acts on it.
		FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(dynamicLinkResult -> {
			if (dynamicLinkResult != null) {
				Uri uri = dynamicLinkResult.getLink();
				if (uri != null) {
					String target = uri.getQueryParameter("target");
					notificationTarget = target;

					if ("subscription".equals(notificationTarget)) {
						openSubscription = true;
					}
				}
			}
		});

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int dpi = metrics.densityDpi;
		InvidyoMessagingService.fetchToken();
		setContentView(R.layout.activity_watch_camera);
		// Called after setContentView because the rationale path looks up views in the layout.
		requestNotificationPermission();
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
		decorView.setSystemUiVisibility(uiOptions);

		TextView tv = findViewById(R.id.message);

		// On a fresh start the extras decide the opening camera and screen. The keys match those
		// written by RefreshTask when it restarts this activity. SETUP only sets setupPending and
		// leaves currentFragmentTag unchanged.
		if (savedInstanceState == null) {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				if (currentResource == null) {
					if (b.getSerializable("currentResource") != null) {
						currentResource = (Settings) b.getSerializable("currentResource");
						notificationType = (String) b.getSerializable("notificationType");
						wakePanel = b.getBoolean("wakePanel", false);
						if (notificationType != null) {
							if (notificationType.equals("SMILE")) {
								currentFragmentTag = "smile";
							} else if (notificationType.equals("FACE")) {
								currentFragmentTag = "face";
							} else if (notificationType.equals("SUMMARY_READY")) {
								currentFragmentTag = "summary";
							} else if (notificationType.equals("SETUP")) {
								setupPending = true;
							}
						}
					} else if (b.getString("currentResourceStreamId") != null) {
						notificationStreamId = b.getString("currentResourceStreamId");
					}
				}
			}
		} else {

			// On recreation, the saved screen tag is restored and its menu entry tinted. The
			// fragment manager restores the fragment itself.
			currentResource = (Settings) savedInstanceState.getSerializable("currentResource");
			firstFill = savedInstanceState.getBoolean("firstFill", true);
			currentFragmentTag = savedInstanceState.getString("currentFragment");
			if (currentFragmentTag != null) {

				// Same highlight mapping as refreshMenu. Cry and sleep entries use the analysis
				// colour for their titles.
				resetMenuColors();

				if (Objects.equals(currentFragmentTag, "summary")) {
					((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_summary_title_text), R.id.menu_summary_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
				} else if (currentFragmentTag.equals("watch")) {
					((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_events_title_text), R.id.menu_events_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
				} else if (currentFragmentTag.equals("smile")) {
					((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_smiles_title_text), R.id.menu_smiles_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
				} else if (currentFragmentTag.equals("face")) {
					((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_faces_title_text), R.id.menu_faces_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
				} else if (currentFragmentTag.equals("cry_analysis") || currentFragmentTag.equals("cry_insights")) {
					((ImageView) MathUtils.tintMenuItem(this, R.color.analysis_button_selected, (TextView) findViewById(R.id.menu_cry_title_text), R.id.menu_cry_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
				} else if (currentFragmentTag.equals("sleep_analysis")) {
					((ImageView) MathUtils.tintMenuItem(this, R.color.analysis_button_selected, (TextView) findViewById(R.id.menu_sleep_title_text), R.id.menu_sleep_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
				} else if (currentFragmentTag.equals("memory")) {
					((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_memories_title_text), R.id.menu_memories_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
				}
			}
		}

		toolbar = findViewById(R.id.toolbar);
		try {
			// The toolbar may have no loading animation view, and the exception is swallowed.
			loadingAnimation = toolbar.findViewById(R.id.menu_loading_anim);
		} catch (Exception e) {
		}
		setSupportActionBar(toolbar);

		bottomMenu = findViewById(R.id.bottom_menu);
		bottomMenuDrawer = findViewById(R.id.bottom_menu_drawer);
		bottomMenuSeparator = findViewById(R.id.bottom_menu_seperator);
		camSettingsButton = findViewById(R.id.cam_settings_button);
		smileCarouselViewButton = findViewById(R.id.smile_carousel_view);
		smileGridViewButton = findViewById(R.id.smile_grid_view);
		ImageButton closeButton = findViewById(R.id.close_fragment_button);
		ImageButton closeButtonLeft = findViewById(R.id.close_fragment_button_left);
		ImageButton backButtonLeft = findViewById(R.id.back_fragment_button_left);
		camTitleText = findViewById(R.id.cam_title_text);
		camNameArrow = findViewById(R.id.cam_name_arrow);
		titleAndArrowContainer = findViewById(R.id.title_and_arrow_container);

		// Each menu button opens its screen for currentResource and logs an analytics event. A
		// show* call for the screen already in front only re-tints the menu.
		findViewById(R.id.menu_events_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWatchFragment(currentResource, false);
				trackEvent("OpenLiveViewClick", null);
			}
		});
		findViewById(R.id.menu_faces_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFaces(currentResource);
				trackEvent("OpenFaceViewClick", null);
			}
		});
		findViewById(R.id.menu_summary_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSummary(currentResource);
				trackEvent("OpenSummaryViewClick", null);
			}
		});
		findViewById(R.id.menu_memories_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMemories(currentResource, null);
				trackEvent("OpenMemoryViewClick", null);
			}
		});
		findViewById(R.id.menu_smiles_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSmiles(currentResource);
				trackEvent("OpenSmileViewClick", null);
			}
		});
		findViewById(R.id.menu_cry_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cameras with stalled set always open cry insights. Otherwise, a camera without
				// rotated opens insights when the general folder or its own folder has a selected
				// option. Example: the general folder has one selected option and rotated is
				// false, so insights open. Everything else opens cry analysis.
				if (currentResource.stalled) {
					showCryInsights(currentResource);
					trackEvent("OpenCryViewClick", null);
					return;
				}

				if (!currentResource.rotated) {
					boolean alerts = false;
					if (sectionList != null) {
						Boolean hasAlerts = null;
						Boolean generalAlert = null;
						for (Folder s : (ArrayList<Folder>) sectionList) {
							if (s.title == null) {
								generalAlert = Boolean.FALSE;
								for (Option o : (ArrayList<Option>) s.items) {
									// This scan uses selected, while hasAlerts uses shuffled, so
									// the two can disagree for the same folders.
									if (o.selected) {
										generalAlert = Boolean.TRUE;
									}
								}
							} else if (s.title.equals(currentResource.category)) {
								hasAlerts = Boolean.FALSE;
								for (Option o : (ArrayList<Option>) s.items) {
									if (o.selected) {
										hasAlerts = Boolean.TRUE;
									}
								}
							}
						}

						if ((hasAlerts != null && hasAlerts) || (generalAlert != null && generalAlert)) {
							alerts = true;
						}
					}
					if (alerts) {
						showCryInsights(currentResource);
						trackEvent("OpenCryViewClick", null);
						return;
					}
				}

				FragmentManager fragmentManager = getSupportFragmentManager();
				// The analysis fragment replaces the content only when it is not already the first
				// fragment. The menu is re-tinted in both cases.
				if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof CryAnalysisFragment)) {
					FragmentTransaction transaction;
					transaction = fragmentManager.beginTransaction();
					Fragment fragment = new CryAnalysisFragment();
					Bundle b = new Bundle();
					b.putSerializable("currentResource", currentResource);
					fragment.setArguments(b);
					BaseFragment.pendingAnimation = 1;
					transaction.replace(R.id.content, fragment, "cry_analysis");
					currentFragmentTag = "cry_analysis";
					transaction.commit();
					showBottomMenu();
					pausePlayers(true);
				}
				resetMenuColors();
				((ImageView) MathUtils.tintMenuItem(WatchCameraActivity.this, R.color.analysis_button_selected, (TextView) findViewById(R.id.menu_cry_title_text), R.id.menu_cry_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
				setMenuArrowVisible(true);
				trackEvent("OpenCryViewClick", null);
			}
		});
		findViewById(R.id.menu_sleep_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSleep(currentResource);
				trackEvent("OpenSleepViewClick", null);
			}
		});
		// The drawer counts as collapsed while the face entry is GONE. Expanding installs a touch
		// listener on the drawer and runs ExpandMenuTask; tapping again collapses it through
		// resetBottomMenu.
		findViewById(R.id.menu_expand_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bottomMenuDrawer.findViewById(R.id.menu_faces_button).getVisibility() == View.GONE) {
					if (bottomMenuDrawer != null) {
						bottomMenuDrawer.setOnTouchListener(new PanelTouchListener(WatchCameraActivity.this));
						runOnUiThread(new ExpandMenuTask(WatchCameraActivity.this));
					}
				} else {
					resetBottomMenu();
				}
			}
		});

		// Ignored until a camera is selected, because the settings screen needs one.
		camSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentResource == null) return;
				showCameraSettings(currentResource, false);
				trackEvent("OpenCameraSettingsViewClick", null);
			}
		});

		setupMenuListeners();
	}

	/**
	 * Resets the drawer, then slides the drawer, menu and separator back to their resting
	 * position. setListener(null) clears any listener left on each view's animator.
	 */
	public final void showBottomMenu() {
		if (bottomMenu != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resetBottomMenu();
					bottomMenuDrawer.setVisibility(View.VISIBLE);
					bottomMenuDrawer.animate().translationY(0).setListener(null);

					bottomMenu.setVisibility(View.VISIBLE);
					bottomMenu.animate().translationY(0).setListener(null);

					bottomMenuSeparator.setVisibility(View.VISIBLE);
					bottomMenuSeparator.animate().translationY(0).setListener(null);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.content).getLayoutParams();
					// Anchors the content above the separator so the menu does not cover the
					// bottom of the screen. hideBottomMenu removes the rule again.
					params.addRule(RelativeLayout.ABOVE, R.id.bottom_menu_seperator);
					findViewById(R.id.content).setLayoutParams(params);
				}
			});
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Stops keeping the screen on once the activity is destroyed.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Unlike onCreate, this also starts a RefreshTask right away, since this activity may already
	 * have finished its first fill and would otherwise wait for the next scheduled refresh.
	 */
	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(dynamicLinkResult -> {
			if (dynamicLinkResult != null) {
				Uri uri = dynamicLinkResult.getLink();
				if (uri != null) {
					String target = uri.getQueryParameter("target");
					notificationTarget = target;

					if ("subscription".equals(notificationTarget)) {
						openSubscription = true;
					}

					if (refreshTask == null || refreshTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
						RefreshTask task = new RefreshTask();
						refreshTask = task;
						synchronized (runningTasks) {
							runningTasks.add((AsyncTask) task);
						}
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		});
	}

	/**
	 * Before the pause, a connection snackbar is shown if the primary player has a texture holder
	 * and the app is still in the foreground. After it, the primary player is paused only when the
	 * app has left the foreground. Errors in either step are swallowed.
	 */
	@Override
	public final void onPause() {
		try {
			if (isPrimaryPlayerReady(false, true) && currentResource != null) {
				if (InvidyoApplication.isForeground()) {
					VideoPlayer.showConnectionSnackbar(currentResource.id, currentResource.title);
				}
			}
		} catch (Exception e) {
		}
		super.onPause();

		refreshTimer.cancel();
		paused = true;

		try {
			if (isPrimaryPlayerReady(false, true) && currentResource != null) {
				if (!InvidyoApplication.isForeground()) {
					primaryPlayer.pause(true, false);
				}
			}
		} catch (Exception e) {
		}

		// Stops the refresh loop. onResume starts it again with a 5 minute delay.
		mainHandler.removeCallbacks(refreshRunnable);
	}

	/**
	 * Finishes a save parked by saveImage (code 3) or saveVideo (code 4). When permission is
	 * granted, the file goes to the external "invidyo" folder as a public media entry. When it is
	 * denied or the result is empty, it goes to the internal files folder with publicStorage
	 * false.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 3) {
			// The external folder is created even when the result turns out to be a denial.
			String path = getExternalFilesDir(null).toString() + "/invidyo";
			File folder = new File(path);
			folder.mkdirs();
			String filename = UUID.randomUUID() + ".jpeg";
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				path = getFilesDir().toString() + "/invidyo";
				folder = new File(path);
				folder.mkdirs();
				File mediaFile = new File(path, filename);
				new ImageDownloadTask(mediaFile, pendingImageUrl, false, filename).start();
			} else {
				File mediaFile = new File(path, filename);
				new ImageDownloadTask(mediaFile, pendingImageUrl, true, filename).start();
			}
		} else if (requestCode == 4) {
			String filename = UUID.randomUUID() + ".mp4";
			String path = getExternalFilesDir(null).toString() + "/invidyo";
			File folder = new File(path);
			folder.mkdirs();
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				path = getFilesDir().toString() + "/invidyo";
				folder = new File(path);
				folder.mkdirs();
				File mediaFile = new File(path, filename);
				new VideoDownloadTask(mediaFile, pendingVideoUrl, false, pendingMediaType, filename).start();
			} else {
				File mediaFile = new File(path, filename);
				new VideoDownloadTask(mediaFile, pendingVideoUrl, true, pendingMediaType, filename).start();
			}
		}
	}

	/**
	 * This callback runs only for configuration changes the activity declares it handles, so the
	 * fragments stay and their views are rearranged. Other orientation values change nothing.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			runOnUiThread(landscapeRunnable);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			runOnUiThread(portraitRunnable);

		}
	}


	/**
	 * p becomes the fragment's pendingCursor, set before the commit. The new fragment is built
	 * only when the memory screen is not already the first fragment.
	 */
	public final void showMemories(Settings r, Long p) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof MemoryFragment)) {
			FragmentTransaction transaction;
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new MemoryFragment();
			Bundle b = new Bundle();
			b.putSerializable("currentResource", r);
			fragment.setArguments(b);
			((MemoryFragment) fragment).pendingCursor = p;
			BaseFragment.pendingAnimation = 1;
			transaction.replace(R.id.content, fragment, "memory");
			currentFragmentTag = "memory";

			transaction.commit();
			showBottomMenu();
			// Opening a full screen pauses all three players, with hasScreen set to true for the
			// primary one.
			pausePlayers(true);
		}
		resetMenuColors();
		((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_memories_title_text), R.id.menu_memories_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));

		((ImageView) findViewById(R.id.menu_expand_image)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.menu_expand_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_memory_selected_v3));
		((ImageView) findViewById(R.id.menu_expand_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		((TextView) findViewById(R.id.menu_expand_title_text)).setTextColor(getResources().getColor(R.color.menu_button_selected));
		// The camera switcher arrow stays hidden on memories. toggleCameraSelect and RefreshTask
		// also keep the switcher away from this screen.
		setMenuArrowVisible(false);
	}

	/**
	 * Opens sleep analysis for the camera. Its menu title uses the analysis colour, while the icon
	 * uses the normal selected colour.
	 */
	public final void showSleep(Settings r) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof SleepAnalysisFragment)) {
			FragmentTransaction transaction;
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new SleepAnalysisFragment();
			Bundle b = new Bundle();
			b.putSerializable("currentResource", r);
			fragment.setArguments(b);
			BaseFragment.pendingAnimation = 1;
			transaction.replace(R.id.content, fragment, "sleep_analysis");
			currentFragmentTag = "sleep_analysis";
			transaction.commit();
			showBottomMenu();
			pausePlayers(true);
		}
		resetMenuColors();
		((ImageView) MathUtils.tintMenuItem(this, R.color.analysis_button_selected, (TextView) findViewById(R.id.menu_sleep_title_text), R.id.menu_sleep_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		setMenuArrowVisible(true);
	}

	/**
	 * Opens the faces screen. Like memories and smiles, its drawer entry is mirrored into the
	 * expand slot, since the drawer is collapsed at that point.
	 */
	public final void showFaces(Settings r) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof FaceFragment)) {
			FragmentTransaction transaction;
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new FaceFragment();
			Bundle b = new Bundle();
			b.putSerializable("currentResource", r);
			fragment.setArguments(b);
			BaseFragment.pendingAnimation = 1;
			transaction.replace(R.id.content, fragment, "face");
			currentFragmentTag = "face";
			transaction.commit();
			showBottomMenu();
			pausePlayers(true);
		}
		resetMenuColors();
		((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_faces_title_text), R.id.menu_faces_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));

		((ImageView) findViewById(R.id.menu_expand_image)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.menu_expand_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_face_selected_v3));
		((ImageView) findViewById(R.id.menu_expand_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		((TextView) findViewById(R.id.menu_expand_title_text)).setTextColor(getResources().getColor(R.color.menu_button_selected));
		setMenuArrowVisible(true);
	}

	/**
	 * Opens cry insights, highlighting the same cry entry as cry analysis.
	 */
	public final void showCryInsights(Settings r) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof CryInsightsFragment)) {
			FragmentTransaction transaction;
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new CryInsightsFragment();
			Bundle b = new Bundle();
			b.putSerializable("currentResource", r);
			fragment.setArguments(b);
			BaseFragment.pendingAnimation = 1;
			transaction.replace(R.id.content, fragment, "cry_insights");
			currentFragmentTag = "cry_insights";
			transaction.commit();
			showBottomMenu();
			pausePlayers(true);
		}
		resetMenuColors();
		((ImageView) MathUtils.tintMenuItem(this, R.color.analysis_button_selected, (TextView) findViewById(R.id.menu_cry_title_text), R.id.menu_cry_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		setMenuArrowVisible(true);
	}

	/**
	 * Opens the smiles screen, mirroring its selected icon into the expand slot like faces.
	 */
	public final void showSmiles(Settings r) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof SmileFragment)) {
			FragmentTransaction transaction;
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new SmileFragment();
			Bundle b = new Bundle();
			b.putSerializable("currentResource", r);
			fragment.setArguments(b);
			BaseFragment.pendingAnimation = 1;
			transaction.replace(R.id.content, fragment, "smile");
			currentFragmentTag = "smile";
			transaction.commit();
			showBottomMenu();
			pausePlayers(true);
		}
		resetMenuColors();
		((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_smiles_title_text), R.id.menu_smiles_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));

		((ImageView) findViewById(R.id.menu_expand_image)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.menu_expand_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_smile_selected_v3));
		((ImageView) findViewById(R.id.menu_expand_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		((TextView) findViewById(R.id.menu_expand_title_text)).setTextColor(getResources().getColor(R.color.menu_button_selected));
		setMenuArrowVisible(true);
	}

	/**
	 * Opens the summary screen. Its menu entry sits in the main bar, so the expand slot is left as
	 * resetMenuColors set it.
	 */
	public final void showSummary(Settings r) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof SummaryFragment)) {
			FragmentTransaction transaction;
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new SummaryFragment();
			Bundle b = new Bundle();
			b.putSerializable("currentResource", r);
			fragment.setArguments(b);
			BaseFragment.pendingAnimation = 1;
			transaction.replace(R.id.content, fragment, "summary");
			currentFragmentTag = "summary";
			transaction.commit();
			showBottomMenu();
			pausePlayers(true);
		}
		resetMenuColors();
		((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_summary_title_text), R.id.menu_summary_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
		setMenuArrowVisible(true);
	}

	/**
	 * Reads the same keys as onSaveInstanceState. Missing entries keep the current values, except
	 * firstFill, which defaults to true.
	 */
	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		if (savedInstanceState.getSerializable("currentResource") != null) {
			currentResource = (Settings) savedInstanceState.getSerializable("currentResource");
			String title = currentResource.title;
		}
		if (savedInstanceState.getSerializable("notificationType") != null) {
			notificationType = (String) savedInstanceState.getSerializable("notificationType");
		}
		firstFill = savedInstanceState.getBoolean("firstFill", true);
		if (savedInstanceState.getString("currentFragment") != null) {
			currentFragmentTag = savedInstanceState.getString("currentFragment");
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Marks the activity active, schedules the first refresh in 5 minutes, and restarts the advert
	 * video if one is visible.
	 */
	@Override
	public final void onResume() {
		super.onResume();

		paused = false;
		mainHandler.postDelayed(refreshRunnable, 300000);
		if (advertPager != null) {
			VideoView videoView = advertPager.findViewById(R.id.video_view);
			if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
				videoView.start();
			}
		}
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back. The fragment tag is
	 * always written, even when it is null.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentResource != null) {
			outState.putSerializable("currentResource", currentResource);
		}
		if (notificationType != null) {
			outState.putSerializable("notificationType", notificationType);
		}
		outState.putBoolean("firstFill", firstFill);
		outState.putString("currentFragment", currentFragmentTag);
	}

	/**
	 * Posts to the UI thread, so RefreshTask can call it from its background thread. An exception,
	 * for example before camNameArrow is bound, is swallowed.
	 */
	public final void setMenuArrowVisible(boolean visible) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (visible) {
						camNameArrow.setVisibility(View.VISIBLE);
					} else {
						camNameArrow.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Looks the camera up through Settings.equals and returns the list's own instance, or null
	 * when it is not present.
	 */
	public final Settings findResource(Settings sett) {
		int index = resources.indexOf(sett);
		if (index > -1) {
			return resources.get(index);
		}
		return null;
	}

	/**
	 * Linear search by id. A null id or a list that is not loaded yet gives null, and entries
	 * whose id is null never match because id.equals(null) is false.
	 */
	public final Settings findResourceById(Long id) {
		if (id == null) return null;
		List<Settings> list = resources;
		if (list == null) return null;
		for (Settings sett : list) {
			if (id.equals(sett.id)) {
				return sett;
			}
		}
		return null;
	}

	/**
	 * A null camera falls back to the camera list. forceReload builds a new live view even when
	 * one is already the first fragment, for example to reload the same camera.
	 */
	public final void showWatchFragment(Settings rr, boolean forceReload) {
		if (rr == null) {
			showCamSelect(false);
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof LiveViewFragment) || forceReload) {
			FragmentTransaction transaction;
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new LiveViewFragment();
			Bundle b = new Bundle();
			b.putSerializable("currentResource", rr);
			b.putSerializable("summaryResource", null);
			fragment.setArguments(b);
			watchFragment = (LiveViewFragment) fragment;
			BaseFragment.pendingAnimation = 1;
			transaction.replace(R.id.content, fragment, "watch");
			currentFragmentTag = "watch";
			transaction.commit();
			showBottomMenu();
		}
		resetMenuColors();
		((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_events_title_text), R.id.menu_events_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
	}

	/**
	 * Like showWatchFragment, but it passes a start timestamp and first stores event filters as
	 * booleans in the default preferences. For filters [MOTION, CRY], motion and cry become true
	 * and audio and face false. Cough is written only for cameras with scaled set.
	 */
	public final void showWatchWithFilters(Settings rr, Long timestamp, List filters) {

		if (rr == null) {
			showCamSelect(false);
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// If live view is already the first fragment, nothing is replaced, so the timestamp and
		// filters are dropped.
		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof LiveViewFragment)) {
			FragmentTransaction transaction;
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new LiveViewFragment();
			Bundle b = new Bundle();
			b.putSerializable("currentResource", rr);
			b.putSerializable("initalTimestamp", timestamp);
			fragment.setArguments(b);
			watchFragment = (LiveViewFragment) fragment;
			BaseFragment.pendingAnimation = 1;

			if (filters != null) {
				try {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					prefs.edit().putBoolean("motionFilter", filters.contains(InvidyoApi.EventType.MOTION)).apply();
					prefs.edit().putBoolean("audioFilter", filters.contains(InvidyoApi.EventType.AUDIO_PEAK)).apply();
					prefs.edit().putBoolean("faceFilter", filters.contains(InvidyoApi.EventType.FACE)).apply();
					prefs.edit().putBoolean("cryFilter", filters.contains(InvidyoApi.EventType.CRY)).apply();
					if (rr.scaled) {
						prefs.edit().putBoolean("coughFilter", filters.contains(InvidyoApi.EventType.COUGHING)).apply();
					}
					Toast.makeText(this, getResources().getString(R.string.filter_enabled), Toast.LENGTH_LONG).show();

				} catch (Exception e) {
				}
			}
			transaction.replace(R.id.content, watchFragment, "watch");
			currentFragmentTag = "watch";
			transaction.commit();
			showBottomMenu();
		}
		resetMenuColors();
		((ImageView) MathUtils.tintMenuItem(this, R.color.menu_button_selected, (TextView) findViewById(R.id.menu_events_title_text), R.id.menu_events_image)).setColorFilter(getResources().getColor(R.color.menu_button_selected));
	}

	/**
	 * Returns a copy of resources without the paused entries, taken under LOCK. For [A,
	 * placeholder, B] it returns [A, B]. Removing from the copy while iterating the original
	 * avoids a concurrent modification.
	 */
	public final ArrayList buildCameraList() {
		ArrayList list = new ArrayList();
		synchronized (LOCK) {
			if (resources != null) {
				list.addAll(resources);
				for (Settings rr : resources) {
					if (rr.paused) {
						list.remove(rr);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Resets the drawer, then slides the menu, drawer and separator down by their heights and
	 * hides each when its slide ends. The separator moves by the menu's height, not its own.
	 */
	public final void hideBottomMenu() {
		if (bottomMenu != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resetBottomMenu();
					bottomMenu.animate().translationY(bottomMenu.getHeight()).withEndAction(new Runnable() {
						@Override
						public void run() {
							bottomMenu.setVisibility(View.GONE);
						}
					});

					bottomMenuDrawer.animate().translationY(bottomMenuDrawer.getHeight()).withEndAction(new Runnable() {
						@Override
						public void run() {
							bottomMenuDrawer.setVisibility(View.GONE);
						}
					});

					bottomMenuSeparator.animate().translationY(bottomMenu.getHeight()).withEndAction(new Runnable() {
						@Override
						public void run() {
							bottomMenuSeparator.setVisibility(View.INVISIBLE);
						}
					});

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.content).getLayoutParams();
					// A subject of 0 removes the ABOVE rule, so the content extends to the bottom
					// while the menu is hidden.
					params.addRule(RelativeLayout.ABOVE, 0);
					findViewById(R.id.content).setLayoutParams(params);
				}
			});
		}
	}

	public final void hideDownloadSpinner() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.download_loading_spinner).setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showDownloadSpinner() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.download_loading_spinner).setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void hideSmileButtons() {
		if (smileGridViewButton != null) {
			smileGridViewButton.setVisibility(View.GONE);
		}
		if (smileCarouselViewButton != null) {
			smileCarouselViewButton.setVisibility(View.GONE);
		}
	}

	public final void hideCamSettingsButton() {
		if (camSettingsButton != null)
			camSettingsButton.setVisibility(View.GONE);
	}

	/**
	 * The secondary player counts as ready when it exists; with s set, the shared surface holder
	 * must also be set.
	 */
	public final boolean isSecondaryPlayerReady(boolean s) {
		if (secondaryPlayer == null) {
			return false;
		}

		if (s) {
			if (VideoPlayer.surfaceHolder == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The primary player must exist. s requires the surface holder, otherwise r requires the
	 * texture holder, and with both false only the player is checked. For example, s false and r
	 * true with no texture holder gives false.
	 */
	public final boolean isPrimaryPlayerReady(boolean s, boolean r) {
		if (primaryPlayer == null) {
			return false;
		}
		if (s) {
			if (VideoPlayer.surfaceHolder == null) {
				return false;
			}
		} else if (r) {
			if (VideoPlayer.textureHolder == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fills the advert pager with the items in o and shows one indicator per item, hiding the
	 * indicators for a single card. With needsFullControl true, the subscribe and options buttons
	 * appear. The subscribe listener is attached once, while the options listener is replaced on
	 * every call.
	 */
	public final void setupAdvertCards(final View view, ArrayList o, Boolean needsFullControl, CharSequence data, String category, String templateType) {

		advertPager = view.findViewById(R.id.advert_cards);
		CardSliderIndicator indicator = view.findViewById(R.id.advert_cards_indicator);
		indicator.setIndicatorsToShow(o.size());

		if (o.size() == 1) {
			indicator.setVisibility(View.GONE);
		}

		AdvertAdapter adapters = new AdvertAdapter(o, this);
		advertPager.setAdapter(adapters);
		advertPager.registerOnPageChangeCallback(new AdvertPageListener(this, templateType, category));

		if (needsFullControl) {
			view.findViewById(R.id.subscription_button_and_options).setVisibility(View.VISIBLE);
			view.findViewById(R.id.purchase_advert_subscription).setVisibility(View.VISIBLE);
			if (!view.findViewById(R.id.purchase_advert_subscription).hasOnClickListeners()) {
				view.findViewById(R.id.purchase_advert_subscription).setOnClickListener(new SubscribeClickListener(this, templateType, category));
			}
			view.findViewById(R.id.subscription_options_button).setVisibility(View.VISIBLE);
			view.findViewById(R.id.subscription_options_button).setOnClickListener(new SubscriptionOptionsClickListener(this, templateType, category));
		}

		final View advertExplanationTextWrapper = view.findViewById(R.id.advert_explanation_text_wrapper);
		TextView advertExplanationText = view.findViewById(R.id.advert_explanation_text);
		if (data != null) {
			advertExplanationTextWrapper.setVisibility(View.VISIBLE);
			SpannableString str = new SpannableString(data);
			Pattern pattern = Pattern.compile("\n\n");
			Matcher matcher = pattern.matcher(data);
			// Shrinks the second character of each blank-line pair to 40% height, which tightens
			// paragraph gaps. In "A\n\nB" the match spans 1 to 3, so the span covers index 2 only.
			while (matcher.find()) {
				str.setSpan(new RelativeSizeSpan(0.4f), matcher.start() + 1, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			advertExplanationText.setText(str);
		} else {
			advertExplanationTextWrapper.setVisibility(View.GONE);
		}
		view.findViewById(R.id.advert_panel).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the advert bottom sheet after requestDelay ms. The runnable does nothing when o is
	 * null.
	 */
	public final void showAdvertSheet(BaseFragment f, ArrayList<Attribute> o, Boolean s, CharSequence g, long requestDelay, String category, String templateType) {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (o != null) {
					AdvertBottomSheet bottomSheet = new AdvertBottomSheet(s, Boolean.FALSE, g, category, templateType, o, WatchCameraActivity.this, f);
					bottomSheet.show(getSupportFragmentManager(), "FRAGMENT_ADVERT_BOTTOM_SHEET");
				}
			}
		}, requestDelay);
	}

	/**
	 * Like showAdvertSheet, but with a fixed 600 ms delay and AdvertSheetRunnable doing the
	 * showing.
	 */
	public final void showDelayedSheet(BaseFragment f, ArrayList o, Boolean s, String margins, Boolean needsFullControl, String category, String templateType) {
		mainHandler.postDelayed(new AdvertSheetRunnable(s, needsFullControl, margins, category, templateType, o, this, f), 600);
	}

	/**
	 * Pauses whichever players exist. hasScreen is passed only to the primary player, the
	 * secondary one always gets true, and the tertiary task is switched through setActive(true).
	 * Each LoadException is ignored so the other players still pause.
	 */
	public final void pausePlayers(boolean hasScreen) {
		if (primaryPlayer != null) {
			try {
				primaryPlayer.pause(hasScreen, false);
			} catch (LoadException e) {
			}
		}
		if (secondaryPlayer != null) {
			try {
				secondaryPlayer.pause(true, false);
			} catch (LoadException e) {
			}
		}
		if (tertiaryPlayer != null) {
			try {
				tertiaryPlayer.setActive(true);
			} catch (LoadException e) {
			}
		}
	}

	/**
	 * Opens the camera switcher over the current screen. It does nothing on the camera list and
	 * memory screens. On the face screen it first clears the face selection.
	 */
	public final void toggleCameraSelect() {
		if (Objects.equals(currentFragmentTag, "cam_select") || Objects.equals(currentFragmentTag, "memory")) {
			return;
		}

		trackEvent("OpenCameraSwitchShortcutClick", null);

		if (Objects.equals(currentFragmentTag, "face")) {
			try {
				FaceFragment faceFragment = (FaceFragment) getSupportFragmentManager().findFragmentByTag("face");
				faceFragment.faceAdapter.selectedFaces.clear();
				faceFragment.faceAdapter.resetAllFaceViews();
				try {
					faceFragment.faceAdapter.expandVideo();
				} catch (LoadException e) {
				}
				faceFragment.rootView.findViewById(R.id.multi_facee_clear_button).setVisibility(View.GONE);
			} catch (Exception ignored) {
			}
		}

		AnimatorSet animSet;
		ObjectAnimator anim1;
		ObjectAnimator anim2;
		ObjectAnimator anim3 = null;

		try {
			View darkenView = findViewById(R.id.darken_overlay);
			// The first overlay is made visible and set to swallow touches, so the screen below
			// cannot be tapped while the switcher is open.
			if (darkenView != null) {
				darkenView.setVisibility(View.VISIBLE);
				darkenView.setOnTouchListener(new WatchCameraTouchBlockerA());

				AnimatorBuilder builder = new AnimatorBuilder(darkenView);
				builder.animate(View.ALPHA, 1f);
				builder.setDuration(300);
				builder.interpolator = new DecelerateInterpolator();
				anim2 = builder.build();
			} else {
				anim2 = null;
			}
		} catch (Exception ignored) {
			anim2 = null;
		}

		try {
			View darkenView2 = findViewById(R.id.darken_overlay_2);
			if (darkenView2 != null) {
				darkenView2.setOnTouchListener(new WatchCameraTouchBlockerB());

				AnimatorBuilder builder = new AnimatorBuilder(darkenView2);
				builder.animate(View.ALPHA, 1f);
				builder.setDuration(300);
				builder.interpolator = new DecelerateInterpolator();
				anim3 = builder.build();
			}
		} catch (Exception ignored) {
		}

		View cameraSelectView = findViewById(R.id.watch_cam_select);
		AnimatorBuilder builder = new AnimatorBuilder(cameraSelectView);
		// The switcher's height grows to top_cam_list_h over 300 ms. The list is filled only when
		// the animation ends, from a fresh buildCameraList.
		builder.animateHeight(getResources().getDimensionPixelSize(R.dimen.top_cam_list_h));
		builder.setDuration(300);
		builder.interpolator = new DecelerateInterpolator();
		builder.setOnEnd(new Runnable() {
			@Override
			public void run() {

				cameraSelectRecycler = (RecyclerView) findViewById(R.id.watch_cam_select_recycler);
				LinearLayoutManager layoutManager = new LinearLayoutManager(WatchCameraActivity.this, RecyclerView.HORIZONTAL, false);
				cameraSelectRecycler.setLayoutManager(layoutManager);
				cameraList = buildCameraList();
				cameraSelectRecycler.setAdapter(new CameraListAdapter(WatchCameraActivity.this, cameraList));
				cameraSelectRecycler.setVisibility(View.VISIBLE);
			}
		});
		anim1 = builder.build();
		animSet = new AnimatorSet();
		// Plays the height animation together with whichever overlay fades were built, so a
		// missing overlay does not stop the switcher from opening.
		if (anim2 != null && anim3 != null) {
			animSet.playTogether(anim1, anim2, anim3);
		} else if (anim2 != null) {
			animSet.playTogether(anim1, anim2);
		} else if (anim3 != null) {
			animSet.playTogether(anim1, anim3);
		} else {
			animSet.playTogether(anim1);
		}
		try {
			animSet.start();

			// The close listener is kept in cameraSelectClose so that showCamSelect can close the
			// switcher as a tap on the title would.
			titleAndArrowContainer.setOnClickListener(cameraSelectClose = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cleared first, so showCamSelect sees the switcher as closed from this point.
					cameraSelectClose = null;
					AnimatorSet animSet;
					ObjectAnimator anim1;
					ObjectAnimator anim2 = null;
					ObjectAnimator anim3 = null;
					try {
						View darkenView = findViewById(R.id.darken_overlay);
						darkenView.setOnTouchListener(null);
						AnimatorBuilder builder = new AnimatorBuilder(darkenView);
						builder.animate(View.ALPHA, 0f);
						builder.setDuration(300);
						builder.interpolator = new DecelerateInterpolator();
						anim2 = builder.build();
					} catch (Exception ignored) {
					}

					try {
						View darkenView2 = findViewById(R.id.darken_overlay_2);
						if (darkenView2 != null) {
							darkenView2.setOnTouchListener(null);

							AnimatorBuilder builder = new AnimatorBuilder(darkenView2);
							builder.animate(View.ALPHA, 0f);
							builder.setDuration(300);
							builder.interpolator = new DecelerateInterpolator();
							anim3 = builder.build();
						}
					} catch (Exception ignored) {
					}

					View cameraSelectView = findViewById(R.id.watch_cam_select);
					AnimatorBuilder builder = new AnimatorBuilder(cameraSelectView);
					// Collapses the switcher to height 0 while both overlays fade to 0 and stop
					// swallowing touches. CamSelectHideAction runs at the end.
					builder.animateHeight(0);
					builder.setDuration(300);
					builder.interpolator = new DecelerateInterpolator();
					builder.setOnEnd(new CamSelectHideAction());
					anim1 = builder.build();

					animSet = new AnimatorSet();
					if (anim2 != null && anim3 != null) {
						animSet.playTogether(anim1, anim2, anim3);
					} else if (anim2 != null) {
						animSet.playTogether(anim1, anim2);
					} else if (anim3 != null) {
						animSet.playTogether(anim1, anim3);
					} else {
						animSet.playTogether(anim1);
					}

					animSet.start();

					// Restores the title's open action, so the next tap opens the switcher again.
					titleAndArrowContainer.setOnClickListener(new CamSelectToggleListener(WatchCameraActivity.this));
				}
			});
		} catch (Exception ignored) {
		}
	}

	/**
	 * Adds the temperature screen over the hidden live view under the shared tag "sensor",
	 * replacing any earlier sensor screen. returnToWatch undoes this. The caller's animation value
	 * becomes pendingAnimation.
	 */
	public final void showSensorDetails(int animation, Settings r) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof TemperatureFragment)) {
			FragmentTransaction transaction;
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new TemperatureFragment();
			Bundle b = new Bundle();
			b.putSerializable("currentResource", r);
			fragment.setArguments(b);
			sensorFragmentB = (TemperatureFragment) fragment;
			BaseFragment.pendingAnimation = animation;
			Fragment old = fragmentManager.findFragmentByTag("sensor");
			if (old != null) {
				transaction.remove(old);
			}
			transaction.add(R.id.content, sensorFragmentB, "sensor");
			currentFragmentTag = "sensor";
			// Hides the live view fragment instead of removing it, so returning to it keeps its
			// state. A "watch" fragment must already exist.
			transaction.hide(fragmentManager.findFragmentByTag("watch"));
			transaction.commit();
			hideBottomMenu();
			pausePlayers(false);
		}
		setMenuArrowVisible(false);
	}

	/**
	 * Same add-over-live-view pattern as showSensorDetails, for the humidity screen.
	 */
	public final void showSensorSettings(int animation, Settings r) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof HumidityFragment)) {
			FragmentTransaction transaction;
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new HumidityFragment();
			Bundle b = new Bundle();
			b.putSerializable("currentResource", r);
			fragment.setArguments(b);
			sensorSettingsFragment = (HumidityFragment) fragment;
			BaseFragment.pendingAnimation = animation;
			Fragment old = fragmentManager.findFragmentByTag("sensor");
			if (old != null) {
				transaction.remove(old);
			}
			transaction.add(R.id.content, sensorSettingsFragment, "sensor");
			currentFragmentTag = "sensor";
			transaction.hide(fragmentManager.findFragmentByTag("watch"));
			transaction.commit();
			hideBottomMenu();
			pausePlayers(false);
		}
		setMenuArrowVisible(false);
	}

	/**
	 * Same add-over-live-view pattern, for the air quality screen.
	 */
	public final void showSensorFragment(int animation, Settings r) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction;
		Fragment fragment;
		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof AirQualityFragment)) {
			transaction = fragmentManager.beginTransaction();
			fragment = new AirQualityFragment();
			Bundle b = new Bundle();
			b.putSerializable("currentResource", r);
			fragment.setArguments(b);
			sensorFragment = (AirQualityFragment) fragment;
			BaseFragment.pendingAnimation = animation;
			Fragment old = fragmentManager.findFragmentByTag("sensor");
			if (old != null) {
				transaction.remove(old);
			}
			transaction.add(R.id.content, sensorFragment, "sensor");
			currentFragmentTag = "sensor";
			transaction.hide(fragmentManager.findFragmentByTag("watch"));
			transaction.commit();
			hideBottomMenu();
			setMenuArrowVisible(false);
			pausePlayers(false);
		}

		setMenuArrowVisible(false);
	}

	/**
	 * Adds camera settings on top of the live view under "cam_settings" and hides the live view if
	 * present. showWatch removes this fragment later. reload becomes the fragment's needsRefresh.
	 */
	public final void showCameraSettings(Settings r, boolean reload) {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof CameraSettingsFragment)) {
			FragmentTransaction transaction;
			transaction = fragmentManager.beginTransaction();
			Fragment fragment = new CameraSettingsFragment();
			Bundle b = new Bundle();
			b.putSerializable("currentResource", r);
			fragment.setArguments(b);
			cameraSettingsFragment = (CameraSettingsFragment) fragment;
			BaseFragment.pendingAnimation = 2;

			cameraSettingsFragment.needsRefresh = reload;

			transaction.add(R.id.content, fragment, "cam_settings");
			Fragment watch = fragmentManager.findFragmentByTag("watch");
			if (watch != null) {
				transaction.hide(watch);
			}
			transaction.show(cameraSettingsFragment);
			currentFragmentTag = "cam_settings";
			transaction.commit();
			hideBottomMenu();
		}
	}

	/**
	 * Opens the camera list. The parameter shadows the firstFill field, and when it is true the
	 * transaction is committed immediately, so the fragment exists before this method returns.
	 */
	public final void showCamSelect(boolean firstFill) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction;
		Fragment fragment;

		pausePlayers(true);
		// An open camera switcher closes as its title closes it, so the list under it takes taps.
		if (cameraSelectClose != null) {
			cameraSelectClose.onClick(titleAndArrowContainer);
		}
		if (fragmentManager.getFragments().size() == 0 || !(fragmentManager.getFragments().get(0) instanceof CameraSelectFragment)) {
			transaction = fragmentManager.beginTransaction();
			fragment = new CameraSelectFragment();
			camSelectFragment = (CameraSelectFragment) fragment;
			BaseFragment.pendingAnimation = 1;

			transaction.replace(R.id.content, fragment, "cam_select");
			if (firstFill) {
				transaction.commitNow();
			} else {
				transaction.commit();
			}
			hideBottomMenu();
		} else {
			if (camSelectFragment == null)
				camSelectFragment = (CameraSelectFragment) fragmentManager.getFragments().get(0);
			// If the camera list is already the first fragment, it reloads its cameras instead of
			// being rebuilt.
			camSelectFragment.loadCameras();
		}

		currentFragmentTag = "cam_select";
		setMenuArrowVisible(false);
	}

	/**
	 * Lays the modal player out for landscape. The video's width follows its height at 16:9, and
	 * the title and playback controls move inside the video's top and bottom edges. The go-to-time
	 * button becomes INVISIBLE, which setPortraitVideoLayout uses as its cue to bring it back.
	 */
	public final void setLandscapeVideoLayout() {
		ConstraintLayout modalVideoWrapper = findViewById(R.id.modal_video_wrapper);
		findViewById(R.id.modal_sleep_go_to_time_button).setVisibility(View.GONE);
		findViewById(R.id.modal_go_to_time_button).setVisibility(View.INVISIBLE);
		ConstraintSet set = new ConstraintSet();
		set.clone(modalVideoWrapper);
		set.getConstraint(R.id.modal_playing_surface_wrapper).layout.dimensionRatio = "W,16:9";
		set.clear(R.id.modal_video_title, ConstraintSet.BOTTOM);
		set.connect(R.id.modal_video_title, ConstraintSet.TOP, R.id.modal_playing_surface_wrapper, ConstraintSet.TOP);
		set.clear(R.id.modal_playbackControl, ConstraintSet.TOP);
		set.connect(R.id.modal_playbackControl, ConstraintSet.BOTTOM, R.id.modal_playing_surface_wrapper, ConstraintSet.BOTTOM);
		set.applyTo(modalVideoWrapper);
		modalVideoWrapper.requestLayout();
	}

	/**
	 * Portrait counterpart: the video's height follows its width at 16:9, the title sits above it
	 * with a medium margin, and the controls sit below it.
	 */
	public final void setPortraitVideoLayout() {
		ConstraintLayout modalVideoWrapper = findViewById(R.id.modal_video_wrapper);
		findViewById(R.id.modal_sleep_go_to_time_button).setVisibility(View.VISIBLE);
		// Only a button that landscape made INVISIBLE is shown again, so one that is GONE for
		// other reasons stays hidden.
		if (findViewById(R.id.modal_go_to_time_button).getVisibility() == View.INVISIBLE) {
			findViewById(R.id.modal_go_to_time_button).setVisibility(View.VISIBLE);
		}
		ConstraintSet set = new ConstraintSet();
		set.clone(modalVideoWrapper);
		set.getConstraint(R.id.modal_playing_surface_wrapper).layout.dimensionRatio = "H,16:9";
		set.clear(R.id.modal_video_title, ConstraintSet.TOP);
		set.connect(R.id.modal_video_title, ConstraintSet.BOTTOM, R.id.modal_playing_surface_wrapper, ConstraintSet.TOP, getResources().getDimensionPixelSize(R.dimen.margin_medium));
		set.clear(R.id.modal_playbackControl, ConstraintSet.BOTTOM);
		set.connect(R.id.modal_playbackControl, ConstraintSet.TOP, R.id.modal_playing_surface_wrapper, ConstraintSet.BOTTOM);
		set.applyTo(modalVideoWrapper);
		modalVideoWrapper.requestLayout();
	}

	/**
	 * Closes a stream and ignores a failing close, so the finally blocks below can release both
	 * streams even after an error.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	// Consumes touches on the darkened overlay while the camera list is open.
	private static final class WatchCameraTouchBlockerA implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	/**
	 * Swallows touches on the second darkened overlay while the camera switcher is open.
	 */
	private static final class WatchCameraTouchBlockerB implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	/**
	 * Hides the summary screen's refresh button, ignoring a fragment whose view is gone.
	 * landscapeRunnable posts it.
	 */
	protected class WatchCameraNotifyTaskA implements Runnable {
		private final SummaryFragment fragment;

		public WatchCameraNotifyTaskA(SummaryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			try {

				if (fragment != null) {
					fragment.rootView.findViewById(R.id.refresh_summarys_button).setVisibility(View.GONE);
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Same action as WatchCameraNotifyTaskA, posted by portraitRunnable.
	 */
	protected class WatchCameraNotifyTaskB implements Runnable {
		final SummaryFragment fragment;

		public WatchCameraNotifyTaskB(SummaryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			try {
				if (fragment != null) {
					fragment.rootView.findViewById(R.id.refresh_summarys_button).setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Downloads a camera video and publishes it in the media store, showing the download spinner
	 * while it runs.
	 */
	public final class VideoDownloadTask extends BaseAsyncTask<Void, Void, Void> {

		public final WatchCameraActivity activity = WatchCameraActivity.this;
		public boolean publicStorage = true;
		public final File outputFile;
		public final String sourceUrl;
		public final String cameraId;
		public final String displayName;

		public VideoDownloadTask(final File outputFile, String url, boolean isPublic, String id, String name) {
			this.publicStorage = true;
			this.outputFile = outputFile;
			this.sourceUrl = url;
			this.publicStorage = isPublic;
			// From API 33, publicStorage is always true, whatever the caller passed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				publicStorage = true;
			}
			this.cameraId = id;
			this.displayName = name;
		}

		/**
		 * Registers the task in runningTasks before starting it on the shared thread pool.
		 */
		public final void start() {
			synchronized (runningTasks) {
				runningTasks.add((AsyncTask) this);
			}
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * Downloads to a temporary file in 1 KB chunks, then registers it. Below API 29 the file
		 * path itself is inserted. From API 29 a media entry is created and the file is copied
		 * into it in 8 KB chunks.
		 */
		@Override
		public final Void doInBackground(Void... par) {
			File mediaFile = outputFile;
			mediaFile.setReadable(true, false);
			mediaFile.deleteOnExit();

			// The stored URL and camera id are first turned into the actual download URL by
			// InvidyoApi.
			String downloadUrl = InvidyoApi.downloadVideo(sourceUrl, cameraId, WatchCameraActivity.this);
			ContentValues values;
			int sdkInt;
			InputStream source = null;
			FileOutputStream destination = null;
			try {
				URL url = new URL(downloadUrl);
				source = FirebasePerfUrlConnection.openStream(url);
				// The bytes come from openStream. The instrumented connection is only checked for
				// null.
				HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				if (urlConnection == null) {
					return null;
				}
				destination = new FileOutputStream(mediaFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				if (source != null) {
					while ((len = source.read(buffer)) > 0) {
						destination.write(buffer, 0, len);
					}
				}
				destination.close();
				values = new ContentValues();
				values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				sdkInt = Build.VERSION.SDK_INT;
			} catch (IOException e) {
				// A network or file error ends the task silently: no media entry is written and no
				// toast is shown.
				return null;
			} finally {
				closeQuietly(source);
				closeQuietly(destination);
			}
			boolean isPublic = publicStorage;
			if (sdkInt < Build.VERSION_CODES.Q) {
				values.put(MediaStore.Video.Media.DATA, mediaFile.getPath());
				try {
					// The public flag selects the external or internal video collection.
					getContentResolver().insert(isPublic ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.INTERNAL_CONTENT_URI, values);
				} catch (Exception e) {
					runOnUiThread(new DownloadFailedToastRunnable(this));
					return null;
				}
				runOnUiThread(new VideoSavedToastRunnable(this));
				return null;
			}
			// From API 29 the entry is placed under a relative path with the random display name,
			// and the content resolver writes the bytes.
			values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/invidyo Videos");
			values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
			Uri videoUri;
			try {
				videoUri = getContentResolver().insert(MediaStore.Video.Media.getContentUri(isPublic ? "external" : "internal"), values);
			} catch (Exception e) {
				runOnUiThread(new DownloadFailedToastRunnable(this));
				return null;
			}
			try {
				ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(videoUri, "w");
				FileOutputStream fos = new FileOutputStream(fd.getFileDescriptor());
				FileInputStream fis = new FileInputStream(mediaFile);

				byte[] content = new byte[8192];
				int read;
				while ((read = fis.read(content)) > 0) {
					fos.write(content, 0, read);
				}
				fos.close();
				fis.close();
				fd.close();

				values.clear();
				// IS_PENDING 0 makes the finished entry visible to other apps.
				values.put(MediaStore.Video.Media.IS_PENDING, 0);
				getContentResolver().update(videoUri, values, null, null);
				runOnUiThread(new VideoSavedToastRunnable(this));

			} catch (Exception ignored) {
			} finally {
				// The temporary copy is removed whether or not the copy into the media store
				// succeeded.
				mediaFile.delete();
			}
			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideDownloadSpinner();
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
			showDownloadSpinner();
		}
	}

	/**
	 * The image counterpart of VideoDownloadTask. It uses the source URL directly with no API
	 * lookup, and from API 29 writes to the "external_primary" volume under Pictures.
	 */
	public final class ImageDownloadTask extends BaseAsyncTask<Void, Void, Void> {

		public final WatchCameraActivity activity = WatchCameraActivity.this;
		public final File outputFile;
		public final String sourceUrl;
		public boolean publicStorage;
		public final String displayName;

		public ImageDownloadTask(final File outputFile, String url, boolean isPublic, String name) {
			this.outputFile = outputFile;
			this.sourceUrl = url;
			this.publicStorage = isPublic;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				publicStorage = true;
			}
			this.displayName = name;
		}

		public final void start() {
			synchronized (runningTasks) {
				runningTasks.add((AsyncTask) this);
			}
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		public final Void doInBackground(Void... par) {

			File mediaFile = outputFile;
			mediaFile.setReadable(true, false);
			mediaFile.deleteOnExit();

			ContentValues values;
			int sdkInt;
			InputStream source = null;
			FileOutputStream destination = null;
			try {
				URL url = new URL(sourceUrl);
				source = FirebasePerfUrlConnection.openStream(url);
				((HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection())).getContentLength();
				destination = new FileOutputStream(mediaFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				if (source != null) {
					while ((len = source.read(buffer)) > 0) {
						destination.write(buffer, 0, len);
					}
				}
				destination.close();
				values = new ContentValues();
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
				sdkInt = Build.VERSION.SDK_INT;
			} catch (IOException e) {
				return null;
			} finally {
				closeQuietly(source);
				closeQuietly(destination);
			}
			boolean isPublic = publicStorage;
			if (sdkInt < Build.VERSION_CODES.Q) {
				values.put(MediaStore.Images.Media.DATA, mediaFile.getPath());
				try {
					getContentResolver().insert(isPublic ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
				} catch (Exception e) {
					runOnUiThread(new DownloadFailedToast(this));
					return null;
				}
				runOnUiThread(new ImageSavedToast(this));
				return null;
			}
			values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/invidyo Images");
			values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
			Uri imageUri;
			try {
				imageUri = getContentResolver().insert(MediaStore.Images.Media.getContentUri(isPublic ? "external_primary" : "internal"), values);
			} catch (Exception e) {
				runOnUiThread(new DownloadFailedToast(this));
				return null;
			}
			try {
				ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(imageUri, "w");
				FileOutputStream fos = new FileOutputStream(fd.getFileDescriptor());
				FileInputStream fis = new FileInputStream(mediaFile);

				byte[] content = new byte[8192];
				int read;
				while ((read = fis.read(content)) > 0) {
					fos.write(content, 0, read);
				}
				fos.close();
				fis.close();
				fd.close();

				values.clear();
				values.put(MediaStore.Images.Media.IS_PENDING, 0);
				getContentResolver().update(imageUri, values, null, null);
				runOnUiThread(new ImageSavedToast(this));

			} catch (Exception ignored) {
			} finally {
				mediaFile.delete();
			}
			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideDownloadSpinner();
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
			showDownloadSpinner();
		}
	}

	/**
	 * Downloads a video into the cache file and opens a share chooser for it. The chooser opens
	 * only when the download loop completed, and an IOException ends the task without sharing.
	 */
	public final class ShareVideoTask extends BaseAsyncTask<Void, Void, Void> {

		public final File outputFile;
		public final String sourceUrl;
		public final String cameraId;

		public ShareVideoTask(final File outputFile, String url, String id) {
			this.outputFile = outputFile;
			this.sourceUrl = url;
			this.cameraId = id;
		}

		@Override
		public final Void doInBackground(Void... voids) {
			final File mediaFile = outputFile;
			mediaFile.setReadable(true, false);
			mediaFile.deleteOnExit();

			String downloadUrl = InvidyoApi.downloadVideo(sourceUrl, cameraId, WatchCameraActivity.this);
			InputStream source = null;
			FileOutputStream destination = null;
			boolean downloaded = false;
			try {
				URL url = new URL(downloadUrl);
				source = FirebasePerfUrlConnection.openStream(url);
				HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				if (urlConnection != null) {
					destination = new FileOutputStream(mediaFile);
					byte[] buffer = new byte[1024];
					int len = 0;
					if (source != null) {
						while ((len = source.read(buffer)) > 0) {
							destination.write(buffer, 0, len);
						}
					}
					destination.close();
					downloaded = true;
				}
			} catch (IOException e) {
			} finally {
				closeQuietly(source);
				closeQuietly(destination);

				if (downloaded) {
					Intent shareVideoIntent = new Intent(Intent.ACTION_SEND);
					shareVideoIntent.setType("video/*");

					// Shared through the same FileProvider authority as shareImage.
					Uri bmpUri = FileProvider.getUriForFile(WatchCameraActivity.this, getApplicationContext().getPackageName() + ".tr.com.obbetec.invidyo.provider", mediaFile);
					shareVideoIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
					shareVideoIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shared_by));
					startActivity(Intent.createChooser(shareVideoIntent, getResources().getString(R.string.share_chooser_text_image)));
				}
			}
			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideDownloadSpinner();
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
			showDownloadSpinner();
		}
	}

	/**
	 * Asks the server to delete one item and removes it from the shown list on success.
	 */
	public final class DeleteItemTask extends BaseAsyncTask<Void, Void, String> {

		public final Long itemId;
		public final int position;
		public final RecyclerView.Adapter adapter;
		public final List<?> items;
		public final String type;

		public DeleteItemTask(Long id, String type, int position, RecyclerView.Adapter adapter, List items) {
			itemId = id;
			this.position = position;
			this.adapter = adapter;
			this.items = items;
			this.type = type;
		}

		/**
		 * Sends a delete with type "v" when type is "v", and with "e" for any other value. It
		 * returns the first parsed response value, "failure" when parsing throws, and null when
		 * itemId is null.
		 */
		@Override
		public final String doInBackground(Void... params) {
			String result = null;
			if (itemId != null) {
				if ("v".equals(type)) {
					String response = HttpHelper.sendPost(WatchCameraActivity.this, "https://vms.example/vms/mobile/video", null, null, "action", "delete", "id", itemId.toString(), "type", "v");
					try {
						return (String) XmlResponseParser.parseResponse(0, response, WatchCameraActivity.this).get(0);
					} catch (Exception e) {
					}
				} else {
					String response = HttpHelper.sendPost(WatchCameraActivity.this, "https://vms.example/vms/mobile/video", null, null, "action", "delete", "id", itemId.toString(), "type", "e");
					try {
						return (String) XmlResponseParser.parseResponse(0, response, WatchCameraActivity.this).get(0);
					} catch (Exception e) {
					}
				}
				result = "failure";
			}

			return result;
		}

		/**
		 * Acts only on the result "success". The item is removed only when position is still
		 * inside the list. The row that then takes its place is redrawn; for example, deleting
		 * position 2 of 5 leaves 4 items and refreshes position 2, while deleting the last item
		 * refreshes nothing.
		 */
		@Override
		public final void onPostExecute(String result) {
			super.onPostExecute(result);

			if ("success".equals(result)) {
				int lastIndex = items.size();
				if (position < lastIndex) {
					items.remove(position);
					adapter.notifyItemRemoved(position);
					if (position < items.size()) {
						adapter.notifyItemChanged(position);
					}
				}
			}
		}
	}
}
