/*
 * Walks the app's screens by touch on a 360 by 740 dp configuration. tap first checks that a
 * control is shown, has a size, has text, children or an image, and lies on screen. It then
 * dispatches a down and up pair at the centre of the control's visible rectangle through the
 * activity, so the window's own touch handling decides which view gets the tap. The single test
 * signs in from the welcome screen, then steps through summary, cry and sleep analysis with their
 * week buttons, memories search and camera settings, and ends by opening the account screen from
 * the menu.
 */
package tr.com.obbetec.invidyo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Store;
import tr.com.obbetec.invidyo.activity.AccountActivity;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.started;
import static tr.com.obbetec.invidyo.StandIn.type;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** The way in from the app's start by touch, on a phone of 360 by 740 dp. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ScreensTest {

    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    /** Taps the control at its centre through the window, as a finger does, once it has a size and lies on the screen. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        String name = activity.getResources().getResourceEntryName(id);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        // A TextView needs text, a ViewGroup needs at least one child, and any other view needs a
        // background or, as an ImageView, a drawable.
        boolean looks = view instanceof TextView ? ((TextView) view).length() > 0
                : view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() > 0
                : view.getBackground() != null || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        assertTrue(name + " has no image or word", looks);
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen; otherwise it
        // fills shown with the visible part only.
        assertTrue(name + " is off the screen", view.getGlobalVisibleRect(shown));
        // For example, a visible rectangle of (0, 100, 200, 148) gives a tap at (100, 124), so a
        // clipped control is tapped inside its visible part.
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, and the up comes 50 ms later, with no meta keys
        // held.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // settle runs after every tap, so the next assertion sees the tap's effects.
        settle(20);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signInTheTabsTheWeeksAndTheMenuTakeTheirTaps() throws Exception {
        Store store = StandIn.server();
        register(store.addAccount("parent@mail.example", "Secret#12"), "A1B2C3D4E5F6", "INV400", "Nursery");
        StartupV2Activity startup = StandIn.start();
        waitFor(() -> "welcome".equals(startup.currentFragmentTag));
        tap(startup, R.id.existingUserButton);
        assertEquals("login", startup.currentFragmentTag);
        type(startup, R.id.textUsername, "parent@mail.example");
        type(startup, R.id.textPassword, "Secret#12");
        tap(startup, R.id.girisButton);
        // Built from the intent that the startup screen started after the sign-in tap.
        WatchCameraActivity main = Robolectric.buildActivity(WatchCameraActivity.class, started(startup)).setup().get();
        waitFor(() -> "watch".equals(main.currentFragmentTag));
        settle(10);

        tap(main, R.id.menu_summary_button);
        assertEquals("summary", main.currentFragmentTag);
        tap(main, R.id.menu_cry_button);
        assertEquals("cry_analysis", main.currentFragmentTag);
        tap(main, R.id.toggle_type);
        // The toggle switches the cry analysis fragment's data type to MOTION.
        assertEquals(app.api.InvidyoApi.EventType.MOTION, ((app.ui.CryAnalysisFragment) StandIn.top(main)).dataType);
        String week = text(main, R.id.current_date_range_text);
        tap(main, R.id.date_offset_prev_button);
        assertNotEquals(week, text(main, R.id.current_date_range_text));
        tap(main, R.id.menu_sleep_button);
        assertEquals("sleep_analysis", main.currentFragmentTag);
        week = text(main, R.id.current_date_range_text);
        tap(main, R.id.date_offset_prev_button);
        assertNotEquals(week, text(main, R.id.current_date_range_text));
        tap(main, R.id.date_offset_next_button);
        // Previous then next must return to the same week's text.
        assertEquals(week, text(main, R.id.current_date_range_text));
        tap(main, R.id.menu_expand_button);
        // Memories is tapped only after the expand button, and tap asserts that it is shown by
        // then.
        tap(main, R.id.menu_memories_button);
        assertEquals("memory", main.currentFragmentTag);
        tap(main, R.id.memory_search_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.memory_search_panel).getVisibility());
        tap(main, R.id.cam_settings_button);
        assertEquals("cam_settings", main.currentFragmentTag);
        tap(main, R.id.back_fragment_button_left);
        // The back button must leave camera settings.
        assertNotEquals("cam_settings", main.currentFragmentTag);

        tap(main, R.id.menu_button);
        tap(main, R.id.account_button_wrapper);
        // Tapping the wrapper, not an inner view, must start AccountActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
    }
}
