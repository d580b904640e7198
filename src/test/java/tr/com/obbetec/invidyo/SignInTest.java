/*
 * Robolectric tests that take each sign-in path from app launch and check where it ends. Each test
 * first shapes the server's Store through StandIn.server(): accounts, shares, vouched social
 * tokens, a minimum version or a maintenance flag. It then launches StartupV2Activity with
 * StandIn.start() and clicks and types through its fragments. Because the app answers
 * asynchronously, the tests wait on currentFragmentTag, dialogs or toasts rather than asserting at
 * once. Outcomes are read from the next started Intent, from InvidyoApplication's static session
 * fields and from the Store's own records.
 */
package tr.com.obbetec.invidyo;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

import app.ui.EmailConfirmationFragment;
import app.ui.LoginFragment;
import app.ui.ServerErrorFragment;
import app.ui.SignupFragment;
import app.ui.WelcomeFragment;
import server.Store;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;
import tr.com.obbetec.invidyo.activity.AccountActivity;
import tr.com.obbetec.invidyo.activity.SplashV2Activity;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tr.com.obbetec.invidyo.StandIn.click;
import static tr.com.obbetec.invidyo.StandIn.started;
import static tr.com.obbetec.invidyo.StandIn.type;
import static tr.com.obbetec.invidyo.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in jobs, each from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInTest.ShadowGoogleAuthUtil.class)
public class SignInTest {

    /** Play services' token call, which needs Google's own service: answers the token a test chose. */
    @Implements(GoogleAuthUtil.class)
    public static class ShadowGoogleAuthUtil {
        /**
         * Static, so it is shared by every test in the class and keeps its last value between
         * tests. It is null until a test assigns it, so getToken answers null in tests that never
         * set it.
         */
        static String token;

        @Implementation
        protected static String getToken(Context context, Account account, String scope) {
            // Context, account and scope are ignored, so any account asked for gets the same
            // token; the Google test makes it the one the server was told to vouch for.
            return token;
        }
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after the whole class, so the server started by the tests' StandIn.server()
        // calls stays up between tests.
        server.StandInServer.stop();
    }

    private String error(StartupV2Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // Null when the layout shows no error, which lets tests wait for an error to appear, as
        // the wrong-password step does.
        return error == null ? null : error.toString();
    }

    @Test
    public void startWithServerUpShowsWelcome() throws Exception {
        StandIn.server();
        StartupV2Activity startup = StandIn.start();
        // The welcome fragment is shown only after the startup work answers, so the tag is polled
        // instead of checked at once.
        waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        assertTrue(startup.getSupportFragmentManager().findFragmentByTag("welcome") instanceof WelcomeFragment);
    }

    @Test
    public void versionBelowMinimumShowsUpdateDialog() throws Exception {
        // The server's minimum version is raised to a value the test expects the app to fall
        // below, so startup should stop at the update dialog.
        StandIn.server().minVersion = 90006;
        StandIn.start();
        // Any dialog ends the wait; the assertion below then matches its message text against
        // update_message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(R.string.update_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void maintenanceShowsServerError() throws Exception {
        StandIn.server().maintenance = true;
        StartupV2Activity startup = StandIn.start();
        waitFor(() -> "server_error".equals(startup.currentFragmentTag));
        // With maintenance on, the app should show the server_error fragment with the errorType
        // value this test expects.
        assertEquals(1, ((ServerErrorFragment) startup.getSupportFragmentManager().findFragmentByTag("server_error")).errorType);
    }

    @Test
    public void signUpWithEmail() throws Exception {
        Store store = StandIn.server();
        StartupV2Activity startup = StandIn.start();
        waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        click(startup, R.id.newUserButton);
        assertTrue(startup.getSupportFragmentManager().findFragmentByTag("signup") instanceof SignupFragment);
        type(startup, R.id.signupPassword, "Secret#12");
        type(startup, R.id.signupPasswordRepeat, "Secret#12");
        // The username is still empty while both passwords are filled, so the all-areas error must
        // land on the username layout.
        click(startup, R.id.signupButton);
        assertEquals(startup.getString(R.string.signupError_allAreasMustBeFilled), error(startup, R.id.signupUsername_layout));
        type(startup, R.id.signupUsername, "new.parent@mail");
        click(startup, R.id.signupButton);
        assertEquals(startup.getString(R.string.signupError_wrongEmailFormat), error(startup, R.id.signupUsername_layout));
        // The malformed address is rejected in the form, and no account exists for it on the
        // server.
        assertNull(store.account("new.parent@mail"));

        type(startup, R.id.signupUsername, "new.parent@mail.example");
        click(startup, R.id.signupButton);
        // A valid address goes to the server, which creates the account; the app then moves to
        // e-mail confirmation.
        waitFor(() -> "email_confirmation".equals(startup.currentFragmentTag));
        assertTrue(startup.getSupportFragmentManager().findFragmentByTag("email_confirmation") instanceof EmailConfirmationFragment);
        Store.Account account = store.account("new.parent@mail.example");
        // The app stores the new account's server id as a string, so it is compared with
        // String.valueOf(account.id).
        assertEquals(String.valueOf(account.id), InvidyoApplication.userId);
        assertEquals("new.parent@mail.example", InvidyoApplication.getUsername());
    }

    @Test
    public void signUpWithAnExistingEmailLeavesTheButtonUsable() throws Exception {
        StandIn.server().addAccount("parent@mail.example", "Secret#12");
        StartupV2Activity startup = StandIn.start();
        waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        click(startup, R.id.newUserButton);
        TextView button = startup.findViewById(R.id.signupButton);
        // The label is read before the click so that, once the request fails, the button can be
        // shown to be enabled again with its text unchanged.
        String label = button.getText().toString();
        type(startup, R.id.signupUsername, "parent@mail.example");
        type(startup, R.id.signupPassword, "Secret#12");
        type(startup, R.id.signupPasswordRepeat, "Secret#12");
        click(startup, R.id.signupButton);
        // The server answers that the e-mail has an account: the app says so and the form stays.
        waitFor(() -> startup.getString(R.string.email_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(button::isEnabled);
        assertEquals(label, button.getText().toString());
        // The app stays on the signup fragment, so the form can be sent again.
        assertEquals("signup", startup.currentFragmentTag);
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        Store store = StandIn.server();
        Store.Account account = store.addAccount("parent@mail.example", "Secret#12");
        // The second account shares with the parent's address, which leaves a sharing invitation
        // waiting for the parent.
        store.share(store.addAccount("other@mail.example", "Other#123"), "parent@mail.example");
        StartupV2Activity startup = StandIn.start();
        waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        click(startup, R.id.existingUserButton);
        assertTrue(startup.getSupportFragmentManager().findFragmentByTag("login") instanceof LoginFragment);
        type(startup, R.id.textUsername, "parent@mail.example");
        type(startup, R.id.textPassword, "Wrong#123");
        click(startup, R.id.girisButton);
        // The failed login comes back asynchronously, so the test waits until the password layout
        // shows an error before checking its text.
        waitFor(() -> error(startup, R.id.textPassword_layout) != null);
        assertEquals(startup.getString(R.string.failed_to_login), error(startup, R.id.textPassword_layout));

        type(startup, R.id.textPassword, "Secret#12");
        click(startup, R.id.girisButton);
        // No camera of its own but a share waiting: setup, to answer the invitation.
        Intent next = started(startup);
        assertEquals(SetupV2Activity.class.getName(), next.getComponent().getClassName());
        // The extra makes setup open on the sharing invitations.
        assertTrue(next.getBooleanExtra("showSharingInvites", false));
        assertEquals(String.valueOf(account.id), InvidyoApplication.userId);
    }

    @Test
    public void storedLoginResumesOnNextStart() throws Exception {
        Store store = StandIn.server();
        Store.Account account = store.addAccount("parent@mail.example", "Secret#12");
        InvidyoApplication.setUsername("parent@mail.example");
        // Credentials saved before launch make startup log in without any form and go straight to
        // the main screen.
        InvidyoApplication.setPassword("Secret#12");
        StartupV2Activity startup = StandIn.start();
        Intent next = started(startup);
        assertEquals(WatchCameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(account.id), InvidyoApplication.userId);
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        Store store = StandIn.server();
        store.addAccount("parent@mail.example", "Secret#12");
        InvidyoApplication.setUsername("parent@mail.example");
        InvidyoApplication.setPassword("Secret#12");
        WatchCameraActivity main = StandIn.main();
        String isLoggedIn = "https://service.example/vms/seam/resource/isloggedin2";
        // Asks the server whether the session is live, through the app's own HttpHelper, before
        // and after logging out.
        assertEquals("true", app.http.HttpHelper.sendPost(null, isLoggedIn, null, null));
        AccountActivity account = StandIn.logOut(main);
        Intent next = started(account);
        assertEquals(SplashV2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("false", app.http.HttpHelper.sendPost(null, isLoggedIn, null, null));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Each stored credential and social-login key must be removed, so a later start cannot
        // resume the session.
        for (String key : new String[] {"invidyoUsername", "invidyoPassword", "socialPlatform", "socialAccessToken"}) {
            assertFalse(key, preferences.contains(key));
        }
        // The account screen closes itself after sending the app back to the splash screen.
        assertTrue(account.isFinishing());
    }

    @Test
    public void googleSignInSignsUpANewAccount() throws Exception {
        Store store = StandIn.server();
        // The server will accept this Google token for this address; no account exists yet, so
        // signing in should create one.
        store.vouch("google", "google-token-1", "parent@gmail.example");
        // The shadowed getToken returns this token to the app, so it is the same token the server
        // was told to vouch for.
        ShadowGoogleAuthUtil.token = "google-token-1";
        StartupV2Activity startup = StandIn.start();
        waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        click(startup, R.id.existingUserButton);
        click(startup, R.id.googleLoginButton);
        ShadowActivity.IntentForResult request = shadowOf(startup).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        // Robolectric also lists the sign-in intent among plain started activities; this drops it,
        // so started() below reports the activity the app opens after the result.
        shadowOf(startup).getNextStartedActivity();
        // What Google's sign-in screen hands back: the account and a success status.
        GoogleSignInAccount google = GoogleSignInAccount.fromAccount(new Account("parent@gmail.example", "com.google"));
        shadowOf(startup).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", google).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        Intent next = started(startup);
        assertEquals(WatchCameraActivity.class.getName(), next.getComponent().getClassName());
        Store.Account account = store.account("parent@gmail.example");
        // The account was created through the Google path, so the server marks its social
        // platform.
        assertEquals("google", account.socialPlatform);
        assertEquals(String.valueOf(account.id), InvidyoApplication.userId);
        assertEquals("google", InvidyoApplication.getLoginType());
    }

    @Test
    public void facebookSignInLogsIntoTheAccount() throws Exception {
        Store store = StandIn.server();
        Store.Account account = store.addAccount("parent@mail.example", "Secret#12");
        // The Facebook token is vouched for the address of an existing password account, so
        // Facebook login should log into that account and not create another.
        store.vouch("facebook", "facebook-token-1", "parent@mail.example");
        StartupV2Activity startup = StandIn.start();
        waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        click(startup, R.id.existingUserButton);
        click(startup, R.id.facebookLoginButton);
        ShadowActivity.IntentForResult request = shadowOf(startup).getNextStartedActivityForResult();
        // The test expects the Facebook login flow to start its screen with this request code.
        assertEquals(64206, request.requestCode);
        shadowOf(startup).getNextStartedActivity();
        // What FacebookActivity hands back: a token result for the login request it was given.
        Parcelable login = request.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token string is the one vouched above; the user id and the permissions are values
        // the test chooses.
        AccessToken token = new AccessToken("facebook-token-1", FacebookSdk.getApplicationId(), "10001",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult is not public, so it is looked up by reflection with the request's
        // runtime class and made accessible before the static call.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", login.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        shadowOf(startup).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, login, token)));
        Intent next = started(startup);
        assertEquals(WatchCameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(account.id), InvidyoApplication.userId);
        // Login type records which path was used, here facebook.
        assertEquals("facebook", InvidyoApplication.getLoginType());
    }

    @Test
    public void storedPushTokenIsRegisteredOnNextStart() throws Exception {
        Store store = StandIn.server();
        Store.Account account = store.addAccount("parent@mail.example", "Secret#12");
        InvidyoApplication.setUsername("parent@mail.example");
        InvidyoApplication.setPassword("Secret#12");
        // The first start logs in with the stored credentials; started() holds the test until the
        // app moves on.
        started(StandIn.start());
        // A token Firebase handed out earlier (its fetch needs Play services, absent here), not yet accepted.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes at once, so the token is stored before the second start reads it.
        preferences.edit().putString("registration_id", "push-token-1").commit();
        started(StandIn.start());
        // After the server accepts the token the app records it under registration_id_synced; the
        // empty default keeps the comparison false until then.
        waitFor(() -> "push-token-1".equals(preferences.getString("registration_id_synced", "")));
        assertEquals("push-token-1", account.pushToken);
    }

    @Test
    public void forgotPasswordOpensResetPage() throws Exception {
        StandIn.server();
        StartupV2Activity startup = StandIn.start();
        waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        click(startup, R.id.existingUserButton);
        click(startup, R.id.forgotPassword);
        Intent next = started(startup);
        // Forgot password opens an external view of the reset page.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://camera-service.example/vms/responsive/resetPassword.htm", next.getDataString());
        // The login fragment is still there, so returning from the browser lands on the form.
        assertNotNull(startup.getSupportFragmentManager().findFragmentByTag("login"));
    }
}
