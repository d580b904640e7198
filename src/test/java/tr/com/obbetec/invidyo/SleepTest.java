/*
 * Robolectric tests of the sleep screens, each starting from a fresh account with one camera,
 * registered under SERIAL, whose auto-sleep flag the test chooses. Sleep data enters in two ways:
 * log() saves a manual session through InvidyoApi, and record() posts camera records for SERIAL to
 * the server. openSleep() opens SleepAnalysisFragment from the bottom menu and waits until its
 * data is shown. The tests then drive rows, the edit panel, time pickers (pick) and the 16 by 9
 * crib grid (drag), and check the texts and visibilities they produce. Days are counted back from
 * the start of today, so the data falls inside the week that is first displayed.
 */
package tr.com.obbetec.invidyo;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import app.api.InvidyoApi;
import app.model.Session;
import app.ui.LiveViewFragment;
import app.ui.SleepAnalysisFragment;
import server.Store;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.main;
import static tr.com.obbetec.invidyo.StandIn.record;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.top;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** The sleep screens' jobs, from the app's start, on sleep data made through the app and the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SleepTest {

    /**
     * The same serial registers the camera and addresses the camera records, which ties those
     * records to the account's only camera.
     */
    private static final String SERIAL = "A1B2C3D4E5F6";

    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    /** The main screen of a fresh account with one camera (with auto sleep, as the server sets it). */
    private static WatchCameraActivity start(boolean autoSleep) throws Exception {
        Store store = StandIn.server();
        Store.Account account = account(store);
        register(account, SERIAL, "INV400", "Nursery");
        // The flag is written as "true" or "false" on the first camera's map, overriding the
        // server's own setting, before main() loads the cameras.
        account.cameras.get(0).put("autoSleepEnabled", String.valueOf(autoSleep));
        return main();
    }

    /** A finished manual log saved through the app: prep, sleep and wake at these times. */
    private static void log(WatchCameraActivity main, DateTime prep, DateTime sleep, DateTime wake) {
        Session session = new Session(true);
        // The log is tied to the camera currently shown on the main screen.
        session.marker = main.currentResource.id;
        // Prep time goes into startTime, sleep time into endTime and wake time into finishTime;
        // the edit test reads them back with those getters.
        session.startTime = prep.getMillis();
        session.endTime = sleep.getMillis();
        session.finishTime = wake.getMillis();
        // Anything but "success" from the API fails the test here rather than later in the screen.
        assertEquals("success", InvidyoApi.createSleepLog(main, session));
    }

    /** The bottom menu's sleep button, then the screen once its data is shown. */
    private static SleepAnalysisFragment openSleep(WatchCameraActivity main) throws Exception {
        main.findViewById(R.id.menu_sleep_button).performClick();
        // Gives the click's fragment change time to take effect before the tag is checked.
        settle(10);
        assertEquals("sleep_analysis", main.currentFragmentTag);
        SleepAnalysisFragment sleep = (SleepAnalysisFragment) top(main);
        // Both waits are needed: the main layout turns visible once data arrives, and the list is
        // filled after that.
        waitFor(() -> sleep.rootView.findViewById(R.id.analysis_main_layout).getVisibility() == View.VISIBLE);
        settle(10);
        return sleep;
    }

    private static String text(SleepAnalysisFragment sleep, int id) {
        return ((TextView) sleep.rootView.findViewById(id)).getText().toString();
    }

    private static int rows(SleepAnalysisFragment sleep) {
        // Counts every child of the list, day headings included, so one log on one day gives 2.
        return ((LinearLayout) sleep.rootView.findViewById(R.id.sleep_list)).getChildCount();
    }

    @Test
    public void aWeekOfSleepShowsAveragesChartTableAndListAndMovesByWeeks() throws Exception {
        WatchCameraActivity main = start(false);
        // Three days back keeps both logs inside the week first shown and before today.
        DateTime day = DateTime.now().withTimeAtStartOfDay().minusDays(3);
        // Prep 20:30, asleep 21:00, awake at 06:00 the next morning, since 30 hours past midnight
        // is 06:00 a day later.
        log(main, day.plusHours(20).plusMinutes(30), day.plusHours(21), day.plusHours(30));
        // Prep equals sleep at 13:00, so the nap has no separate prep time; awake at 14:30.
        log(main, day.plusHours(13), day.plusHours(13), day.plusHours(14).plusMinutes(30));
        SleepAnalysisFragment sleep = openSleep(main);

        // Night 21:00-06:00 is 9 h, the nap 13:00-14:30 1.5 h; the prep half hour counts as awake at night.
        assertEquals("9", text(sleep, R.id.avg_sleep_text));
        assertEquals("1.5", text(sleep, R.id.avg_nap_text));
        assertEquals("30", text(sleep, R.id.avg_sleep_awake_text));
        // The day's heading and a row per log.
        assertEquals(3, rows(sleep));
        // The first week shown is the current one, so there is no later week to move to.
        assertEquals(View.INVISIBLE, sleep.nextButton.getVisibility());

        sleep.prevButton.performClick();
        // Going back one week leaves no logs, and the list empties once that week is loaded.
        waitFor(() -> rows(sleep) == 0);
        assertEquals(7, (int) sleep.dayOffset);
        assertEquals("-", text(sleep, R.id.avg_sleep_text));
        assertEquals(View.VISIBLE, sleep.nextButton.getVisibility());

        sleep.nextButton.performClick();
        waitFor(() -> rows(sleep) == 3);
        assertEquals(0, (int) sleep.dayOffset);
    }

    private static View row(SleepAnalysisFragment sleep, int index) {
        return ((LinearLayout) sleep.rootView.findViewById(R.id.sleep_list)).getChildAt(index);
    }

    /** The shown time picker set to that time and confirmed. */
    private static void pick(WatchCameraActivity main, int hour, int minute) throws Exception {
        // The picker dialog appears only after the click is handled, so it is looked up after a
        // settle.
        settle(4);
        TimePickerDialog dialog = (TimePickerDialog) ((androidx.fragment.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("sleepTimePicker")).getDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(4);
    }

    @Test
    public void aLogIsMovedToAnotherDayGivenAWakeTimeOnTheNextMorningAndDeleted() throws Exception {
        WatchCameraActivity main = start(false);
        DateTime day = DateTime.now().withTimeAtStartOfDay().minusDays(3);
        // A 9 h night from 21:00 to 06:00 the next day.
        log(main, day.plusHours(21), day.plusHours(21), day.plusHours(30));
        SleepAnalysisFragment sleep = openSleep(main);
        assertEquals("9", text(sleep, R.id.avg_sleep_text));

        // Row 0 is the day heading, so the log itself is row 1.
        row(sleep, 1).findViewById(R.id.sleep_row_edit_button).performClick();
        settle(2);
        assertEquals(View.VISIBLE, sleep.editPanel.getVisibility());
        // The day picker runs from seven days back to today; two days back moves the log a day later.
        LinearLayout days = sleep.editPanel.findViewById(R.id.edit_sleep_day_pick_layout);
        assertEquals(8, days.getChildCount());
        days.getChildAt(5).performClick();
        // Only the day of the sleep time changes; it stays at 21:00, one day later.
        assertEquals(day.plusDays(1).plusHours(21).getMillis(), (long) sleep.editingRecord.getEndTime());
        // A wake time before the sleep time is the next morning's: 21:00 to 05:00 is 8 h.
        sleep.editPanel.findViewById(R.id.edit_sleep_wake_time_wrapper).performClick();
        pick(main, 5, 0);
        // 05:00 is before 21:00, so the wake time falls on the morning after the moved day, two
        // days after the original one.
        assertEquals(day.plusDays(2).plusHours(5).getMillis(), (long) sleep.editingRecord.getFinishTime());
        sleep.editPanel.findViewById(R.id.edit_sleep_save_button).performClick();
        waitFor(() -> sleep.editPanel.getVisibility() == View.GONE);
        waitFor(() -> "8".equals(text(sleep, R.id.avg_sleep_text)));
        // The heading now shows the moved day, formatted as the app formats it.
        assertEquals(BaseActivity.fullDateWeekdayFormat.format(day.plusDays(1).plusHours(21).getMillis()),
                text((TextView) row(sleep, 0).findViewById(R.id.sleep_row_date_text)));

        row(sleep, 1).findViewById(R.id.sleep_row_delete_button).performClick();
        settle(2);
        AlertDialog confirm = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Deletion waits for the confirmation dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(sleep) == 0);
        assertEquals("-", text(sleep, R.id.avg_sleep_text));

        // A nap logged without a prep time stays without one, on the panel and in its row.
        sleep.rootView.findViewById(R.id.add_sleep_log_button).performClick();
        settle(2);
        // The add button reuses the same edit panel, so the day row found earlier is clicked
        // again, two days back.
        days.getChildAt(5).performClick();
        sleep.editPanel.findViewById(R.id.edit_sleep_sleep_time_wrapper).performClick();
        pick(main, 13, 0);
        sleep.editPanel.findViewById(R.id.edit_sleep_wake_time_wrapper).performClick();
        pick(main, 14, 30);
        // The prep field still shows its unset label, as no prep time was picked.
        assertEquals(main.getString(R.string.prep_set), text((TextView) sleep.editPanel.findViewById(R.id.edit_sleep_prep_time_text)));
        sleep.editPanel.findViewById(R.id.edit_sleep_save_button).performClick();
        // One heading and one nap row.
        waitFor(() -> rows(sleep) == 2);
        assertEquals("1.5", text(sleep, R.id.avg_nap_text));
        assertEquals(View.GONE, row(sleep, 1).findViewById(R.id.sleep_row_prep_wrapper).getVisibility());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void autoSleepRecordsTheCameraSentShowAsOneRowThatCannotBeEdited() throws Exception {
        WatchCameraActivity main = start(true);
        DateTime day = DateTime.now().withTimeAtStartOfDay().minusDays(3);
        // A 4 h record with mode "1" from 22:00 to 02:00 the next day.
        record(SERIAL, "sleep", "start", String.valueOf(day.plusHours(22).getMillis()), "end", String.valueOf(day.plusHours(26).getMillis()), "mode", "1");
        // Starts where the first ends and lasts 30 minutes with mode "2"; the assertions below
        // expect it counted as awake.
        record(SERIAL, "sleep", "start", String.valueOf(day.plusHours(26).getMillis()), "end", String.valueOf(day.plusHours(26).plusMinutes(30).getMillis()), "mode", "2");
        SleepAnalysisFragment sleep = openSleep(main);

        // 4 h asleep; the half hour awake in bed counts as awake.
        assertEquals("4", text(sleep, R.id.avg_sleep_text));
        assertEquals("30", text(sleep, R.id.avg_sleep_awake_text));
        assertEquals(View.VISIBLE, sleep.rootView.findViewById(R.id.legend_night_awake_box).getVisibility());
        // One heading and a single row for both camera records.
        assertEquals(2, rows(sleep));
        // Rows built from camera records hide their edit and delete buttons.
        assertEquals(View.GONE, row(sleep, 1).findViewById(R.id.sleep_row_edit_button).getVisibility());
        assertEquals(View.GONE, row(sleep, 1).findViewById(R.id.sleep_row_delete_button).getVisibility());
        // No crib marked yet: auto sleep waits for one.
        assertEquals(View.VISIBLE, sleep.rootView.findViewById(R.id.auto_sleep_info_wrapper).getVisibility());
        assertEquals(main.getString(R.string.tap_to_mark_crib_button), text(sleep, R.id.mark_crib_button_text));
        // The crib tutorial button plays the crib video.
        sleep.rootView.findViewById(R.id.mark_crib_2).performClick();
        String path = shadowOf((VideoView) sleep.rootView.findViewById(R.id.video_view)).getVideoPath();
        // The video path ends in a resource id, so its last segment is parsed and turned back into
        // the resource's entry name.
        assertEquals("crib_marking_video_2018", main.getResources().getResourceEntryName(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1))));
    }

    @Test
    public void withoutAutoSleepTheCameraRecordsStayOut() throws Exception {
        WatchCameraActivity main = start(false);
        DateTime day = DateTime.now().withTimeAtStartOfDay().minusDays(3);
        record(SERIAL, "sleep", "start", String.valueOf(day.plusHours(22).getMillis()), "end", String.valueOf(day.plusHours(26).getMillis()), "mode", "1");
        SleepAnalysisFragment sleep = openSleep(main);
        // The same kind of record is left out while auto sleep is off, so the week shows neither
        // rows nor averages.
        assertEquals(0, rows(sleep));
        assertEquals("-", text(sleep, R.id.avg_sleep_text));
    }

    @Test
    public void aSleepLoggedOnTheLiveViewPanelWithItsTimesPickedShowsInTheAnalysis() throws Exception {
        WatchCameraActivity main = start(false);
        LiveViewFragment watch = (LiveViewFragment) top(main);
        View panel = watch.rootView.findViewById(R.id.sleep_tracker_panel);
        // The action button's container must show before it is clicked.
        assertEquals(View.VISIBLE, ((View) watch.actionButton.getParent()).getVisibility());
        watch.actionButton.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        View prep = panel.findViewById(R.id.sleep_prepare_button);
        // The prep button gets its listener only after the panel is set up, so the click waits for
        // it.
        waitFor(prep::hasOnClickListeners);
        prep.performClick();
        // Tapping prep starts the elapsed timer.
        waitFor(() -> watch.elapsedTimer.getVisibility() == View.VISIBLE);

        // Put to bed three hours ago and asleep two hours ago, as picked; woken now: 2 h asleep.
        DateTime now = DateTime.now();
        panel.findViewById(R.id.sleep_prepare_button_time_change_button).performClick();
        // Sets the prep time three hours back, keeping the current minute.
        pick(main, now.minusHours(3).getHourOfDay(), now.getMinuteOfHour());
        panel.findViewById(R.id.sleep_sleep_button).performClick();
        TextView asleep = panel.findViewById(R.id.sleep_sleep_button_time);
        // The sleep time row appears only after the sleep button is tapped, so its change button
        // is used after this wait.
        waitFor(() -> panel.findViewById(R.id.sleep_sleep_button_time_wrapper).getVisibility() == View.VISIBLE);
        panel.findViewById(R.id.sleep_sleep_button_time_change_button).performClick();
        pick(main, now.minusHours(2).getHourOfDay(), now.getMinuteOfHour());
        // The shown time may carry a prefix, so only its end is compared with the picked time.
        waitFor(() -> text(asleep).endsWith(BaseActivity.timeFormat.format(now.minusHours(2).getMillis())));
        panel.findViewById(R.id.sleep_wake_button).performClick();
        // Tapping wake finishes the session and shows the summary panel.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.sleep_tracker_final_panel).getVisibility());
        ((TextView) panel.findViewById(R.id.sleep_summary_notes_text)).setText("Slept well");
        panel.findViewById(R.id.save_sleep_summary_button).performClick();
        waitFor(() -> main.getString(R.string.sleep_log_saved).equals(ShadowToast.getTextOfLatestToast()));
        // The prep button gets a listener again once the tracker has reset after saving.
        waitFor(prep::hasOnClickListeners);

        SleepAnalysisFragment sleep = openSleep(main);
        assertEquals(2, rows(sleep));
        // Asleep two hours ago and woken now gives 2 h, shown in parentheses with the app's hour
        // unit.
        assertTrue(text((TextView) row(sleep, 1).findViewById(R.id.sleep_row_sleep_text)).endsWith("(2" + main.getString(R.string.hour) + ")"));
        assertEquals("Slept well", text((TextView) row(sleep, 1).findViewById(R.id.sleep_row_notes_text)));
    }

    /** A finger drawn over the crib grid through the cells from .. to - 1 (cell = row * 16 + column), then lifted. */
    private static void drag(View grid, int from, int to) {
        for (int cell = from; cell <= to; cell++) {
            int at = Math.min(cell, to - 1);
            int action = cell == from ? MotionEvent.ACTION_DOWN : cell == to ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (at % 16 + 0.5f) * grid.getWidth() / 16, (at / 16 + 0.5f) * grid.getHeight() / 9, 0));
        }
    }

    @Test
    public void theCribIsMarkedOnTheCamerasSnapshotFromTwentyConnectedCellsAndShownAgain() throws Exception {
        WatchCameraActivity main = start(true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 160 by 90 bitmap is stored as PNG and sent base64-encoded as the camera's
        // snapshot.
        Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        record(SERIAL, "snapshot", "time", String.valueOf(System.currentTimeMillis()), "image", "crib.png",
                "image.data", Base64.getEncoder().encodeToString(png.toByteArray()), "clear", "true");
        SleepAnalysisFragment sleep = openSleep(main);
        sleep.rootView.findViewById(R.id.auto_sleep_info_wrapper).performClick();
        ImageView grid = sleep.rootView.findViewById(R.id.crib_mark_grid);
        // Touch positions are computed from the grid's size, so the test also waits until it has
        // been laid out.
        waitFor(() -> grid.getDrawable() != null && grid.getWidth() > 0);
        assertEquals(View.GONE, sleep.rootView.findViewById(R.id.crib_motion_warning).getVisibility());

        // Row 4 whole and three cells of row 5: 19 cells are too few.
        drag(grid, 64, 83);
        sleep.rootView.findViewById(R.id.save_crib_mark_button).performClick();
        // The count in the toast is the 19 cells marked so far.
        assertEquals(main.getString(R.string.crib_size_small, "19"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, sleep.rootView.findViewById(R.id.crib_mark_wrapper).getVisibility());
        // Down and up both land on cell 83, which brings the mark to 20 connected cells.
        drag(grid, 83, 84);
        sleep.rootView.findViewById(R.id.save_crib_mark_button).performClick();
        // With enough cells the save goes through and the marking panel closes.
        assertEquals(View.GONE, sleep.rootView.findViewById(R.id.crib_mark_wrapper).getVisibility());

        // Saved, the marks come back from the server and show on the snapshot again.
        waitFor(() -> sleep.rootView.findViewById(R.id.update_crib_panel).getVisibility() == View.VISIBLE);
        for (int i = 0; i < 144; i++) {
            // Exactly cells 64 to 83 are marked in the 144-cell grid read back after saving.
            assertEquals(i >= 64 && i < 84, sleep.cribMarks[i]);
        }
        // Clearing the image makes the next wait prove the snapshot is loaded again.
        grid.setImageDrawable(null);
        sleep.rootView.findViewById(R.id.auto_sleep_info_wrapper).performClick();
        waitFor(() -> grid.getDrawable() != null);
        // The tap-to-mark hint stays hidden once marks exist.
        assertEquals(View.GONE, sleep.rootView.findViewById(R.id.tap_to_mark_text).getVisibility());

        // A finger run from the last cell of row 2 past the grid's right edge marks that cell only.
        float y = 2.5f * grid.getHeight() / 9;
        // 15.5 / 16 of the width is column 15, so the touch starts on cell 2 * 16 + 15 = 47.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15.5f * grid.getWidth() / 16, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 16.5f * grid.getWidth() / 16, y, 0));
        // The finger ends past the right edge, where column 16 could wrap onto cell 48 at the
        // start of row 3.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 16.5f * grid.getWidth() / 16, y, 0));
        assertTrue(sleep.cribMarks[47]);
        // Only cell 47 is marked; the overflow does not spill onto cell 48.
        assertFalse(sleep.cribMarks[48]);
    }
}
