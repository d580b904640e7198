package tr.com.obbetec.invidyo;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.ServerErrorFragment;
import tr.com.obbetec.invidyo.activity.SplashV2Activity;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** The app's start: the splash opens the startup screen, whose network check ends on the server-error screen when no server answers or it refuses the version check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensStartupWhichShowsServerErrorWithoutServer() throws Exception {
        SplashV2Activity splash = Robolectric.buildActivity(SplashV2Activity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartupV2Activity.class.getName(), next.getComponent().getClassName());

        StartupV2Activity startup = Robolectric.buildActivity(StartupV2Activity.class, next).setup().get();
        // Polls at most 600 rounds and leaves as soon as the current fragment tag becomes
        // server_error, so the assertions below fail instead of hanging if it never does.
        for (int i = 0; i < 600 && !"server_error".equals(startup.currentFragmentTag); i++) {
            Launcher.settle(100);
        }
        Fragment shown = startup.getSupportFragmentManager().findFragmentByTag("server_error");
        assertTrue(shown instanceof ServerErrorFragment);
        assertEquals(3, startup.retryCount);
    }

    @Test
    public void refusedVersionCheckShowsServerErrorAfterThreeRetries() throws Exception {
        // The server refuses the app's version-check login: each check fails the same way.
        StandIn.server().registerPassword = "wrong";
        try {
            StartupV2Activity startup = StandIn.start();
            // waitFor gives up after 400 one-step settles, about 20 seconds of real time, and then
            // fails with timed out.
            waitFor(() -> "server_error".equals(startup.currentFragmentTag));
            assertEquals(3, ((ServerErrorFragment) startup.getSupportFragmentManager().findFragmentByTag("server_error")).errorType);
            assertEquals(3, startup.retryCount);
        } finally {
            // Stopped in finally so that a failed assertion does not leave the refusing server
            // running for later test classes.
            server.StandInServer.stop();
        }
    }
}
