/*
 * Exercises the cry analysis table, the cry insights screen and the live view's insight card under
 * Robolectric. Each test registers one camera, subscribed or not, and posts detection events for
 * it through record(). It then opens the screen from the bottom menu and compares texts and table
 * cells with totals worked out from those events. An unsubscribed camera opens the analysis table
 * and a subscribed one opens the insights screen, which is the fragment tag openCry checks.
 */
package tr.com.obbetec.invidyo;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import app.api.InvidyoApi;
import app.ui.CryAnalysisFragment;
import app.ui.CryInsightsFragment;
import app.ui.LiveViewFragment;
import server.Store;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.main;
import static tr.com.obbetec.invidyo.StandIn.record;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.top;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** The cry screens' jobs, from the app's start, on cry and cough events the camera stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class CryTest {

    private static final String SERIAL = "C1D2E3F4A5B6";
    /**
     * Millisecond lengths used to place events before now.
     */
    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Runs once after all of this class's tests.
     */
    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    /** A fresh account with one camera, which a plan covers if subscribed. */
    private static Store.Account camera(boolean subscribed) throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, SERIAL, "INV400", "Nursery");
        if (subscribed) {
            store.subscribe(account.email, "Monthly", SERIAL);
        }
        return account;
    }

    /** Its main screen. */
    private static WatchCameraActivity start(boolean subscribed) throws Exception {
        camera(subscribed);
        return main();
    }

    /** What the camera stand-in sends for a detection: type, start (ms) and length (s). */
    private static void event(String type, long time, int seconds) throws Exception {
        // Each field is sent as a name followed by its value, all as strings.
        record(SERIAL, "event", "type", type, "time", String.valueOf(time), "duration", String.valueOf(seconds));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The bottom menu's cry button, then the screen it opened (tag) once its data is shown. */
    private static View openCry(WatchCameraActivity main, String tag, int shown) throws Exception {
        // After the click the fragment tag must match. The test then polls until the given view is
        // visible, the sign that the data has arrived, and settles once more so the rest of the
        // screen fills in.
        main.findViewById(R.id.menu_cry_button).performClick();
        settle(10);
        assertEquals(tag, main.currentFragmentTag);
        View root = top(main).getView();
        waitFor(() -> root.findViewById(shown).getVisibility() == View.VISIBLE);
        settle(10);
        return root;
    }

    /** The texts of the heat table's day cells that show a value. */
    private static List<String> cells(View root) {
        List<String> texts = new ArrayList<>();
        TableLayout table = root.findViewById(R.id.analysis_table);
        // 24 rows, one per hour of the day, by 7 columns, one per day; values are collected row by
        // row, and a cell whose text is a lone dash counts as empty.
        for (int row = 0; row < 24; row++) {
            for (int column = 0; column < 7; column++) {
                ViewGroup cell = (ViewGroup) ((ViewGroup) ((TableRow) table.getChildAt(row)).getChildAt(column)).getChildAt(0);
                if (cell.getChildCount() > 0 && !"-".equals(((TextView) cell.getChildAt(0)).getText().toString())) {
                    texts.add(((TextView) cell.getChildAt(0)).getText().toString());
                }
            }
        }
        return texts;
    }

    @Test
    public void unpaidCriesShowByWeekAndDayWithCountsDurationsAndTheTableOnlyForTheOpenHours() throws Exception {
        WatchCameraActivity main = start(false);
        long now = System.currentTimeMillis();
        // Two cries 30 s apart make one 80 s episode; another 10 s one; a cough; an old cry the gate locks.
        event("cry", now - 100 * MINUTE, 30);
        // Starts one minute after the first cry and lasts 20 s, so the merged episode runs from
        // the first start for 60 + 20 = 80 s.
        event("cry", now - 100 * MINUTE + MINUTE, 20);
        event("cry", now - 40 * MINUTE, 10);
        event("cough", now - 30 * MINUTE, 5);
        event("cry", now - 3 * 24 * HOUR, 50);
        View root = openCry(main, "cry_analysis", R.id.analysis_main_layout);
        CryAnalysisFragment cry = (CryAnalysisFragment) top(main);

        // Unpaid: the last four hours are open, the block promo offers the rest.
        assertEquals(View.VISIBLE, root.findViewById(R.id.cry_analysis_block_promo).getVisibility());
        // Three open cries make two episodes; the cough is not counted, and the three-day-old cry
        // is locked out.
        assertEquals("2", text(root, R.id.total_count));
        // 80 + 10 seconds.
        assertEquals("90", text(root, R.id.total_duration));
        assertEquals(main.getString(R.string.seconds_short), text(root, R.id.total_duration_unit));
        // The two episodes start 60 minutes apart, so each has its own hour cell.
        assertEquals(List.of("80" + main.getString(R.string.seconds_short), "10" + main.getString(R.string.seconds_short)), cells(root));

        root.findViewById(R.id.daily_button).performClick();
        settle(4);
        assertEquals("2", text(root, R.id.total_count));
        assertEquals("80", text(root, R.id.longest_duration));
        assertEquals(View.VISIBLE, root.findViewById(R.id.narrow_wide_count).getVisibility());
        root.findViewById(R.id.count_button).performClick();
        settle(4);
        // The count view shows one episode in each of the same two cells.
        assertEquals(List.of("1", "1"), cells(root));

        // The week before: nothing open.
        root.findViewById(R.id.weekly_button).performClick();
        settle(4);
        cry.prevButton.performClick();
        waitFor(() -> "0".equals(text(root, R.id.total_count)));
        // The previous-week button sets the offset to 7 days.
        assertEquals(7, (int) cry.dateOffset);
        assertEquals(List.of(), cells(root));
    }

    @Test
    public void countsTappedWhileTheOtherEventTypeLoadsShowThatTypesTable() throws Exception {
        WatchCameraActivity main = start(false);
        event("cry", System.currentTimeMillis() - 40 * MINUTE, 10);
        View root = openCry(main, "cry_analysis", R.id.analysis_main_layout);
        CryAnalysisFragment cry = (CryAnalysisFragment) top(main);
        assertEquals(List.of("10" + main.getString(R.string.seconds_short)), cells(root));

        // Motion instead of cries, and Count tapped before motion's data has come.
        root.findViewById(R.id.toggle_type).performClick();
        root.findViewById(R.id.count_button).performClick();
        // Polls for motion's summary to arrive, then checks that the table was redrawn for motion
        // rather than left showing the earlier cry cell.
        waitFor(() -> cry.summaryData != null);
        settle(4);
        assertEquals(InvidyoApi.EventType.MOTION, cry.dataType);
        assertEquals("0", text(root, R.id.total_count));
        assertEquals(List.of(), cells(root));
    }

    @Test
    public void aTableCellOpensTheLiveViewAtItsHourWithCriesFiltered() throws Exception {
        WatchCameraActivity main = start(false);
        long cryTime = System.currentTimeMillis() - 40 * MINUTE;
        event("cry", cryTime, 10);
        View root = openCry(main, "cry_analysis", R.id.analysis_main_layout);

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(cryTime);
        // Today is the rightmost column, 6, and each day back moves one column left: a cry 40
        // minutes ago sits in column 6 unless midnight came in between, and then in column 5. The
        // row is the cry's hour of day.
        int column = 6 - (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR));
        TableRow row = (TableRow) ((TableLayout) root.findViewById(R.id.analysis_table)).getChildAt(time.get(Calendar.HOUR_OF_DAY));
        ((ViewGroup) row.getChildAt(column)).getChildAt(0).performClick();
        settle(10);
        assertEquals("watch", main.currentFragmentTag);
        // The live view's start time is the cell's hour, so the event time is cut to the start of
        // its hour before comparing.
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        assertEquals(time.getTimeInMillis(), top(main).getArguments().getSerializable("initalTimestamp"));
        // The cell turns the cry filter on and the motion filter off; the false is read with a
        // default of true, so it must have been stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("cryFilter", false));
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(main).getBoolean("motionFilter", true));
    }

    private static LinearLayout insights(View root) {
        return root.findViewById(R.id.cry_insights_main_layout);
    }

    @Test
    public void insightsShowTheHeadlineCountsWithTheirChangeRowsThatExpandAndTheGraphs() throws Exception {
        WatchCameraActivity main = start(true);
        // Names the baby, so the texts use its name instead of the generic wording seen in the
        // next test.
        InvidyoApi.createDomainChild("Deniz", null, null, null, 0, null, main);
        long now = System.currentTimeMillis();
        event("cry", now - 3 * HOUR, 40);
        event("cry", now - HOUR, 20);
        event("cough", now - 2 * HOUR, 5);
        // 30 hours back lands in the previous 24-hour window: one 30 s cry there, against two
        // cries of 40 + 20 s now, gives one more time and 30 s more.
        event("cry", now - 30 * HOUR, 30);
        View root = openCry(main, "cry_insights", R.id.summary_wrapper);
        assertTrue(top(main) instanceof CryInsightsFragment);

        assertEquals("Deniz cried 2 times in these 24 hours", text(root, R.id.summary_main_text));
        // Rows: crying days, crying time, coughing days; then counts and durations, the two day graphs.
        LinearLayout rows = insights(root);
        assertEquals("Deniz cried on 2 of the last 7 days", text(rows.getChildAt(0), R.id.insight_main_text));
        assertEquals("Deniz coughed on 1 of the last 14 days", text(rows.getChildAt(2), R.id.insight_main_text));
        View counts = rows.getChildAt(3);
        assertEquals("2 times", text(counts, R.id.count_main_text));
        assertEquals("1 time more than the day before", text(counts, R.id.count_change_text));
        // An increase uses the negative colour.
        assertEquals(main.getColor(R.color.cry_insight_negative), ((TextView) counts.findViewById(R.id.count_change_text)).getCurrentTextColor());
        assertEquals("1 min 0 s", text(counts, R.id.duration_main_text));
        assertEquals("30 s more than the day before", text(counts, R.id.duration_change_text));
        ViewGroup countGraph = rows.getChildAt(4).findViewById(R.id.day_graph_body);
        assertEquals(24, countGraph.getChildCount());
        // No hour has more than one episode, so the graph's maximum label is 1.
        assertEquals("1 " + main.getString(R.string.episodes), text(rows.getChildAt(4), R.id.maxText));

        // A row expands into its detail graph, a bar a day, the last day's value shown.
        rows.getChildAt(0).performClick();
        LinearLayout details = rows.getChildAt(0).findViewById(R.id.insight_detail_list);
        // The detail graph is added after the click, so the test polls for it.
        waitFor(() -> details.getChildCount() == 1);
        assertEquals("2\u00a0times on the last day. Crying episodes a day over the week", text(details.getChildAt(0), R.id.graph_detail_text));
        assertEquals("2", text(details.getChildAt(0), R.id.day_7_value_text));
        assertEquals(View.INVISIBLE, details.getChildAt(0).findViewById(R.id.day_6_value_text).getVisibility());
    }

    @Test
    public void aQuieterDayShowsTheDecreaseAndAnEqualTimeNoChange() throws Exception {
        WatchCameraActivity main = start(true);
        long now = System.currentTimeMillis();
        event("cry", now - HOUR, 40);
        event("cry", now - 30 * HOUR, 20);
        // Two 20 s cries two hours apart stay separate episodes: two the day before against one
        // now gives one less, while 20 + 20 s equals the current 40 s, hence no change.
        event("cry", now - 28 * HOUR, 20);
        View root = openCry(main, "cry_insights", R.id.summary_wrapper);

        View counts = insights(root).getChildAt(3);
        assertEquals("1 time less than the day before", text(counts, R.id.count_change_text));
        // A decrease uses the positive colour.
        assertEquals(main.getColor(R.color.cry_insight_positive), ((TextView) counts.findViewById(R.id.count_change_text)).getCurrentTextColor());
        assertEquals("same as the day before", text(counts, R.id.duration_change_text));
        // No child name is stored here, so the headline uses the generic wording.
        assertEquals("Your baby cried 1 time in these 24 hours", text(root, R.id.summary_main_text));
    }

    @Test
    public void aSubscribedCamerasLiveViewShowsTheCryInsightGlanceCardNamingTheBaby() throws Exception {
        // The stored child record's label names the baby on the card.
        camera(true).children.add(Map.of("label", "Deniz"));
        event("cry", System.currentTimeMillis() - HOUR, 20);
        WatchCameraActivity main = main();
        LiveViewFragment watch = (LiveViewFragment) top(main);
        // The cry insight card first, then the cry's own.
        waitFor(() -> watch.recentCardsContainer.getChildCount() == 2);
        View card = watch.recentCardsContainer.getChildAt(0);
        assertEquals(main.getString(R.string.cry_insights), text(card, R.id.activity_text));
        assertEquals("Deniz cried 1 time in these 24 hours", text(card, R.id.summary_main_text));
        ViewGroup rows = card.findViewById(R.id.activity_details);
        // The card holds three insight rows.
        assertEquals(3, rows.getChildCount());
        assertEquals("Deniz cried on 1 of the last 7 days", text(rows.getChildAt(0), R.id.insight_main_text));
    }

    @Test
    public void withoutEventsTheInsightsSayThereIsNoData() throws Exception {
        WatchCameraActivity main = start(true);
        View root = openCry(main, "cry_insights", R.id.summary_wrapper);
        LinearLayout rows = insights(root);
        // Three rows and the week's no-data label; no counts or day graphs.
        assertEquals(4, rows.getChildCount());
        // The fourth child is a plain TextView holding the no-data string.
        assertEquals(main.getString(R.string.insight_seven_day_no_data), ((TextView) rows.getChildAt(3)).getText().toString());
    }
}
