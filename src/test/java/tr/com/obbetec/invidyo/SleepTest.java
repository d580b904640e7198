package tr.com.obbetec.invidyo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.InvidyoApi;
import app.model.Session;
import app.ui.SleepAnalysisFragment;
import server.Store;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.main;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.top;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** The sleep screens' jobs, from the app's start, on sleep data made through the app and the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SleepTest {

    private static final String SERIAL = "A1B2C3D4E5F6";

    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    /** The main screen of a fresh account with one camera. */
    private static WatchCameraActivity start() throws Exception {
        Store store = StandIn.server();
        register(account(store), SERIAL, "INV400", "Nursery");
        return main();
    }

    /** A finished manual log saved through the app: prep, sleep and wake at these times. */
    private static void log(WatchCameraActivity main, DateTime prep, DateTime sleep, DateTime wake) {
        Session session = new Session(true);
        session.marker = main.currentResource.id;
        session.startTime = prep.getMillis();
        session.endTime = sleep.getMillis();
        session.finishTime = wake.getMillis();
        assertEquals("success", InvidyoApi.createSleepLog(main, session));
    }

    /** The bottom menu's sleep button, then the screen once its data is shown. */
    private static SleepAnalysisFragment openSleep(WatchCameraActivity main) throws Exception {
        main.findViewById(R.id.menu_sleep_button).performClick();
        settle(10);
        assertEquals("sleep_analysis", main.currentFragmentTag);
        SleepAnalysisFragment sleep = (SleepAnalysisFragment) top(main);
        waitFor(() -> sleep.rootView.findViewById(R.id.analysis_main_layout).getVisibility() == View.VISIBLE);
        settle(10);
        return sleep;
    }

    private static String text(SleepAnalysisFragment sleep, int id) {
        return ((TextView) sleep.rootView.findViewById(id)).getText().toString();
    }

    private static int rows(SleepAnalysisFragment sleep) {
        return ((LinearLayout) sleep.rootView.findViewById(R.id.sleep_list)).getChildCount();
    }

    @Test
    public void aWeekOfSleepShowsAveragesChartTableAndListAndMovesByWeeks() throws Exception {
        WatchCameraActivity main = start();
        DateTime day = DateTime.now().withTimeAtStartOfDay().minusDays(3);
        log(main, day.plusHours(20).plusMinutes(30), day.plusHours(21), day.plusHours(30));
        log(main, day.plusHours(13), day.plusHours(13), day.plusHours(14).plusMinutes(30));
        SleepAnalysisFragment sleep = openSleep(main);

        // Night 21:00-06:00 is 9 h, the nap 13:00-14:30 1.5 h; the prep half hour counts as awake at night.
        assertEquals("9", text(sleep, R.id.avg_sleep_text));
        assertEquals("1.5", text(sleep, R.id.avg_nap_text));
        assertEquals("30", text(sleep, R.id.avg_sleep_awake_text));
        // The day's heading and a row per log.
        assertEquals(3, rows(sleep));
        assertEquals(View.INVISIBLE, sleep.nextButton.getVisibility());

        sleep.prevButton.performClick();
        waitFor(() -> rows(sleep) == 0);
        assertEquals(7, (int) sleep.dayOffset);
        assertEquals("-", text(sleep, R.id.avg_sleep_text));
        assertEquals(View.VISIBLE, sleep.nextButton.getVisibility());

        sleep.nextButton.performClick();
        waitFor(() -> rows(sleep) == 3);
        assertEquals(0, (int) sleep.dayOffset);
    }
}
