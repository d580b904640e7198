/*
 * Base activity for the app's screens: it holds shared date formats and a main-thread Handler, and
 * routes the back button by concrete subclass and top fragment. Background work runs as
 * BaseAsyncTask objects kept in runningTasks through addTask and removeTask, and onStop cancels
 * them together. Each onResume starts a NetworkCheckTask, which retries failed server checks up to
 * three times before showing a ServerErrorFragment, and usually a UserIdentityTask as well. Static
 * helpers push user attributes to OneSignal, Firebase and SubscriptionTracker, and trackEvent logs
 * to Firebase and Segment. LogoutTask clears login state, relaunches the app and broadcasts
 * CLOSE_ALL so every open instance finishes.
 */
package tr.com.obbetec.invidyo.activity;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Days;

import app.api.BaseAsyncTask;
import app.api.GoogleApiConnection;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.api.PicassoImageLoader;
import app.api.ServerStatusThread;
import app.auth.RegistrationHost;
import app.auth.SignInActivity;
import app.model.Settings;
import app.player.VideoPlayer;
import app.service.SleepTracker;
import app.ui.BaseFragment;
import app.ui.CameraSelectFragment;
import app.ui.CryInsightsFragment;
import app.ui.FaceFragment;
import app.ui.LiveViewFragment;
import app.ui.MemoryFragment;
import app.ui.ServerErrorFragment;
import app.ui.SleepAnalysisFragment;
import app.ui.SmileFragment;
import piping.SubscriptionTracker;
import tracking.KeyValue;
import util.MathUtils;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

/**
 * Back handling decides by instanceof on named subclasses; a subclass that matches no branch gets
 * no reaction to the back button unless it overrides onBackPressed or replaces backPressRunnable.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * These date formats are shared by every instance and thread; SimpleDateFormat is not
     * synchronized, so concurrent format calls on one of them need outside coordination.
     */
    public static final SimpleDateFormat shortDateTimeFormat;
    public static final SimpleDateFormat weekdayFormat;
    public static final SimpleDateFormat dayOfMonthFormat;

    public static final SimpleDateFormat dayMonthYearFormat;
    public static final SimpleDateFormat dayWeekdayFormat;
    public static final SimpleDateFormat dayMonthNameFormat;
    public static final SimpleDateFormat monthYearFormat;
    public static final SimpleDateFormat fullDateWeekdayFormat;
    public static final SimpleDateFormat shortMonthYearFormat;
    public static final SimpleDateFormat hourFormat;
    public static final SimpleDateFormat dateTimeFormat;
    public static final SimpleDateFormat dayMonthFormat;
    public static final SimpleDateFormat shortDateFormat;
    public static final SimpleDateFormat longDateTimeFormat;
    public static final SimpleDateFormat timeWithSecondsFormat;
    public static final SimpleDateFormat timeFormat;
    /**
     * Created in the static initializer, so it is bound to the Looper of whichever thread first
     * loads this class; removeCallbacks on it cancels work posted through it, as the back handler
     * does for the sleep modal.
     */
    public static final Handler mainHandler;
    public static boolean sessionStarted;
    public static int sessionCount;
    /**
     * The default back behaviour, built in the constructor; it reads the subclass and the current
     * fragments each time it runs, not when it is created.
     */
    public final Runnable backPressAction;
    /**
     * Every BaseAsyncTask this activity starts; it is guarded by synchronizing on the list itself
     * in addTask, removeTask and onStop. Tasks leave it only through removeTask.
     */
    public final ArrayList<AsyncTask<String, Void, String>> runningTasks;
    /**
     * Created per activity in onCreate, with this activity as its context.
     */
    public PicassoImageLoader sessionHelper;
    public Toolbar toolbar;
    public LottieAnimationView loadingAnimation;
    /**
     * Registered in onCreate for the CLOSE_ALL action and unregistered in onDestroy; receiving the
     * broadcast finishes this activity.
     */
    public BroadcastReceiver closeReceiver;
    /**
     * Assigned in onCreate; sendAnalyticsTags and trackEvent dereference it, so they must not run
     * before onCreate.
     */
    public FirebaseAnalytics analytics;
    /**
     * Set to "server_error" by showServerError; onBackPressed then shows the quit dialog instead
     * of running the back runnable. No code here resets it.
     */
    public String currentFragmentTag;
    /**
     * What onBackPressed actually runs; it starts as backPressAction and, being public and
     * non-final, can be swapped for another runnable.
     */
    public Runnable backPressRunnable;
    /**
     * Count of consecutive failed network checks; NetworkCheckTask raises it on each retry and
     * resets it to 0 on a "none" or "mandatory" result.
     */
    public int retryCount;
    public volatile boolean busy;
    /**
     * A single permit that NetworkCheckTask tries to take for up to 3 seconds; a task releases it
     * only if it got it, in onPostExecute's finally block or in onCancelled.
     */
    public final Semaphore taskLock;

    static {
        // All formats are built once, when the class loads.
        weekdayFormat = new SimpleDateFormat("EEE");
        dayOfMonthFormat = new SimpleDateFormat("d");
        // In "dd MMMM ''yy" the doubled quote prints one literal apostrophe before the two-digit
        // year.
        dayMonthYearFormat = new SimpleDateFormat("dd MMMM ''yy");
        shortDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        dayWeekdayFormat = new SimpleDateFormat("d EEE");
        dayMonthNameFormat = new SimpleDateFormat("dd MMMM");
        new SimpleDateFormat("MMMM");
        monthYearFormat = new SimpleDateFormat("MMMM yyyy");
        fullDateWeekdayFormat = new SimpleDateFormat("d MMMM EEEE");
        shortMonthYearFormat = new SimpleDateFormat("MMM yyyy");
        // The 24-hour choice is read from the system setting through the application instance at
        // class load, so that instance must already exist; a later change of the setting is not
        // picked up by these formats.
        hourFormat = DateFormat.is24HourFormat(InvidyoApplication.instance) ? new SimpleDateFormat("H:mm") : new SimpleDateFormat("h a");
        dateTimeFormat = DateFormat.is24HourFormat(InvidyoApplication.instance) ? new SimpleDateFormat("dd MMM / HH:mm") : new SimpleDateFormat("dd MMM / hh:mm a");
        dayMonthFormat = new SimpleDateFormat("dd MMM");
        shortDateTimeFormat = DateFormat.is24HourFormat(InvidyoApplication.instance) ? new SimpleDateFormat("dd MMM HH:mm") : new SimpleDateFormat("dd MMM hh:mm a");
        longDateTimeFormat = DateFormat.is24HourFormat(InvidyoApplication.instance) ? new SimpleDateFormat("dd MMMM ''yy / HH:mm") : new SimpleDateFormat("dd MMMM ''yy / hh:mm a");
        timeWithSecondsFormat = DateFormat.is24HourFormat(InvidyoApplication.instance) ? new SimpleDateFormat("HH:mm:ss") : new SimpleDateFormat("hh:mm:ss a");
        timeFormat = DateFormat.is24HourFormat(InvidyoApplication.instance) ? new SimpleDateFormat("HH:mm") : new SimpleDateFormat("hh:mm a");
        mainHandler = new Handler();
        sessionStarted = false;
        sessionCount = 0;
    }

    /**
     * Builds the back-press runnable and the initial task bookkeeping; each instance gets its own
     * runnable bound to itself.
     */
    public BaseActivity() {
        // Back navigation depends on the activity type and on the fragment currently on top
        backPressAction = new Runnable() {
            @Override
            public final void run() {
                BaseActivity baseActivity = BaseActivity.this;
                FragmentManager supportFragmentManager = baseActivity.getSupportFragmentManager();
                // An open sign-in menu is closed first; with the menu closed, the later branches
                // decide.
                if (baseActivity instanceof SignInActivity && ((SignInActivity) baseActivity).menuOpen) {
                    ((SignInActivity) baseActivity).hideMenu();
                } else if (baseActivity instanceof AccountActivity) {
                    // These activity types simply close on back.
                    baseActivity.finish();
                } else if (baseActivity instanceof SubscriptionActivity || baseActivity instanceof InAppSubscriptionActivity) {
                    baseActivity.finish();
                } else if (baseActivity instanceof SupportActivity) {
                    baseActivity.finish();
                } else if (baseActivity instanceof BabyInformationActivity) {
                    baseActivity.finish();
                } else if (baseActivity instanceof SetupV2Activity) {
                    // Pops one setup step while more than one entry is on the back stack; with one
                    // or none left, the whole activity finishes. Example: with two entries, one
                    // press pops to one and the next press finishes.
                    if (supportFragmentManager.getBackStackEntryCount() > 1) {
                        supportFragmentManager.popBackStack();
                    } else {
                        baseActivity.finish();
                    }
                } else if ((baseActivity instanceof WatchCameraActivity) && (supportFragmentManager.getFragments().size() == 0 || supportFragmentManager.getFragments().get(0) instanceof CameraSelectFragment)) {
                    // Camera selection on top, or no fragments at all, asks before quitting.
                    // Because this branch also takes the empty case, the later WatchCameraActivity
                    // branches only run with at least one fragment present.
                    baseActivity.showQuitDialog();
                } else if ((baseActivity instanceof WatchCameraActivity) && (supportFragmentManager.getFragments().size() == 0 || supportFragmentManager.getFragments().get(0) instanceof LiveViewFragment)) {
                    // Each press closes only the innermost open layer, in this order: modal video,
                    // sleep modal, lullaby panel, onboarding, sleep tracker summary, then the card steps.
                    if (baseActivity.findViewById(R.id.modal_video_wrapper).getVisibility() == View.VISIBLE) {
                        // Releasing the modal's player may throw LoadException, which is ignored
                        // so the modal is still hidden below.
                        try {
                            if (((WatchCameraActivity) baseActivity).tertiaryPlayer != null) {
                                ((WatchCameraActivity) baseActivity).tertiaryPlayer.release(true);
                            }
                        } catch (LoadException ignored) {
                        }
                        baseActivity.findViewById(R.id.modal_video_wrapper).setVisibility(View.GONE);
                    } else {
                        LiveViewFragment liveViewFragment;
                        // Index 0 already matched LiveViewFragment in this branch's test, so the
                        // cast holds.
                        if (supportFragmentManager.getFragments().size() > 0) {
                            liveViewFragment = (LiveViewFragment) supportFragmentManager.getFragments().get(0);
                        } else {
                            liveViewFragment = null;
                        }
                        if (baseActivity.findViewById(R.id.modal_sleep_wrapper).getVisibility() == View.VISIBLE) {
                            if (liveViewFragment != null) {
                                // Cancels the pending auto-hide posted on mainHandler so it does
                                // not run after the modal was closed by hand.
                                mainHandler.removeCallbacks(liveViewFragment.hideSleepTask);
                            }
                            baseActivity.findViewById(R.id.modal_sleep_wrapper).setVisibility(View.GONE);
                        } else if (liveViewFragment != null) {
                            // Closing the lullaby panel also puts back the panel's menu icon.
                            RelativeLayout relativeLayout = (RelativeLayout) liveViewFragment.rootView.findViewById(R.id.lullaby_panel);
                            if (relativeLayout.getVisibility() == View.VISIBLE) {
                                relativeLayout.setVisibility(View.GONE);
                                ((ImageButton) liveViewFragment.rootView.findViewById(R.id.lullaby_button)).setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.ic_menu_lullaby_v3));
                            } else if (liveViewFragment.rootView.findViewById(R.id.event_promo_layout) == null || liveViewFragment.rootView.findViewById(R.id.event_promo_layout).getVisibility() != View.VISIBLE) {
                                // Reached only when no event promo is visible; if one is, this
                                // press changes nothing. Onboarding is dismissed next, then the
                                // sleep tracker summary.
                                if (liveViewFragment.rootView.findViewById(R.id.onboarding_panel).getVisibility() == View.VISIBLE) {
                                    liveViewFragment.hideOnboarding(false);
                                } else if (liveViewFragment.rootView.findViewById(R.id.sleep_tracker_final_panel).getVisibility() == View.VISIBLE) {
                                    // Clears the static selection on SleepTracker along with
                                    // hiding its summary panel.
                                    SleepTracker.selectedTimeMillis = null;
                                    liveViewFragment.rootView.findViewById(R.id.sleep_tracker_final_panel).setVisibility(View.GONE);
                                } else {
                                    // At cardIndex 1 the press ends clip selection; above 1 it
                                    // steps back one card, for example 3 goes to 2; at 0 or below
                                    // it leaves the live view.
                                    int cardIndex = liveViewFragment.cardIndex;
                                    if (cardIndex <= 0) {
                                        // An advert panel over the base view is closed first; only
                                        // without one does the press restart playback and go to
                                        // camera selection.
                                        if (liveViewFragment.rootView.findViewById(R.id.advert_panel) == null || liveViewFragment.rootView.findViewById(R.id.advert_panel).getVisibility() != View.VISIBLE) {
                                            liveViewFragment.startPlayback();
                                            WatchCameraActivity watchCameraActivity = (WatchCameraActivity) baseActivity;
                                            // currentResource is cleared before showCamSelect, so
                                            // no camera stays selected.
                                            watchCameraActivity.currentResource = null;
                                            watchCameraActivity.showCamSelect(false);
                                        } else {
                                            liveViewFragment.rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                                        }
                                    } else if (cardIndex == 1) {
                                        liveViewFragment.endClipSelection(false);
                                    } else {
                                        liveViewFragment.updateStepLayout(cardIndex - 1);
                                    }
                                }
                            }
                        } else {
                            WatchCameraActivity watchCameraActivity = (WatchCameraActivity) baseActivity;
                            List<Settings> list = watchCameraActivity.resources;
                            if (list != null && list.size() > 1) {
                                watchCameraActivity.currentResource = null;
                                watchCameraActivity.showCamSelect(false);
                            } else {
                                watchCameraActivity.showWatchFragment(watchCameraActivity.currentResource, false);
                            }
                        }
                    }
                } else if ((baseActivity instanceof WatchCameraActivity) && (supportFragmentManager.getFragments().size() == 0 || supportFragmentManager.getFragments().get(0) instanceof MemoryFragment)) {
                    // On the memory screen, an open item edit panel is closed together with its
                    // overlay and keyboard; otherwise back returns to the watch fragment for the
                    // current camera.
                    MemoryFragment memoryFragment = (MemoryFragment) supportFragmentManager.getFragments().get(0);
                    if (memoryFragment.rootView.findViewById(R.id.memory_item_edit_panel).getVisibility() == View.VISIBLE) {
                        memoryFragment.rootView.findViewById(R.id.memory_item_edit_panel).setVisibility(View.GONE);
                        // The overlay is made non-clickable, transparent and gone, so it no longer
                        // takes touches.
                        memoryFragment.rootView.findViewById(R.id.darken_overlay).setClickable(false);
                        memoryFragment.rootView.findViewById(R.id.darken_overlay).setAlpha(0.0f);
                        memoryFragment.rootView.findViewById(R.id.darken_overlay).setVisibility(View.GONE);
                        ((InputMethodManager) memoryFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(memoryFragment.rootView.getWindowToken(), 0);
                    } else {
                        WatchCameraActivity watchCameraActivity = (WatchCameraActivity) baseActivity;
                        watchCameraActivity.showWatchFragment(watchCameraActivity.currentResource, false);
                    }
                } else if ((baseActivity instanceof WatchCameraActivity) && (supportFragmentManager.getFragments().size() == 0 || supportFragmentManager.getFragments().get(0) instanceof SmileFragment)) {
                    // Found by the tag "smile", not by index 0, so the fragment must have been
                    // added with that tag.
                    SmileFragment smileFragment = (SmileFragment) supportFragmentManager.findFragmentByTag("smile");
                    ViewsTransitionAnimator<Integer> controller = smileFragment.syncController;
                    // An opened item can be closed when the transition controller is not already
                    // leaving, has a requested id, and either is not ready yet or its target
                    // view's position animator is not leaving; exit(true) then animates it back.
                    // Otherwise the screen is left.
                    boolean canExit = !controller.isLeaving() && controller.getRequestedId() != null && (!controller.isReady() || !controller.getToView().getPositionAnimator().isLeaving());
                    if (canExit) {
                        smileFragment.syncController.exit(true);
                    } else {
                        WatchCameraActivity watchCameraActivity = (WatchCameraActivity) baseActivity;
                        watchCameraActivity.showWatchFragment(watchCameraActivity.currentResource, false);
                    }
                } else if ((baseActivity instanceof WatchCameraActivity) && (supportFragmentManager.getFragments().size() == 0 || supportFragmentManager.getFragments().get(0) instanceof SleepAnalysisFragment)) {
                    // Looked up by the "sleep_analysis" tag. Layers close in this order: advert
                    // panel, edit panel, crib mark wrapper, then the screen itself.
                    SleepAnalysisFragment sleepAnalysisFragment = (SleepAnalysisFragment) supportFragmentManager.findFragmentByTag("sleep_analysis");
                    if (sleepAnalysisFragment.rootView.findViewById(R.id.advert_panel) == null || sleepAnalysisFragment.rootView.findViewById(R.id.advert_panel).getVisibility() != View.VISIBLE) {
                        if (sleepAnalysisFragment.editPanel.getVisibility() == View.VISIBLE) {
                            sleepAnalysisFragment.hideEditPanel();
                        } else if (sleepAnalysisFragment.rootView.findViewById(R.id.crib_mark_wrapper).getVisibility() == View.VISIBLE) {
                            sleepAnalysisFragment.rootView.findViewById(R.id.crib_mark_wrapper).setVisibility(View.GONE);
                        } else {
                            WatchCameraActivity watchCameraActivity = (WatchCameraActivity) baseActivity;
                            watchCameraActivity.showWatchFragment(watchCameraActivity.currentResource, false);
                        }
                    } else {
                        sleepAnalysisFragment.rootView.findViewById(R.id.advert_panel).setVisibility(View.GONE);
                    }
                } else if ((baseActivity instanceof WatchCameraActivity) && (supportFragmentManager.getFragments().size() == 0 || supportFragmentManager.getFragments().get(0) instanceof CryInsightsFragment)) {
                    // Cry insights have no inner layers; back returns to the watch fragment.
                    WatchCameraActivity watchCameraActivity = (WatchCameraActivity) baseActivity;
                    watchCameraActivity.showWatchFragment(watchCameraActivity.currentResource, false);
                } else if ((baseActivity instanceof WatchCameraActivity) && (supportFragmentManager.getFragments().size() == 0 || supportFragmentManager.getFragments().get(0) instanceof FaceFragment)) {
                    // Back from the face screen returns to the watch fragment of the current
                    // camera.
                    FaceFragment faceFragment = (FaceFragment) supportFragmentManager.findFragmentByTag("face");
                    WatchCameraActivity watchCameraActivity = (WatchCameraActivity) baseActivity;
                    watchCameraActivity.showWatchFragment(watchCameraActivity.currentResource, false);
                } else if ((baseActivity instanceof WatchCameraActivity) && (supportFragmentManager.getFragments().size() == 0 || supportFragmentManager.getFragments().get(0) instanceof SleepAnalysisFragment)) {
                    SleepAnalysisFragment sleepAnalysisFragment = (SleepAnalysisFragment) supportFragmentManager.findFragmentByTag("sleep_analysis");
                    if (sleepAnalysisFragment.rootView.findViewById(R.id.sleep_log_edit_panel).getVisibility() == View.VISIBLE) {
                        sleepAnalysisFragment.hideEditPanel();
                    } else {
                        WatchCameraActivity watchCameraActivity = (WatchCameraActivity) baseActivity;
                        watchCameraActivity.showWatchFragment(watchCameraActivity.currentResource, false);
                    }
                } else if (baseActivity instanceof WatchCameraActivity) {
                    // For any other fragment, more than one camera sends the user back to camera
                    // selection with no current camera; with one camera or none, the current
                    // camera's watch fragment is shown again. Example: three resources lead to
                    // camera selection.
                    WatchCameraActivity watchCameraActivity = (WatchCameraActivity) baseActivity;
                    List<Settings> list = watchCameraActivity.resources;
                    if (list != null && list.size() > 1) {
                        watchCameraActivity.currentResource = null;
                        watchCameraActivity.showCamSelect(false);
                    } else {
                        watchCameraActivity.showWatchFragment(watchCameraActivity.currentResource, false);
                    }
                } else if (baseActivity instanceof StartupV2Activity) {
                    // The startup screen asks before quitting.
                    baseActivity.showQuitDialog();
                }
            }
        };
        // Starts as the default action, which a replacement of backPressRunnable overrides.
        backPressRunnable = backPressAction;
        // The 10 is only an initial capacity; the list grows as needed.
        runningTasks = new ArrayList<>(10);
        retryCount = 0;
        busy = false;
        // One permit, so only one NetworkCheckTask holds it at a time.
        taskLock = new Semaphore(1);
    }

    /**
     * Clears a fixed set of 22 OneSignal tags, then resends each given pair except keys that end
     * in "SevenDays" or equal, ignoring case, one of six subscription-camera and storage names;
     * those therefore stay deleted. Each pair holds the key at index 0 and the value at index 1.
     */
    public static void sendUserTags(ArrayList<String[]> arrayList) {
        OneSignal.deleteTag("cryInSevenDays");
        OneSignal.deleteTag("coughInSevenDays");
        OneSignal.deleteTag("sleepInSevenDays");
        OneSignal.deleteTag("memoryInSevenDays");
        OneSignal.deleteTag("foundFaceSevenDays");
        OneSignal.deleteTag("labeledFaceSevenDays");
        OneSignal.deleteTag("guessedFaceSevenDays");
        OneSignal.deleteTag("wrongFaceSevenDays");
        OneSignal.deleteTag("smileSevenDays");
        OneSignal.deleteTag("personSevenDays");
        OneSignal.deleteTag("cryCountSevenDays");
        OneSignal.deleteTag("sleepCountSevenDays");
        OneSignal.deleteTag("memoryCountSevenDays");
        // These three are cleared but not filtered below, so they come back whenever the list
        // carries them.
        OneSignal.deleteTag("lastSubscriptionExpireTs");
        OneSignal.deleteTag("lastSubscriptionOngoing");
        OneSignal.deleteTag("lastSubscriptionType");
        OneSignal.deleteTag("inAppSubscriptionCams");
        OneSignal.deleteTag("invidyoSubscriptionCams");
        OneSignal.deleteTag("androidSubscriptionCams");
        OneSignal.deleteTag("appleSubscriptionCams");
        OneSignal.deleteTag("minPaidStorage");
        OneSignal.deleteTag("maxUnpaidStorage");
        for (String[] item : arrayList) {
            if (!item[0].endsWith("SevenDays") &&
                !item[0].equalsIgnoreCase("inAppSubscriptionCams") &&
                !item[0].equalsIgnoreCase("invidyoSubscriptionCams") &&
                !item[0].equalsIgnoreCase("androidSubscriptionCams") &&
                !item[0].equalsIgnoreCase("appleSubscriptionCams") &&
                !item[0].equalsIgnoreCase("minPaidStorage") &&
                !item[0].equalsIgnoreCase("maxUnpaidStorage")) {
                // Keys are cut to 24 characters and values to 36; a 30-character key, for example,
                // is sent as its first 24.
                OneSignal.sendTag(
                    item[0].substring(0, Math.min(24, item[0].length())),
                    item[1].substring(0, Math.min(36, item[1].length()))
                );
            }
        }
    }

    /**
     * Turns the pairs into KeyValue attributes for SubscriptionTracker and drops "SevenDays" keys.
     * Timestamp keys are bucketed into relative-day labels, missing subscription fields are filled
     * with "NaN", and subscription durations are derived. Any exception, such as a non-numeric
     * timestamp, abandons the whole call without sending anything.
     */
    public static void sendSubscriptionTags(ArrayList<String[]> arrayList) {
        try {
            ArrayList pairs = new ArrayList();
            Iterator it = arrayList.iterator();
            boolean hasPurchase = false;
            boolean hasPlatform = false;
            boolean hasExpire = false;
            boolean hasOngoing = false;
            boolean hasType = false;
            Long purchaseTs = null;
            Long expireTs = null;
            while (it.hasNext()) {
                // A raw iterator over the list; each element is a key/value String array.
                String[] keyValue = (String[]) it.next();
                if (!keyValue[0].endsWith("SevenDays")) {
                    // contains is used, not equals, so these flags also match longer keys that
                    // include the name.
                    if (keyValue[0].contains("lastxSubscriptionPurchaseTs")) {
                        // Kept as a number so the time between purchase and expiry can be measured
                        // later.
                        purchaseTs = Long.valueOf(Long.parseLong(keyValue[1]));
                        hasPurchase = true;
                    }
                    if (keyValue[0].contains("lastxSubscriptionPlatform")) {
                        hasPlatform = true;
                    }
                    if (keyValue[0].contains("lastxSubscriptionExpireTs")) {
                        expireTs = Long.valueOf(Long.parseLong(keyValue[1]));
                        hasExpire = true;
                    }
                    if (keyValue[0].contains("lastxSubscriptionOngoing")) {
                        hasOngoing = true;
                    }
                    if (keyValue[0].contains("lastxSubscriptionType")) {
                        hasType = true;
                    }
                    // Any key ending in "Ts" must carry epoch milliseconds, and its value is
                    // replaced by a bucket. Example: a purchase 45 days ago is sent as "31-60 days
                    // ago".
                    if (keyValue[0].endsWith("Ts")) {
                        pairs.add(new KeyValue(
                            keyValue[0].substring(0, Math.min(24, keyValue[0].length())),
                            formatRelativeDay(Long.valueOf(Long.parseLong(keyValue[1])).longValue())
                        ));
                    } else {
                        // The same 24/36 truncation as the push tags.
                        pairs.add(new KeyValue(
                            keyValue[0].substring(0, Math.min(24, keyValue[0].length())),
                            keyValue[1].substring(0, Math.min(36, keyValue[1].length()))
                        ));
                    }
                }
            }
            // With no usable pairs nothing is sent at all, not even the "NaN" fallbacks.
            if (pairs.size() > 0) {
                if (InvidyoApplication.userId != null) {
                    // The user id is added as a SpecialKeyValue when it is known.
                    pairs.add(new KeyValue.SpecialKeyValue(InvidyoApplication.userId));
                }
                // Fallback keys are written already cut to 24 characters, the form the truncation
                // above gives the full names: "lastxSubscriptionPurchaseTs" (27 characters)
                // becomes "lastxSubscriptionPurchas", so a present and a missing value share one
                // attribute key.
                if (!hasPurchase) {
                    pairs.add(new KeyValue("lastxSubscriptionPurchas", "NaN"));
                }
                if (!hasPlatform) {
                    pairs.add(new KeyValue("lastxSubscriptionPlatfor", "NaN"));
                }
                if (!hasExpire) {
                    pairs.add(new KeyValue("lastxSubscriptionExpireT", "NaN"));
                }
                if (!hasOngoing) {
                    pairs.add(new KeyValue("lastxSubscriptionOngoing", "NaN"));
                }
                if (!hasType) {
                    pairs.add(new KeyValue("lastxSubscriptionType", "NaN"));
                }
                // Exactly one duration gets a label and the other "NaN", except with no purchase,
                // where both are "NaN"; purchase plus expiry labels the expired duration, and
                // purchase without expiry measures the active one up to now.
                if (purchaseTs == null) {
                    pairs.add(new KeyValue("lastExpiredSubsDuration", "NaN"));
                    pairs.add(new KeyValue("activeSubsDuration", "NaN"));
                } else if (expireTs != null) {
                    // Example: a purchase 100 days before expiry gives "91-180 days".
                    pairs.add(new KeyValue("lastExpiredSubsDuration", formatDurationLabel(purchaseTs.longValue(), expireTs.longValue())));
                    pairs.add(new KeyValue("activeSubsDuration", "NaN"));
                } else {
                    pairs.add(new KeyValue("activeSubsDuration", formatDurationLabel(purchaseTs.longValue(), System.currentTimeMillis())));
                    pairs.add(new KeyValue("lastExpiredSubsDuration", "NaN"));
                }
                for (KeyValue pair : (ArrayList<KeyValue>) pairs) {
                    String key = pair.key;
                }
                // The whole list, fallbacks included, is handed over in one call.
                SubscriptionTracker.setAttributes(pairs);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps the flags to a code with fixed priority: hd gives 2, then autoRotate 3, then muted 4,
     * and otherwise 1. A null flag counts as false. Example: hd and muted both true give 2.
     */
    public static int getSpecialTypeCode(Settings settings) {
        if (settings.getHd() != null && settings.getHd().booleanValue()) {
            return 2;
        }
        if (settings.getAutoRotate() != null && settings.getAutoRotate().booleanValue()) {
            return 3;
        }
        if (settings.getMuted() != null && settings.getMuted().booleanValue()) {
            return 4;
        }
        return 1;
    }

    /**
     * Buckets a timestamp by whole calendar days from now in the local zone; past values get "...
     * days ago" bands and future ones "in ..." bands.
     */
    public static String formatRelativeDay(long timestampMillis) {
        String relativeDayHtml;
        DateTime now = DateTime.now();
        DateTime otherDate = new DateTime(timestampMillis);

        // The count goes from now to the given time, so past timestamps give negative values.
        int daysBetween = Days.daysBetween(now.toLocalDateTime(), otherDate.toLocalDateTime()).getDays();
        // Any time on the same local day, earlier or later, yields "Today".
        if (daysBetween == 0) {
            relativeDayHtml = "Today";
        } else if (daysBetween < -720) {
            relativeDayHtml = ">720 days ago";
        } else if (daysBetween < -360) {
            relativeDayHtml = "361-720 days ago";
        } else if (daysBetween < -180) {
            relativeDayHtml = "181-360 days ago";
        } else if (daysBetween < -90) {
            relativeDayHtml = "91-180 days ago";
        } else if (daysBetween < -60) {
            relativeDayHtml = "61-90 days ago";
        } else if (daysBetween < -30) {
            relativeDayHtml = "31-60 days ago";
        } else if (daysBetween < 0) {
            relativeDayHtml = "0-30 days ago";
        } else {
            // Example: 45 days ahead gives "in >30 days", 10 days ahead "in 0-30 days".
            relativeDayHtml = daysBetween > 30 ? "in >30 days" : (daysBetween > 0 ? "in 0-30 days" : "NaN");
        }
        return relativeDayHtml;
    }

    /**
     * Buckets the span from start to end into day bands, like formatRelativeDay without the "ago".
     */
    public static String formatDurationLabel(long startMillis, long endMillis) {
        String durationLabel;
        DateTime end = new DateTime(endMillis);
        DateTime start = new DateTime(startMillis);

        // Counted from the end towards the start, so a positive duration gives a negative day count
        int days = Days.daysBetween(end.toLocalDateTime(), start.toLocalDateTime()).getDays();
        // Example: a start 40 days before the end gives days = -40, which lands in "31-60 days".
        if (days != 0) {
            if (days < -720) {
                durationLabel = ">720 days";
            } else if (days < -360) {
                durationLabel = "361-720 days";
            } else if (days < -180) {
                durationLabel = "181-360 days";
            } else if (days < -90) {
                durationLabel = "91-180 days";
            } else if (days < -60) {
                durationLabel = "61-90 days";
            } else if (days < -30) {
                durationLabel = "31-60 days";
            } else if (days < 0) {
                durationLabel = "0-30 days";
            } else {
                // A start after the end gives a positive count and lands here.
                durationLabel = "Nan";
            }
        } else {
            // Start and end fall on the same local day.
            durationLabel = "0 days";
        }
        return durationLabel;
    }

    /**
     * Synchronizes on the list like addTask; a task not in the list is left as is, and any
     * exception is swallowed.
     */
    public final void removeTask(AsyncTask<String, Void, String> task) {
        try {
            synchronized (runningTasks) {
                runningTasks.remove(task);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * getRealMetrics measures the full display in pixels, system bars included.
     */
    public final int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * The same full-display measurement, for the width.
     */
    public final int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    @Override
    public void onBackPressed() {
        // While the server error screen is shown, back offers to quit instead of navigating.
        if ("server_error".equals(currentFragmentTag)) {
            showQuitDialog();
        } else {
            // runOnUiThread runs the action at once when the call is already on the UI thread.
            runOnUiThread(backPressRunnable);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Subclasses that call this first get analytics, the CLOSE_ALL receiver and sessionHelper
        // ready before their own setup.
        super.onCreate(bundle);
        this.analytics = FirebaseAnalytics.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // LogoutTask broadcasts this action so every running BaseActivity finishes, not only the
        // one that logged out.
        intentFilter.addAction("CLOSE_ALL");
        closeReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                BaseActivity.this.finish();
            }
        };
        // Unregistered in onDestroy, where the null check covers an activity destroyed before this
        // point.
        registerReceiver(closeReceiver, intentFilter);
        sessionHelper = new PicassoImageLoader(this);
        // A blank or missing username leaves the Zendesk identity unset; when it is set, the
        // username serves as both the name and the email identifier.
        if (InvidyoApplication.getUsername() != null && !InvidyoApplication.getUsername().trim().equals("") && Zendesk.INSTANCE.isInitialized()) {
            Zendesk.INSTANCE.setIdentity(new AnonymousIdentity.Builder().withNameIdentifier(InvidyoApplication.getUsername()).withEmailIdentifier(InvidyoApplication.getUsername()).build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the stored night mode preference on every resume, 1 when unset, so a change made
        // elsewhere takes effect when a screen comes back.
        AppCompatDelegate.setDefaultNightMode(PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance).getInt("darkModePreference", 1));
        try {
            // Failures of the player refresh and of app initialisation are ignored, so resume
            // always reaches the network check.
            VideoPlayer.refresh();
        } catch (Exception ignored) {
        }
        try {
            // Initialises the application lazily if that has not happened yet.
            if (!InvidyoApplication.initialized) {
                ((InvidyoApplication) getApplication()).initialize();
            }
        } catch (Exception ignored) {
        }
        // Registered before it starts, so onStop can cancel it even if it has not finished.
        NetworkCheckTask task = new NetworkCheckTask();
        addTask(task);
        // Runs on the shared thread pool, so it can overlap the identity task below.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        // On the startup screen with no stored username, the identity sync is skipped.
        if ((this instanceof StartupV2Activity) && (InvidyoApplication.getUsername() == null || InvidyoApplication.getUsername().trim().equals(""))) {
            return;
        }
        UserIdentityTask identityTask = new UserIdentityTask();
        addTask(identityTask);
        identityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every tracked task with interruption when the activity stops; cancelled tasks
        // stay in the list, and a cancelled NetworkCheckTask gets onCancelled instead of
        // onPostExecute, which frees its lock permit.
        synchronized (runningTasks) {
            ArrayList<AsyncTask<String, Void, String>> list = runningTasks;
            Iterator<AsyncTask<String, Void, String>> it = list.iterator();
            while (it.hasNext()) {
                AsyncTask<String, Void, String> task = it.next();
                if (task != null) {
                    try {
                        task.cancel(true);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Hook called by NetworkCheckTask from its background thread when the server status is null or
     * "none"; overrides must not touch views directly.
     */
    public void onNetworkUnavailable() {
    }

    /**
     * A non-cancelable dialog: Quit finishes this activity and the ones below it in the task that
     * share its affinity, and Cancel just dismisses it.
     */
    public final void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.are_you_sure_quit);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                BaseActivity.this.finishAffinity();
            }
        });
        // EmptyClickListener does nothing; the dialog dismisses itself on the button press.
        builder.setNegativeButton(R.string.cancel_s, new EmptyClickListener());
        builder.show();
    }

    /**
     * Starts a RegistrationHost task with the force flag, tracked like the other tasks so onStop
     * cancels it.
     */
    public final void refreshSubscription(boolean force) {
        RegistrationHost task = new RegistrationHost(this, force);
        addTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * The Firebase counterpart of sendUserTags: the same 22 keys are cleared by setting them to
     * null, then the other pairs are set, cut to 24 and 36 characters, which are Firebase's length
     * limits for user property names and values.
     */
    public final void sendAnalyticsTags(ArrayList<String[]> arrayList) {
        this.analytics.setUserProperty("cryInSevenDays", null);
        this.analytics.setUserProperty("coughInSevenDays", null);
        this.analytics.setUserProperty("sleepInSevenDays", null);
        this.analytics.setUserProperty("memoryInSevenDays", null);
        this.analytics.setUserProperty("foundFaceSevenDays", null);
        this.analytics.setUserProperty("labeledFaceSevenDays", null);
        this.analytics.setUserProperty("guessedFaceSevenDays", null);
        this.analytics.setUserProperty("wrongFaceSevenDays", null);
        this.analytics.setUserProperty("smileSevenDays", null);
        this.analytics.setUserProperty("personSevenDays", null);
        this.analytics.setUserProperty("cryCountSevenDays", null);
        this.analytics.setUserProperty("sleepCountSevenDays", null);
        this.analytics.setUserProperty("memoryCountSevenDays", null);
        this.analytics.setUserProperty("lastSubscriptionExpireTs", null);
        this.analytics.setUserProperty("lastSubscriptionOngoing", null);
        this.analytics.setUserProperty("lastSubscriptionType", null);
        this.analytics.setUserProperty("inAppSubscriptionCams", null);
        this.analytics.setUserProperty("invidyoSubscriptionCams", null);
        this.analytics.setUserProperty("androidSubscriptionCams", null);
        this.analytics.setUserProperty("appleSubscriptionCams", null);
        this.analytics.setUserProperty("minPaidStorage", null);
        this.analytics.setUserProperty("maxUnpaidStorage", null);
        // The same filter as sendUserTags, so the six subscription and storage properties and
        // every "SevenDays" one stay cleared.
        for (String[] item : arrayList) {
            if (!item[0].endsWith("SevenDays") &&
                !item[0].equalsIgnoreCase("inAppSubscriptionCams") &&
                !item[0].equalsIgnoreCase("invidyoSubscriptionCams") &&
                !item[0].equalsIgnoreCase("androidSubscriptionCams") &&
                !item[0].equalsIgnoreCase("appleSubscriptionCams") &&
                !item[0].equalsIgnoreCase("minPaidStorage") &&
                !item[0].equalsIgnoreCase("maxUnpaidStorage")) {
                FirebaseAnalytics firebaseAnalytics = this.analytics;
                String key = item[0].substring(0, Math.min(24, item[0].length()));
                firebaseAnalytics.setUserProperty(key, item[1].substring(0, Math.min(36, item[1].length())));
            }
        }
    }

    /**
     * Logs one event to Firebase and to Segment, each with the same camera context taken from the
     * current resource when this is a WatchCameraActivity that has one.
     */
    public final void trackEvent(String eventName, HashMap params) {
        boolean isWatchActivity = this instanceof WatchCameraActivity;
        String segmentCameraModel = null;
        Settings resource;
        String cameraModel;
        String language;
        String theme;
        String specialType;
        // Context comes only from a WatchCameraActivity with a current resource; elsewhere all
        // four values are null.
        if (isWatchActivity && (resource = ((WatchCameraActivity) this).currentResource) != null) {
            cameraModel = resource.model;
            language = resource.language2;
            theme = resource.theme;
            specialType = MathUtils.toName(getSpecialTypeCode(resource));
        } else {
            specialType = null;
            cameraModel = null;
            language = null;
            theme = null;
        }
        // A bare event is logged when model, language and params are all null; theme and special
        // type alone do not lead to a bundle.
        if (cameraModel == null && language == null && params == null) {
            this.analytics.logEvent(eventName, null);
        } else {
            Bundle bundle = new Bundle();
            if (cameraModel != null) {
                bundle.putString("cameraModel", cameraModel);
            }
            // The "subscription" value prefers theme and falls back to language2.
            if (theme != null) {
                bundle.putString("subscription", theme);
            } else if (language != null) {
                bundle.putString("subscription", language);
            }
            if (specialType != null) {
                bundle.putString("subsSpecialType", specialType);
            }
            // The Firebase bundle keeps only Integer, Long and String values; other param types
            // are left out here but still go to Segment below.
            if (params != null) {
                for (String key : (Set<String>) params.keySet()) {
                    Object value = params.get(key);
                    if (value instanceof Integer) {
                        bundle.putInt(key, ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        bundle.putLong(key, ((Long) value).longValue());
                    } else if (value instanceof String) {
                        bundle.putString(key, (String) value);
                    }
                }
            }
            this.analytics.logEvent(eventName, bundle);
        }
        // The context is read again for Segment; segmentCameraModel keeps its initial null when no
        // resource is present.
        Settings segmentResource;
        String segmentLanguage;
        String segmentTheme;
        String segmentSpecialType;
        if (isWatchActivity && (segmentResource = ((WatchCameraActivity) this).currentResource) != null) {
            segmentCameraModel = segmentResource.model;
            segmentLanguage = segmentResource.language2;
            segmentTheme = segmentResource.theme;
            segmentSpecialType = MathUtils.toName(getSpecialTypeCode(segmentResource));
        } else {
            segmentSpecialType = null;
            segmentLanguage = null;
            segmentTheme = null;
        }
        // The same bare-event rule as for Firebase.
        if (segmentCameraModel == null && segmentLanguage == null && params == null) {
            Analytics.with(this).track(eventName);
            return;
        }
        Properties properties = new Properties();
        if (segmentCameraModel != null) {
            properties.put("cameraModel", segmentCameraModel);
        }
        if (segmentTheme != null) {
            properties.put("subscription", segmentTheme);
        } else if (segmentLanguage != null) {
            properties.put("subscription", segmentLanguage);
        }
        if (segmentSpecialType != null) {
            properties.put("subsSpecialType", segmentSpecialType);
        }
        if (params != null) {
            for (String key : (Set<String>) params.keySet()) {
                // Segment receives every param value unchanged, whatever its type.
                properties.put(key, params.get(key));
            }
        }
        Analytics.with(this).track(eventName, properties);
        properties.toString();
    }

    /**
     * Shows the server error fragment in R.id.content unless one is already first in the fragment
     * list, so repeated failures do not add it again.
     */
    public final void showServerError(int errorType) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.getFragments().size() == 0 || !(supportFragmentManager.getFragments().get(0) instanceof ServerErrorFragment)) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            ServerErrorFragment serverErrorFragment = new ServerErrorFragment();
            serverErrorFragment.errorType = errorType;
            BaseFragment.pendingAnimation = 2;
            transaction.replace(R.id.content, serverErrorFragment, "server_error");
            this.currentFragmentTag = "server_error";
            // commitAllowingStateLoss lets this run after the activity state was saved, such as
            // when a network check finishes in the background; the transaction may then be lost on
            // restore.
            transaction.commitAllowingStateLoss();
        }
        // The startup screen also shows its logo, even when the error fragment was already
        // present.
        if (this instanceof StartupV2Activity) {
            ((StartupV2Activity) this).showLogo();
        }
    }

    /**
     * Tasks added here are cancelled by onStop and removed by removeTask; adding the same task
     * twice keeps two entries, and removeTask takes out only one.
     */
    public final void addTask(BaseAsyncTask task) {
        synchronized (runningTasks) {
            runningTasks.add(task);
        }
    }

    /**
     * Logs the user out on a background thread and, on success, wipes stored login and setup
     * state, then restarts the app.
     */
    public final class LogoutTask extends BaseAsyncTask {
        public boolean forceLogout;

        public LogoutTask(boolean force) {
            // forceLogout true skips the server call and treats the logout as done.
            forceLogout = false;
            forceLogout = force;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            String result;
            try {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);
                // The synced registration id goes with the logout request, empty when none is
                // stored.
                String syncedRegistrationId = defaultSharedPreferences.getString("registration_id_synced", "");
                boolean loggedOut;
                if (!this.forceLogout) {
                    loggedOut = InvidyoApi.logout(syncedRegistrationId, BaseActivity.this);
                } else {
                    loggedOut = true;
                }
                // The boolean becomes "true" or "false", which onPostExecute compares as a string.
                result = String.valueOf(loggedOut);
                // Registration ids are removed, Segment is reset, the last traits sync time is
                // cleared so a later UserIdentityTask syncs without waiting out its interval, and
                // the OneSignal external id is removed.
                if (loggedOut) {
                    SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                    edit.remove("registration_id");
                    edit.remove("registration_id_synced");
                    // commit writes synchronously, which is acceptable on this background thread.
                    edit.commit();
                    Analytics.with(InvidyoApplication.instance).reset();
                    InvidyoApplication.lastTraitsSync = null;
                    OneSignal.removeExternalUserId();
                }
            } catch (Exception e) {
                // Any failure, including one from the API call, yields "networkfailure", which
                // onPostExecute ignores.
                result = "networkfailure";
            }
            return result;
        }

        @Override
        public final void onPostExecute(Object resultObject) {
            // Only "true" does anything; "false" or "networkfailure" leave the user logged in and
            // the task in runningTasks.
            String result = (String) resultObject;
            super.onPostExecute(result);
            if (result.equals("true")) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this.getApplicationContext());
                // The ids removed in doInBackground are stored again as empty strings, and the
                // in-memory copies on the application are cleared to match.
                defaultSharedPreferences.edit().putString("registration_id", "").apply();
                defaultSharedPreferences.edit().putString("registration_id_synced", "").apply();
                defaultSharedPreferences.edit().putString("deviceMode", "").apply();
                InvidyoApplication.setRegistrationId("");
                InvidyoApplication.setSyncedRegistrationId("");
                InvidyoApplication.setDeviceMode("");
                InvidyoApplication.setAccount(null);
                InvidyoApplication.userId = "";
                InvidyoApplication.userToken = "";
                // cachedItems is shared, so it is cleared under its own lock.
                synchronized (InvidyoApplication.cachedItems) {
                    InvidyoApplication.cachedItems.clear();
                }
                ((NotificationManager) BaseActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                // Stored setup progress and credentials are removed so the next user starts fresh.
                defaultSharedPreferences.edit().remove("previousSetupFinished").apply();
                defaultSharedPreferences.edit().remove("setupCameraName").apply();
                defaultSharedPreferences.edit().remove("setupPassword").apply();
                defaultSharedPreferences.edit().remove("setupKey").apply();
                defaultSharedPreferences.edit().remove("ssid").apply();
                defaultSharedPreferences.edit().remove("timezone").apply();
                defaultSharedPreferences.edit().remove("setupExpire").apply();
                defaultSharedPreferences.edit().remove("currentSetupState").apply();
                // Read before its preference is removed below; it picks the social sign-out.
                String socialPlatform = InvidyoApplication.getLoginType();
                defaultSharedPreferences.edit().remove("invidyoUsername").apply();
                defaultSharedPreferences.edit().remove("invidyoPassword").apply();
                defaultSharedPreferences.edit().remove("socialPlatform").apply();
                defaultSharedPreferences.edit().remove("socialAccessToken").apply();
                // Signs out of the social provider the user logged in with.
                if (socialPlatform.equals("google")) {
                    GoogleApiConnection googleApiConnection = new GoogleApiConnection();
                    BaseActivity baseActivity = BaseActivity.this;
                    // Builds a Google API client with the default sign-in options and email scope,
                    // with the GoogleApiConnection as both connection callback and failure
                    // listener, keeps it on that object and connects.
                    GoogleSignInOptions signOutOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(baseActivity);
                    builder.addConnectionCallbacks(googleApiConnection);
                    builder.addOnConnectionFailedListener(googleApiConnection);
                    builder.addApi(Auth.GOOGLE_SIGN_IN_API, signOutOptions);
                    builder.addScope(new Scope("email"));
                    googleApiConnection.client = builder.build();
                    googleApiConnection.client.connect();
                } else if (socialPlatform.equals("facebook")) {
                    LoginManager.getInstance().logOut();
                }
                // SubscriptionTracker state is cleared, and device mode and account are reset a
                // second time just before the relaunch.
                SubscriptionTracker.clear();
                InvidyoApplication.setDeviceMode("");
                InvidyoApplication.setAccount(null);
                // The launch intent of this package; with CLEAR_TOP the task is cleared back to
                // the launch activity.
                Intent launchIntentForPackage = BaseActivity.this.getBaseContext().getPackageManager().getLaunchIntentForPackage(BaseActivity.this.getBaseContext().getPackageName());
                // Activities above the launch activity in the task are cleared.
                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BaseActivity.this.startActivity(launchIntentForPackage);
                // This activity finishes after starting the launch activity.
                BaseActivity.this.finish();
                // Other BaseActivity instances finish through their CLOSE_ALL receivers.
                Intent intent = new Intent("CLOSE_ALL");
                BaseActivity baseActivity2 = BaseActivity.this;
                baseActivity2.sendBroadcast(intent);
                // The task removes itself from the list last.
                baseActivity2.removeTask(this);
            }
        }
    }

    /**
     * Checks connectivity and server status in the background, then decides in onPostExecute
     * whether to retry, ask for an update or show the server error screen.
     */
    public final class NetworkCheckTask extends BaseAsyncTask {

        public final BaseActivity activity = BaseActivity.this;
        /**
         * Whether this task obtained the taskLock permit, so that it releases only what it took.
         */
        public boolean taskAcquired = false;

        @Override
        public final Object doInBackground(Object[] params) {
            BaseActivity activity = BaseActivity.this;
            String status;
            try {
                // Waits at most 3 seconds for the permit and continues either way; without it,
                // nothing is released later.
                if (taskLock.tryAcquire(3L, TimeUnit.SECONDS)) {
                    taskAcquired = true;
                }
                // getActiveNetworkInfo returns null when there is no network.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) InvidyoApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // No connected network short-circuits to "noInternet" without contacting the
                // server.
                status = (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) ? "noInternet" : ServerStatusThread.checkServerStatus(activity);
                // Both null and "none" call onNetworkUnavailable, but only "none" resets
                // retryCount.
                if (status == null || "none".equals(status)) {
                    if (status != null) {
                        activity.retryCount = 0;
                    }
                    // This call runs on the background thread.
                    activity.onNetworkUnavailable();
                }
            } catch (Exception e) {
                // Any exception, including an interrupted wait for the lock, becomes
                // "networkfailure", which onPostExecute treats as a failed check.
                status = "networkfailure";
            }
            return status;
        }

        @Override
        public final void onCancelled() {
            super.onCancelled();
            // A cancelled task never reaches onPostExecute, so its permit is released here.
            if (this.taskAcquired) {
                taskLock.release();
            }
        }

        @Override
        public final void onPostExecute(Object result) {
            String status = (String) result;
            super.onPostExecute(status);
            BaseActivity activity = BaseActivity.this;
            try {
                if (status != null) {
                    "none".equals(status);
                }
                super.onPostExecute(status);
                // A "mandatory" status shows a non-cancelable dialog whose only button leads to
                // the store, and clears the retry count.
                if (status != null && status.equals("mandatory")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.update_message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.go_to_store, new OpenMarketListener(this));
                    builder.show();
                    activity.retryCount = 0;
                } else if (status == null || status.equals("networkfailure") || status.equals("noInternet") || status.equals("maintenance")) {
                    // The failure statuses are null, "networkfailure", "noInternet" and
                    // "maintenance"; any other status, such as "none", neither retries nor shows
                    // an error.
                    int retries = activity.retryCount;
                    // Four checks fail before the error shows: retryCount rises from 0 to 3 over
                    // three retries, and the fourth failure sees 3 and shows the screen.
                    // retryCount is not reset there.
                    if (retries >= 3) {
                        // 1 = maintenance, 2 = no internet, 3 = any other failure
                        int errorType = 1;
                        if (status != null) {
                            if (status.equals("noInternet")) {
                                errorType = 2;
                            } else if (!status.equals("maintenance")) {
                                errorType = 3;
                            }
                        } else {
                            errorType = 3;
                        }
                        activity.showServerError(errorType);
                    } else {
                        activity.retryCount = retries + 1;
                        // A new task object is needed because an AsyncTask runs only once; it is
                        // tracked like the first. Its tryAcquire may wait briefly, since this
                        // task's permit is released only in the finally block below.
                        NetworkCheckTask task = activity.new NetworkCheckTask();
                        activity.addTask(task);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                }
                // The finished task leaves the list before the lock is released.
                activity.removeTask(this);
            } catch (Exception ignored) {
            } finally {
                // Released on every path out of onPostExecute, including an exception.
                if (this.taskAcquired) {
                    taskLock.release();
                }
            }
        }
    }

    /**
     * Refreshes account data from the server when it is due, then links the push identity to the
     * user.
     */
    public final class UserIdentityTask extends BaseAsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            try {
                // Without a username no sync happens, but the OneSignal step below still runs.
                if (InvidyoApplication.getUsername() != null && !InvidyoApplication.getUsername().equals("")) {
                    Long lastSync = InvidyoApplication.lastTraitsSync;
                    // Syncs when never synced or when the last sync is older than 10800000 ms,
                    // three hours. Example: a sync 4 hours ago leads to a new one, a sync 2 hours
                    // ago does not.
                    if (lastSync == null || lastSync.longValue() < System.currentTimeMillis() - 10800000L) {
                        InvidyoApi.syncDomainInformation(BaseActivity.this);
                    } else {
                        InvidyoApplication.getUsername();
                    }
                } else {
                    InvidyoApplication.getUsername();
                }
                String userId = InvidyoApplication.userId;
                String externalUserId;
                // An empty or missing user id leaves OneSignal untouched.
                if (userId != null && userId.length() > 0) {
                    externalUserId = InvidyoApplication.userId;
                } else {
                    externalUserId = null;
                }
                if (externalUserId != null && !"".equals(externalUserId.trim())) {
                    OneSignal.setExternalUserId(externalUserId);
                    // The username is also sent as the OneSignal email, but only when it contains
                    // "@".
                    if (InvidyoApplication.getUsername() != null && InvidyoApplication.getUsername().contains("@")) {
                        OneSignal.setEmail(InvidyoApplication.getUsername());
                    }
                }
            } catch (Exception ignored) {
            }
            // The result is always null; the task reports nothing back.
            return null;
        }
    }
}
