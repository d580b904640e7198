/*
 * Base activity that restores or sets up a signed-in session with the backend and routes the user
 * onward. When onNetworkUnavailable is called it runs VerifySessionTask, which checks the stored
 * credentials, retries connection failures, and otherwise falls back to a password login, a Google
 * sign-in or a Facebook login, chosen by the stored login type. Google sign-in runs from
 * startGoogleSignIn through onActivityResult to GoogleAccountTokenTask and GoogleTokenTask.
 * Facebook login runs from the LoginManager callback to FacebookTokenTask. When the social login
 * replies failure, a sign-up task runs, and from the token tasks onward every path ends in
 * handleSignInResult. Credentials and tokens are shared through static InvidyoApplication state,
 * and the class also opens and closes an animated top menu.
 */
package app.auth;

import android.accounts.Account;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import animation.AnimatorBuilder;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import zendesk.support.Support;

public abstract class SignInActivity extends tr.com.obbetec.invidyo.activity.BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built by startGoogleSignIn only while null and then reused. onStop, restartApp and
     * onConnectionFailed disconnect it, and an OK result for request 0 reconnects it.
     */
    public GoogleApiClient googleApiClient;

    /**
     * Set while a connection-failure resolution is showing, so onConnectionFailed launches at most
     * one at a time. It is cleared by an OK result for request 0, or when the resolution cannot be
     * sent.
     */
    public boolean signInInProgress;

    /**
     * Created in onCreate. onActivityResult forwards every result to it before handling request
     * codes itself.
     */
    public CallbackManager callbackManager;
    public LoginManager loginManager;

    /**
     * onNetworkUnavailable starts a new check only when this is null or FINISHED. A newTry retry
     * replaces it with a fresh task.
     */
    public VerifySessionTask verifyTask = null;

    /**
     * Read permissions that startFacebookLogin passes to LoginManager.
     */
    public final ArrayList<String> permissions = new ArrayList<>(Arrays.asList("public_profile", "email"));

    /**
     * Holds the Google account email from the sign-in result, not an OAuth token. It is static so
     * handleSignInResult can store it as the username.
     */
    public static String googleToken;

    /**
     * Filled from the launching intent's extras in onCreate. Both stay empty when there are no
     * extras, and become null when extras exist but lack the key.
     */
    public String notificationStreamId = "";
    public String notificationType = "";

    /**
     * Read from the wakePanel extra, and false when it is absent.
     */
    public boolean wakePanel = false;

    /**
     * Set true once the open animation starts. hideMenu sets it false as soon as the close
     * animation starts, not when it ends.
     */
    public boolean menuOpen = false;

    /**
     * Any non-null reply other than failure, unverified and notObtained counts as success. In that
     * case googleToken becomes the username, signInType becomes the login type, and the password
     * is cleared. Example: ret "success" with type "facebook" stores googleToken as the username
     * and "facebook" as the login type. Every other reply, null included, calls restartApp, and
     * notObtained shows a toast first.
     */
    public static void handleSignInResult(String ret, String signInType, SignInActivity activity) {
        if (ret != null && !ret.equals("failure") && !ret.equals("unverified") && !ret.equals("notObtained")) {
            InvidyoApplication.setUsername(googleToken);
            InvidyoApplication.setLoginType(signInType);
            InvidyoApplication.setPassword("");
            
            // These sleeps block the calling thread: 500 ms here plus up to six 500 ms polls, so
            // 3.5 s at most. The polls stop early once googleToken is non-null or the thread is
            // interrupted.
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            
            // Poll up to six more times while the account name is still missing
            int attempts = 0;
            while (googleToken == null && attempts < 6) {
                attempts++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
            }

            // This is an exact class match, so a subclass of StartupV2Activity does not qualify.
            // Other activities only store the credentials and stay where they are.
            if (activity.getClass() == StartupV2Activity.class) {
                Thread thrd = new Thread(new LaunchRouteTask(activity));
                thrd.start();
            }
        } else {
            if (ret != null && ret.equals("unverified")) {
                activity.restartApp();
            } else if (ret != null && ret.equals("notObtained")) {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.emailNotObtained), Toast.LENGTH_LONG).show();
                activity.restartApp();
            } else {
                activity.restartApp();
            }
        }
    }

    /**
     * Does nothing if loginManager is null. LoginManager throws FacebookException if any requested
     * permission is a publish permission, and again if FacebookActivity cannot be resolved or
     * started. The result comes back to onActivityResult under request code 64206.
     */
    public final void startFacebookLogin() {
        LoginManager controller = loginManager;
        if (controller != null) {
            controller.logInWithReadPermissions(this, this.permissions);
        }
    }

    /**
     * Not final, so a subclass can supply the step that VerifySessionTask posts for refresh and
     * unrecognised results. This default returns a new RefreshRunnable on each call.
     */
    public Runnable createRefreshRunnable() {
        return new RefreshRunnable();
    }

    /**
     * Logs out locally and relaunches. It blanks the username, password, token, login type and
     * both session fields, disconnects a connected Google client, and starts the package's launch
     * activity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public final void restartApp() {
        InvidyoApplication.setUsername("");
        InvidyoApplication.setPassword("");
        InvidyoApplication.setToken(null);
        InvidyoApplication.setLoginType("");
        InvidyoApplication.sessionInfo = "";
        InvidyoApplication.sessionDetails = "";
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        Context context = getBaseContext();
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }

    /**
     * busy stays true while sign-in runs. Every failure path in onActivityResult and the token
     * task clears it again.
     */
    public final void startGoogleSignIn() {
        this.busy = true;
        // The default options with the email scope added.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // The client is built once and reused by later calls. This activity receives connection
        // failures through onConnectionFailed.
        if (googleApiClient == null) {
            GoogleApiClient.Builder api_client_builder = new GoogleApiClient.Builder(this);

            // Auto-managed clients connect and disconnect with this activity's lifecycle. Client
            // id 0 can be auto-managed only once per activity, which is why the client is built
            // only while the field is null.
            api_client_builder.enableAutoManage(this, 0, this);

            api_client_builder.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions);

            Scope scope1 = new Scope("email");
            api_client_builder.addScope(scope1);

            this.googleApiClient = api_client_builder.build();
        }

        GoogleApiClient client = this.googleApiClient;
        // The result arrives in the requestCode 0 branch of onActivityResult. That branch also
        // receives the connection-resolution and recoverable-auth intents, which are sent under
        // the same code.
        this.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), 0);
    }

    /**
     * Either button may be absent from the current layout, and is then skipped without error.
     */
    public final void setupMenuListeners() {
        ImageButton menuButton = findViewById(R.id.menu_button);
        if (menuButton != null) {
            // Each open re-attaches the listener of every menu entry, shows the overlay and plays
            // the open animation.
            menuButton.setOnClickListener(view -> {
                SignInActivity.this.trackEvent("OpenMainMenuClick", null);
                SignInActivity.this.findViewById(R.id.menu_overlay).setVisibility(View.VISIBLE);
                SignInActivity.this.findViewById(R.id.menu_overlay).setOnTouchListener(new TouchBlocker());
                SignInActivity.this.findViewById(R.id.top_menu_wrapper)
                        .findViewById(R.id.add_cam_button_wrapper)
                        .setOnClickListener(new AddCameraClickListener(SignInActivity.this));

                SignInActivity.this.findViewById(R.id.top_menu_wrapper)
                        .findViewById(R.id.support_button_wrapper)
                        .setOnClickListener(new SupportClickListener(SignInActivity.this));
                
                // Both alert dots are visible only when BaseActivity.sessionStarted is true. Any
                // exception here, such as a missing view, is ignored so the menu still opens.
                try {
                    int supportNotify = BaseActivity.sessionStarted ?  View.VISIBLE : View.GONE;
                    SignInActivity.this.findViewById(R.id.top_menu_wrapper).findViewById(R.id.support_button_alert).setVisibility(supportNotify);                

                    SignInActivity.this.findViewById(R.id.menu_button_alert).setVisibility(supportNotify);                
                } catch (Exception ignored) { }

                SignInActivity.this.findViewById(R.id.top_menu_wrapper)
                        .findViewById(R.id.subscription_button_wrapper)
                        .setOnClickListener(new SubscriptionClickListener(SignInActivity.this));

                SignInActivity.this.findViewById(R.id.top_menu_wrapper)
                        .findViewById(R.id.account_button_wrapper)
                        .setOnClickListener(new AccountClickListener(SignInActivity.this));

                SignInActivity.this.findViewById(R.id.top_menu_wrapper)
                        .findViewById(R.id.watch_button_wrapper)
                        .setOnClickListener(new WatchCameraClickListener(SignInActivity.this));
                
                SignInActivity.this.findViewById(R.id.top_menu_wrapper)
                        .findViewById(R.id.baby_info_button_wrapper)
                        .setOnClickListener(new BabyInfoClickListener(SignInActivity.this));

                // The three animations play together for 300 ms with deceleration. The top menu
                // grows to R.dimen.menu_height, the close button fades to alpha 1, and the overlay
                // fades to alpha 0.7.
                View toMenuWrapper = SignInActivity.this.findViewById(R.id.top_menu_wrapper);
                AnimatorBuilder topMenuBuilder = new AnimatorBuilder(toMenuWrapper);
                topMenuBuilder.withLayer = true;
                topMenuBuilder.animateHeight(getResources().getDimensionPixelSize(R.dimen.menu_height));
                topMenuBuilder.setDuration(300L);
                topMenuBuilder.interpolator = new DecelerateInterpolator();
                ObjectAnimator topMenuAnimation = topMenuBuilder.build();

                View closeMenuWrapper = SignInActivity.this.findViewById(R.id.close_menu_button_wrapper);
                AnimatorBuilder closeMenuBuilder = new AnimatorBuilder(closeMenuWrapper);
                closeMenuBuilder.withLayer = true;
                closeMenuBuilder.animate(View.ALPHA, 1f);
                closeMenuBuilder.setDuration(300L);
                closeMenuBuilder.interpolator = new DecelerateInterpolator();
                ObjectAnimator closeMenuWrapperAnimation = closeMenuBuilder.build();

                View menuOverlay = SignInActivity.this.findViewById(R.id.menu_overlay);
                AnimatorBuilder overlayBuilder = new AnimatorBuilder(menuOverlay);
                overlayBuilder.withLayer = true;
                overlayBuilder.animate(View.ALPHA, 0.7f);
                overlayBuilder.setDuration(300L);
                overlayBuilder.interpolator = new DecelerateInterpolator();
                ObjectAnimator overlay = overlayBuilder.build();
              
                // Made visible before the fade-in starts. hideMenu sets it to GONE again when its
                // overlay animation ends.
                SignInActivity.this.findViewById(R.id.close_menu_button_wrapper).setVisibility(View.VISIBLE);
        
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(topMenuAnimation, closeMenuWrapperAnimation, overlay);
                animatorSet.start();
                
                menuOpen = true;
            });
        }

        ImageView closeMenuButton = findViewById(R.id.close_menu_button);
        if (closeMenuButton != null) {
            // Closing goes through hideMenu, which plays the reverse animations.
            closeMenuButton.setOnClickListener(view -> {
                SignInActivity.this.trackEvent("MainMenuCloseButtonClick", null);
                SignInActivity.this.hideMenu();
            });
        }
    }

    @Override
    public final void onNetworkUnavailable() {
        // While a check is PENDING or RUNNING, this call does nothing. addTask is called before
        // execution, matching the removeTask that each task calls when it ends.
        if (verifyTask == null || verifyTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            verifyTask = new VerifySessionTask();
            addTask(verifyTask);
            verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override 
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // Acts only when no resolution is already showing and the failure carries one; other
        // failures are ignored. The resolution's result returns under request code 0.
        if (!this.signInInProgress && connectionResult.hasResolution()) {
            try {
                this.signInInProgress = true;
                this.startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0);
                if (this.googleApiClient.isConnected()) {
                    this.googleApiClient.disconnect();
                }
            } catch (IntentSender.SendIntentException e) {
                // If the resolution cannot be launched, the flag is cleared so a later failure can
                // try again, and the client reconnects.
                InvidyoApplication.logException(e);
                this.signInInProgress = false;
                this.googleApiClient.connect();
            }
        }
    }

    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The callbacks registered on this instance come first, then the static ones.
        CallbackManager callbackManager = this.callbackManager;
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }

        Objects.toString(intent);
        // Request 0 covers Google sign-in, connection resolution and recoverable-auth results. On
        // RESULT_OK the flag is cleared and a client that is not connected is told to connect
        // before the sign-in result is read.
        if (requestCode == 0) {
            // -1 is Activity.RESULT_OK. Any other result for the Google request only clears
            // busy.
            if (-1 == resultCode) {
                this.signInInProgress = false;
                GoogleApiClient apiClient = googleApiClient;
                boolean isConnecting = false;
                if (apiClient != null) {
                    if (apiClient.isConnected()) {
                        isConnecting = true;
                    }
                    if (!isConnecting) {
                        this.googleApiClient.connect();
                    }
                }

                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                signInResult.isSuccess();
                if (signInResult.isSuccess()) {
                    // The email, not a token, is kept in googleToken. It becomes args[0] of
                    // GoogleAccountTokenTask, and busy stays true until that task ends.
                    googleToken = signInResult.getSignInAccount().getEmail();

                    if (googleToken != null && !googleToken.isEmpty()) {
                        GoogleAccountTokenTask googleAccountTokenTask = new GoogleAccountTokenTask();
                        addTask(googleAccountTokenTask);
                        googleAccountTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, googleToken);
                    } else {
                        this.busy = false;
                    }
                } else {
                    this.busy = false;
                }
            } else {
                this.busy = false;
            }
        } else if (requestCode == 64206) {
            if (-1 != resultCode) {
                this.restartApp();
                this.busy = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // registerCallback places the login callback in this instance's CallbackManager, so
        // onActivityResult finds it before the static callbacks.
        callbackManager = CallbackManager.Factory.create();

        // LoginManager is a process-wide instance. The callback goes into this activity's own
        // callback manager.
        LoginManager instance = LoginManager.getInstance();
        this.loginManager = instance;

        CallbackManager registry = this.callbackManager;
        // A successful login hands its access token to FacebookTokenTask. Cancel and error are
        // left to onActivityResult, which restarts the app on any result other than RESULT_OK.
        FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook token is stored first, because FacebookTokenTask reads it from
                // InvidyoApplication rather than taking it as an argument.
                InvidyoApplication.setToken(loginResult.getAccessToken().getToken());
                FacebookTokenTask task = new FacebookTokenTask();
                addTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        };
        instance.registerCallback(registry, loginCallback);

        Intent deepLinkIntent = getIntent();

        // Notification taps carry extras; without extras the fields keep their defaults. A
        // non-String value under either string key makes the cast throw.
        if (deepLinkIntent.getExtras() != null) {
            this.notificationStreamId = (String) deepLinkIntent.getExtras().get("notificationStreamId");
            this.notificationType = (String) deepLinkIntent.getExtras().get("notificationType");
            this.wakePanel = deepLinkIntent.getExtras().getBoolean("wakePanel", false);

            // Each listed type logs its own analytics event, and any other type logs nothing.
            if (notificationType != null) {
                if (notificationType.equals("SMILE")) {
                    trackEvent("SmileNotificationClick", null);
                } else if (notificationType.equals("FACE")) {
                    trackEvent("FaceNotificationClick", null);
                } else if (notificationType.equals("SUMMARY_READY")) {
                    trackEvent("SummaryNotificationClick", null);
                } else if (notificationType.equals("CRY")) {
                    trackEvent("CryNotificationClick", null);
                } else if (notificationType.equals("CRY_INSIGHT")) {
                    trackEvent("CryInsightNotificationClick", null);
                } else if (notificationType.equals("SUBSCRIPTION")) {
                    trackEvent("SubsNotificationClick", null);
                } else if (notificationType.equals("MOTION")) {
                    trackEvent("MotionNotificationClick", null);
                } else if (notificationType.equals("AUDIO_PEAK")) {
                    trackEvent("AudioNotificationClick", null);
                } else if (notificationType.equals("COUGHING")) {
                    trackEvent("CoughNotificationClick", null);
                } else if (notificationType.equals("SLEEP_LOG_UPDATE")) {
                    trackEvent("SleepLogUpdateNotificationClick", null);
                }
            }

            // With a non-empty stream id, pending notifications are cleared under the list's own
            // lock, except for null, SETUP, RE_SETUP and BACKGROUND_AUDIO types. onCreate then
            // returns before reading the data URI. Example: type MOTION clears the list, while
            // type SETUP keeps it.
            if (this.notificationStreamId != null && !this.notificationStreamId.isEmpty()) {
                if (notificationType != null && !notificationType.equals("SETUP") && !notificationType.equals("RE_SETUP") && !this.notificationType.equals("BACKGROUND_AUDIO")) {
                    synchronized (InvidyoApplication.pendingNotifications) {
                        InvidyoApplication.pendingNotifications.clear();
                    }
                }

                return;
            }
        }

        // Reached only when there are no extras, or the stream id is null or empty.
        Uri data = deepLinkIntent.getData();
        if (data != null) {
            data.getQueryParameter("eventId");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requests support updates for this device through UpdatesCallback when a provider exists.
        // Any exception is ignored so that resuming never fails here.
        try {
            Support support = Support.INSTANCE;
            if (support.provider() != null) {
                support.provider().requestProvider().getUpdatesForDevice(new UpdatesCallback(this));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override 
    public final void onStop() {
        super.onStop();

        // Disconnects only a connected client, the same check that restartApp and
        // onConnectionFailed use.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Reverses the open animation: over 300 ms the menu shrinks to height 0, and the close button
     * and overlay fade to alpha 0.
     */
    public final void hideMenu() {
        View toMenuWrapper = findViewById(R.id.top_menu_wrapper);
        AnimatorBuilder topMenuBuilder = new AnimatorBuilder(toMenuWrapper);
        topMenuBuilder.withLayer = true;
        topMenuBuilder.animateHeight(0);
        topMenuBuilder.setDuration(300L);
        topMenuBuilder.interpolator = new DecelerateInterpolator();
        ObjectAnimator topMenuAnimation = topMenuBuilder.build();

        View closeMenuWrapper = findViewById(R.id.close_menu_button_wrapper);
        AnimatorBuilder closeMenuBuilder = new AnimatorBuilder(closeMenuWrapper);
        closeMenuBuilder.withLayer = true;
        closeMenuBuilder.animate(View.ALPHA, 0f);
        closeMenuBuilder.setDuration(300L);
        closeMenuBuilder.interpolator = new DecelerateInterpolator();
        ObjectAnimator closeMenuWrapperAnimation = closeMenuBuilder.build();

        View menuOverlay = SignInActivity.this.findViewById(R.id.menu_overlay);
        AnimatorBuilder overlayBuilder = new AnimatorBuilder(menuOverlay);
        overlayBuilder.withLayer = true;
        overlayBuilder.animate(View.ALPHA, 0f);
        overlayBuilder.setDuration(300L);
        overlayBuilder.interpolator = new DecelerateInterpolator();
        // Hiding waits until the fade ends so the views stay visible while they animate. Once
        // GONE, the overlay no longer receives touches.
        overlayBuilder.setOnEnd(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.close_menu_button_wrapper).setVisibility(View.GONE);
                findViewById(R.id.menu_overlay).setVisibility(View.GONE);
            }
        });
        ObjectAnimator overlay = overlayBuilder.build();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(closeMenuWrapperAnimation, topMenuAnimation, overlay);
        animatorSet.start();

        menuOpen = false;
    }

   
    /**
     * Checks the stored session with the backend on a worker thread. It turns the reply into a
     * command string that onPostExecute acts on.
     */
    public final class VerifySessionTask extends BaseAsyncTask<String, Void, String> {
        /**
         * The only constructor sets this to false, and the field is final, so every check of it
         * below sees false.
         */
        public final boolean isRetry;

        public VerifySessionTask() {
            this.isRetry = false;
        }

        @Override
        public final String doInBackground(String... args) {
            String ret = null;
            
            try {
                // Any exception leaves ret null, which is then treated like a connection failure.
                ret = InvidyoApi.ensureLoggedIn(InvidyoApplication.getUsername(), InvidyoApplication.getPassword(), InvidyoApplication.getLoginType(), InvidyoApplication.getToken(), SignInActivity.this);
            } catch (Exception ignored) {
            }

            if (ret != null) {
                boolean retry = this.isRetry;
                // success and refresh reset the failure counter. StartupV2Activity gets
                // startWatch, or success while the email_confirmation fragment is shown; other
                // activities get success or refresh as received. Example: refresh in
                // StartupV2Activity with no fragment tag returns startWatch.
                if (ret.equals("success") || ret.equals("refresh") || retry) {
                    if (ret.equals("waitForAsync")) {
                        return "waitForAsync";
                    }

                    sessionCount = 0;

                    if (!retry && SignInActivity.this.getClass() == StartupV2Activity.class) {
                        if (currentFragmentTag != null && currentFragmentTag.equals("email_confirmation")) {
                            return "success";
                        }

                        return "startWatch";
                    }

                    if (!retry && !ret.equals("refresh")) {
                        return ret;
                    }

                    return "refresh";
                }
            }
            
            // Any other non-null reply except connection failed resets the counter. The task then
            // logs in again by the stored login type.
            if (ret != null && !ret.equals("connection failed")) {
                sessionCount = 0;
                
                // Code called below may need a Looper on this worker thread.
                // The null check is needed because Looper.prepare throws if the thread already has
                // one.
                if (Looper.myLooper() == null)
                    Looper.prepare();
                
                String email = InvidyoApplication.getUsername();
                String password = InvidyoApplication.getPassword();

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.remove("registration_id_synced");
                // commit writes synchronously, and this code runs on the worker thread.
                editor.commit();
                
                // Password login applies only when both email and password are non-empty and no
                // social login type is stored.
                if (email != null && password != null && !email.isEmpty() && !password.isEmpty() && InvidyoApplication.getLoginType().isEmpty()) {
                    String loginResult = InvidyoApi.login(InvidyoApplication.getUsername(), InvidyoApplication.getPassword(), SignInActivity.this);

                    // Any reply other than unverified or failure counts as success, and the
                    // credentials are stored again. In StartupV2Activity the user is then routed
                    // and the activity finishes. Example: two shared cameras and no own streams
                    // open SetupV2Activity with showSharingInvites; own streams, or nothing
                    // shared, open WatchCameraActivity.
                    if (!loginResult.equals("unverified") && !loginResult.equals("failure")) {
                        InvidyoApplication.setUsername(email);
                        InvidyoApplication.setPassword(password);
    
                        if (SignInActivity.this.getClass() == StartupV2Activity.class) {
                            ArrayList watchCameraList = InvidyoApi.getSharedWithMe(SignInActivity.this);
    
                            if(watchCameraList != null && watchCameraList.size() > 0) {
                                if(InvidyoApi.getStreamList(false, false, false, false, false, SignInActivity.this).size() == 0) {
                                    Intent activityIntent = new Intent(SignInActivity.this, SetupV2Activity.class);
                                    activityIntent.putExtra("showSharingInvites", true);
                                    startActivity(activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                                }else{
                                    startActivity(new Intent(SignInActivity.this, WatchCameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                                }
                            }else{
                                startActivity(new Intent(SignInActivity.this, WatchCameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            }
                            
                            finish();
                        }
    
                    } else if (loginResult.equals("failure")) {
                        // For failure and unverified the credentials are cleared. Other activities
                        // hand over to StartupV2Activity and finish, while StartupV2Activity shows
                        // its welcome or login fragment on the UI thread.
                        InvidyoApplication.setUsername("");
                        InvidyoApplication.setPassword("");

                        if (SignInActivity.this.getClass() != StartupV2Activity.class) {
                            startActivity(new Intent(SignInActivity.this, StartupV2Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            finish();
                        } else {
                            StartupV2Activity activity = (StartupV2Activity) SignInActivity.this;
                            activity.runOnUiThread(new WelcomeFragmentTask(activity));
                        }
                    } else if (loginResult.equals("unverified")) {
                        InvidyoApplication.setUsername("");
                        InvidyoApplication.setPassword("");

                        if (SignInActivity.this.getClass() != StartupV2Activity.class) {
                            startActivity(new Intent(SignInActivity.this, StartupV2Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            finish();
                        } else {
                            StartupV2Activity activity = (StartupV2Activity) SignInActivity.this;
                            LoginFragmentTask runnable = new LoginFragmentTask(activity);
                            activity.runOnUiThread(runnable);
                        }

                        // Toasts must be shown from the UI thread, so the toast is posted there
                        // from this worker.
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), R.string.failed_to_login_unverified, Toast.LENGTH_LONG).show());
                    } else {
                        if (SignInActivity.this.getClass() != StartupV2Activity.class) {
                            startActivity(new Intent(SignInActivity.this, StartupV2Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            finish();
                        } else {
                            StartupV2Activity activity = (StartupV2Activity) SignInActivity.this;
                            activity.runOnUiThread(new WelcomeFragmentTask(activity));
                        }
                    }
                } else {
                    // A Google login type with a stored username starts a fresh Google sign-in and
                    // returns at once, which skips the Looper quit below. A Facebook login type
                    // starts the Facebook login instead.
                    if (InvidyoApplication.getLoginType().equals("google") && InvidyoApplication.getUsername() != null && !InvidyoApplication.getUsername().isEmpty()) {
                        startGoogleSignIn();
                        return ret;
                    }

                    if (InvidyoApplication.getLoginType().equals("facebook")) {
                        startFacebookLogin();
                    } else if (SignInActivity.this.getClass() != StartupV2Activity.class) {
                        startActivity(new Intent(SignInActivity.this, StartupV2Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        finish();
                    } else {
                        StartupV2Activity activity = (StartupV2Activity) SignInActivity.this;
                        // StartupV2Activity shows the welcome fragment only when no fragment tag
                        // is recorded yet.
                        if(activity.currentFragmentTag == null) {
                            activity.runOnUiThread(new WelcomeFragmentTask(activity));
                        }
                    }
                }
                
                // Quits this thread's Looper, whether it was prepared above or already present.
                // Failures to quit are ignored.
                Looper l = Looper.myLooper();
                if(l != null) {
                    try {
                        l.quit();
                    } catch (Exception ignored) {

                    }
                }

                return ret;
            }

            // A null reply and connection failed retry through newTry. Example: from sessionCount
            // 0, three failures in a row return newTry and raise the count to 3, and the fourth
            // returns error.
            if (ret == null || ret.equals("connection failed")) {
                if (sessionCount >= 3) {
                    return "error";
                }

                sessionCount += 1;

                return "newTry";
            }

            if (!ret.equals("refresh")) {
                return ret;
            }

            sessionCount = 0;
            return "refresh";
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);

            // Every command ends with removeTask; waitForAsync removes the task early and does
            // nothing else.
            if (result != null) {
                if (result.equals("waitForAsync")) {
                    removeTask(this);
                    return;
                }

                if (result.equals("startWatch")) {
                    // putExtras copies this activity's intent extras, such as the notification
                    // fields, into the WatchCameraActivity intent.
                    startActivity(new Intent(SignInActivity.this, WatchCameraActivity.class).putExtras(getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                } else if (result.equals("refresh")) {
                    runOnUiThread(createRefreshRunnable());
                } else if (result.equals("newTry")) {
                    // The retry uses a fresh task stored in verifyTask; the retry count carries
                    // over in sessionCount.
                    LottieAnimationView animationView = loadingAnimation;
                    verifyTask = new VerifySessionTask();
                    addTask(verifyTask);
                    verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (result.equals("error")) {
                    showServerError(3);
                } else {
                    // Any other command, such as success, posts the refresh step, and so does a
                    // null result below.
                    runOnUiThread(createRefreshRunnable());
                }
            } else {
                runOnUiThread(createRefreshRunnable());
            }

            removeTask(this);
        }
    }

    /**
     * Turns the Google account email in args[0] into an OAuth token for the email scope, and
     * stores it in InvidyoApplication.
     */
    public final class GoogleAccountTokenTask extends BaseAsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... args) {
            String token = null;
            try {
                // GoogleAuthUtil.getToken blocks and must run off the main thread. When it throws,
                // setToken is skipped and the task returns null.
                InvidyoApplication.setToken(GoogleAuthUtil.getToken(SignInActivity.this, new Account(args[0], "com.google"), "oauth2:email"));
                token = InvidyoApplication.getToken();
            } catch (IOException e) {
                InvidyoApplication.logException(e);
            } catch (UserRecoverableAuthException e) {
                // This catch must come before the GoogleAuthException catch, because
                // GoogleAuthException is its superclass. The recovery intent goes out under
                // request code 0, so its result comes back to the Google branch of
                // onActivityResult.
                InvidyoApplication.logException(e);
                SignInActivity.this.startActivityForResult(e.getIntent() == null ? null : new Intent(e.getIntent()), 0);
            } catch (GoogleAuthException e) {
                InvidyoApplication.logException(e);
                e.getMessage();
            } catch (Exception e) {
                InvidyoApplication.logException(e);
            }

            return token;
        }

        /**
         * A cancelled AsyncTask skips onPostExecute, so busy is cleared here instead.
         */
        @Override
        public final void onCancelled() {
            super.onCancelled();
            SignInActivity.this.busy = false;
        }

        /**
         * The backend login runs even when the token is null. busy is cleared in every
         * case, and also on cancel.
         */
        @Override
        public final void onPostExecute(String token) {
            super.onPostExecute(token);
            try {
                // A null token overwrites any stored token before GoogleTokenTask reads it.
                InvidyoApplication.setToken(token);
                LottieAnimationView animationView = SignInActivity.this.loadingAnimation;
                GoogleTokenTask task = new GoogleTokenTask();
                SignInActivity.this.addTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                SignInActivity.this.removeTask(this);
            } finally {
                SignInActivity.this.busy = false;
            }
        }
    }

    /**
     * Sends the stored Facebook token to the backend social login.
     */
    public final class FacebookTokenTask extends BaseAsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... args) {
            String result = null;

            try {
                result = InvidyoApi.loginWithSocial(InvidyoApplication.getToken(), "facebook", SignInActivity.this);
            } catch (Exception e) {
                InvidyoApplication.logException(e);
            }

            return result;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Calling equals on the literal keeps this null-safe. A null result goes to
            // handleSignInResult, which restarts the app.
            if("failure".equals(result)) {
                LottieAnimationView animationView = SignInActivity.this.loadingAnimation;
                FacebookLoginTask task = new FacebookLoginTask();
                SignInActivity.this.addTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                removeTask(this);
            } else {
                handleSignInResult(result, "facebook", SignInActivity.this);
                removeTask(this);
            }
        }
    }

    /**
     * Logs in with the token that GoogleAccountTokenTask stored, and falls back to sign-up through
     * GoogleLoginTask on failure.
     */
    public final class GoogleTokenTask extends BaseAsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... args) {
            String result = null;

            try {
                result = InvidyoApi.loginWithSocial(InvidyoApplication.getToken(), "google", SignInActivity.this);
            } catch (Exception e) {
                InvidyoApplication.logException(e);
            }

            return result;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            if("failure".equals(result)) {
                LottieAnimationView animationView = SignInActivity.this.loadingAnimation;
                GoogleLoginTask task = new GoogleLoginTask();
                SignInActivity.this.addTask(task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                removeTask(this);
            } else {
                handleSignInResult(result, "google", SignInActivity.this);
                removeTask(this);
            }
        }
    }

    /**
     * Signs up with the stored Google token and the abbreviation string resource. Its reply,
     * failure included, goes straight to handleSignInResult, so no further attempt follows.
     */
    public final class GoogleLoginTask extends BaseAsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... args) {
            String ret = InvidyoApi.signUp(InvidyoApplication.getToken(), getString(R.string.abbreviation), "google", SignInActivity.this);
            return ret;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            handleSignInResult(result, "google", SignInActivity.this);
            removeTask(this);
        }
    }

    /**
     * Facebook counterpart of GoogleLoginTask, using the stored Facebook token.
     */
    public final class FacebookLoginTask extends BaseAsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... args) {
            String ret = InvidyoApi.signUp(InvidyoApplication.getToken(), getString(R.string.abbreviation), "facebook", SignInActivity.this);
            return ret;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);

            handleSignInResult(result, "facebook", SignInActivity.this);
            removeTask(this);
        }
    }

    /**
     * A GraphRequest callback that ignores the response.
     */
    public static final class EmptyCallback implements GraphRequest.Callback {
        @Override
        public void onCompleted(GraphResponse response) {
        }
    }
}
