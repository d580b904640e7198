package tr.com.obbetec.invidyo;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.EmailConfirmationFragment;
import app.ui.LoginFragment;
import app.ui.ServerErrorFragment;
import app.ui.SignupFragment;
import app.ui.WelcomeFragment;
import server.Store;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tr.com.obbetec.invidyo.StandIn.click;
import static tr.com.obbetec.invidyo.StandIn.started;
import static tr.com.obbetec.invidyo.StandIn.type;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** The sign-in jobs, each from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    private String error(StartupV2Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void startWithServerUpShowsWelcome() throws Exception {
        StandIn.server();
        StartupV2Activity startup = StandIn.start();
        waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        assertTrue(startup.getSupportFragmentManager().findFragmentByTag("welcome") instanceof WelcomeFragment);
    }

    @Test
    public void versionBelowMinimumShowsUpdateDialog() throws Exception {
        StandIn.server().minVersion = 90006;
        StandIn.start();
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
        click(startup, R.id.signupButton);
        assertEquals(startup.getString(R.string.signupError_allAreasMustBeFilled), error(startup, R.id.signupUsername_layout));
        type(startup, R.id.signupUsername, "new.parent@mail");
        click(startup, R.id.signupButton);
        assertEquals(startup.getString(R.string.signupError_wrongEmailFormat), error(startup, R.id.signupUsername_layout));
        assertNull(store.account("new.parent@mail"));

        type(startup, R.id.signupUsername, "new.parent@mail.example");
        click(startup, R.id.signupButton);
        waitFor(() -> "email_confirmation".equals(startup.currentFragmentTag));
        assertTrue(startup.getSupportFragmentManager().findFragmentByTag("email_confirmation") instanceof EmailConfirmationFragment);
        Store.Account account = store.account("new.parent@mail.example");
        assertEquals(String.valueOf(account.id), InvidyoApplication.userId);
        assertEquals("new.parent@mail.example", InvidyoApplication.getUsername());
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        Store store = StandIn.server();
        Store.Account account = store.addAccount("parent@mail.example", "Secret#12");
        store.share(store.addAccount("other@mail.example", "Other#123"), "parent@mail.example");
        StartupV2Activity startup = StandIn.start();
        waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        click(startup, R.id.existingUserButton);
        assertTrue(startup.getSupportFragmentManager().findFragmentByTag("login") instanceof LoginFragment);
        type(startup, R.id.textUsername, "parent@mail.example");
        type(startup, R.id.textPassword, "Wrong#123");
        click(startup, R.id.girisButton);
        waitFor(() -> error(startup, R.id.textPassword_layout) != null);
        assertEquals(startup.getString(R.string.failed_to_login), error(startup, R.id.textPassword_layout));

        type(startup, R.id.textPassword, "Secret#12");
        click(startup, R.id.girisButton);
        // No camera of its own but a share waiting: setup, to answer the invitation.
        Intent next = started(startup);
        assertEquals(SetupV2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showSharingInvites", false));
        assertEquals(String.valueOf(account.id), InvidyoApplication.userId);
    }

    @Test
    public void storedLoginResumesOnNextStart() throws Exception {
        Store store = StandIn.server();
        Store.Account account = store.addAccount("parent@mail.example", "Secret#12");
        InvidyoApplication.setUsername("parent@mail.example");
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
        StartupV2Activity startup = StandIn.start();
        started(startup);
        String isLoggedIn = "https://service.example/vms/seam/resource/isloggedin2";
        assertEquals("true", app.http.HttpHelper.sendPost(null, isLoggedIn, null, null));
        // What LogoutTask sends; its clean-up after this needs Segment, which refuses to start
        // without the manifest's INTERNET permission.
        assertTrue(app.api.InvidyoApi.logout("", startup));
        assertEquals("false", app.http.HttpHelper.sendPost(null, isLoggedIn, null, null));
    }

    @Test
    public void forgotPasswordOpensResetPage() throws Exception {
        StandIn.server();
        StartupV2Activity startup = StandIn.start();
        waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        click(startup, R.id.existingUserButton);
        click(startup, R.id.forgotPassword);
        Intent next = started(startup);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://camera-service.example/vms/responsive/resetPassword.htm", next.getDataString());
        assertNotNull(startup.getSupportFragmentManager().findFragmentByTag("login"));
    }
}
