/*
 * Robolectric tests that drive the app from its main screen into the sensor pages and the camera's
 * settings screen, against data seeded into the Store returned by StandIn.server(). Each test
 * first calls camera() to register one camera under SERIAL and record its starting settings, then
 * records readings, events or other state, and only then calls main(), so the screens open on what
 * was seeded. The static helpers open the settings screen, expand its sections, answer the latest
 * dialog, send drags and find live-view cards, and SetupShareTest reuses settings() and section().
 * Assertions read both the screens' fields and what CameraRepository or InvidyoApi load back, so
 * each change is checked on the app and on the server.
 */
package tr.com.obbetec.invidyo;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.components.LimitLine;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.http.CameraRepository;
import app.model.Settings;
import app.model.TimeSpan;
import app.ui.AirQualityFragment;
import app.ui.CameraSettingsFragment;
import app.ui.HumidityFragment;
import app.ui.LiveViewFragment;
import app.ui.SensorFragment;
import app.ui.TemperatureFragment;
import server.Store;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tr.com.obbetec.invidyo.StandIn.account;
import static tr.com.obbetec.invidyo.StandIn.main;
import static tr.com.obbetec.invidyo.StandIn.record;
import static tr.com.obbetec.invidyo.StandIn.register;
import static tr.com.obbetec.invidyo.StandIn.settle;
import static tr.com.obbetec.invidyo.StandIn.top;
import static tr.com.obbetec.invidyo.StandIn.waitFor;

/** Room readings and the camera's settings, from the app's start, on what the camera stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class SensorsSettingsTest {

    /**
     * Serial of the single camera that camera() registers; record() and rule() calls key on it, so
     * every test in this class works on that one camera.
     */
    static final String SERIAL = "A1B2C3D4E5F6";

    /**
     * Runs once after the class's last test, so the server is not stopped between tests.
     */
    @AfterClass
    public static void stopServer() {
        server.StandInServer.stop();
    }

    /** A camera of that model that reports cry, cough and face detection on, on an account of that unit. */
    static void camera(String model, String unit) throws Exception {
        // Seeding happens before any test calls main(), so the screens start from this data.
        Store store = StandIn.server();
        // The unit is set on the account, not on the camera; with FAHRENHEIT a 24 °C reading shows
        // as 24 × 1.8 + 32 = 75.2, displayed as 75.
        account(store).temperatureUnit = unit;
        // The title Nursery registered here is what backOnTheLiveView later expects in the camera
        // title bar.
        register(store.account("parent@mail.example"), SERIAL, model, "Nursery");
        // Settings go in as alternating key and value strings. Later tests start from these
        // values: the notification test waits for buffering and faceEnabled to leave true, and the
        // sensitivity test waits for videoQuality and nightVisionLevel to reach 2 from 1 and 0.
        record(SERIAL, "settings", "buffering", "true", "scaled", "true", "cached", "true", "faceEnabled", "true", "verbose", "true",
                "motionEnabled", "true", "motionLevel", "1", "videoQuality", "1", "nightVisionLevel", "0");
    }

    /** The camera's settings screen, from the camera screen's settings button, with its notification rules read. */
    static CameraSettingsFragment settings(WatchCameraActivity main) throws Exception {
        // The click replaces the top fragment, and the settle gives that work time to finish
        // before top(main) reads it.
        main.findViewById(R.id.cam_settings_button).performClick();
        settle(4);
        CameraSettingsFragment settings = (CameraSettingsFragment) top(main);
        // The notification rule loads after the screen opens; a set ruleId and a visible humidity
        // range mark that it has arrived, so callers read switches and ranges only after the load.
        waitFor(() -> settings.ruleId != null && settings.humidityRange.getVisibility() == android.view.View.VISIBLE);
        settle(4);
        return settings;
    }

    /** A tap on a section's header opens it (and closes the open one). */
    static void section(CameraSettingsFragment settings, int header) throws Exception {
        // The header's own listener toggles the section, and the settle gives it time to open
        // before views inside it are touched or measured.
        settings.getView().findViewById(header).performClick();
        settle(10);
    }

    /**
     * Clicks a button, such as DialogInterface.BUTTON_POSITIVE, on the most recently shown dialog.
     * The caller must have opened that dialog just before, and the dialog must be an androidx
     * AlertDialog or the cast throws.
     */
    static void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle(10);
    }

    /** A finger drag on the view from (x1, y) to (x2, y). */
    static void drag(android.view.View view, float x1, float x2) throws Exception {
        // All three events use the vertical middle, so only x changes. The move jumps straight to
        // x2 with no points in between, and x1 equal to x2 makes a tap.
        float y = view.getHeight() / 2f;
        // Every event keeps the same down time while event times step by 50 ms, so the three
        // events form one touch that lasts 100 ms.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x1, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, x2, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, x2, y, 0));
        settle(4);
    }

    /** Where a range view draws position p: its track is inset 16 dp at both ends. */
    static float at(me.bendik.simplerangeview.SimpleRangeView range, int p) {
        // 16 dp converted to pixels, for example 32 px at density 2.
        float inset = 16 * range.getResources().getDisplayMetrics().density;
        // Maps a position linearly onto the inner track. For example, at density 1 with a width of
        // 432 px and a count of 100, p = 80 lands at 16 + 80 × 400 / 100 = 336 px.
        return inset + p * (range.getWidth() - 2 * inset) / range.getCount();
    }

    /**
     * Reads the camera's detection rules through InvidyoApi and returns the first one with that
     * level; the tests use level 2 for temperature and level 3 for humidity. It returns null when
     * no rule matches, so a caller's field access then throws.
     */
    static app.model.ScoreRange rule(WatchCameraActivity main, int level) {
        for (Object rule : app.api.InvidyoApi.getDetectionRules(SERIAL, main)) {
            if (((app.model.ScoreRange) rule).level == level) {
                return (app.model.ScoreRange) rule;
            }
        }
        return null;
    }

    /** Camera settings' turn-off, three hours on its dial, saved: the settings screen it was done on. */
    static CameraSettingsFragment turnOffForThreeHours(WatchCameraActivity main) throws Exception {
        // Opens a new settings screen, so the caller must be on the live view when calling this.
        CameraSettingsFragment settings = settings(main);
        section(settings, R.id.expandable_layout_turn_off_header);
        // Before the turn-off the button reads turnOff; turnOffForSomeHoursAndOnAgain later
        // expects turnOn, so this assertion fixes the starting state.
        assertEquals(main.getString(R.string.turnOff), settings.turnOffButton.getText().toString());
        settings.turnOffButton.performClick();
        settle(4);
        // The turn-off button opens a dialog that holds the radial picker; the picker has zero
        // width until it is laid out, so the tap waits for that.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        tr.com.obbetec.invidyo.views.radialpicker.RadialPickerLayout picker = dialog.findViewById(R.id.time_picker);
        waitFor(() -> picker.getWidth() > 0);
        // A tap at three o'clock on the twelve-hour dial: three hours.
        drag(picker, picker.getWidth() - 1, picker.getWidth() - 1);
        // The picked hours appear through the plural string resource with the count given as the
        // text "3".
        assertEquals(main.getString(R.string.turnOffForHoursPlural, "3"),
                ((TextView) dialog.findViewById(R.id.turnOffForHoursText)).getText().toString());
        dialog.findViewById(R.id.turnOffSave).performClick();
        // The saved turn-off is seen as fullscreen turning true on the current resource, and
        // turnOffForSomeHoursAndOnAgain checks the same flag on the server's copy.
        waitFor(() -> main.currentResource.fullscreen);
        return settings;
    }

    /** The live view's glance card of that title, once its cards are built. */
    static android.view.View card(LiveViewFragment watch, int title) throws Exception {
        // A one-element array lets the lambda store the match, because a lambda can only capture
        // effectively final locals.
        android.view.View[] found = new android.view.View[1];
        waitFor(() -> {
            // Each poll scans every card and keeps the last one whose activity_text equals the
            // title; cards appear only after the live view loads, so waitFor repeats until one
            // matches.
            for (int i = 0; i < watch.recentCardsContainer.getChildCount(); i++) {
                android.view.View card = watch.recentCardsContainer.getChildAt(i);
                if (watch.getString(title).equals(((TextView) card.findViewById(R.id.activity_text)).getText().toString())) {
                    found[0] = card;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Back on the live view: the camera's title, the settings and menu buttons and the bottom menu. */
    static LiveViewFragment backOnTheLiveView(WatchCameraActivity main) throws Exception {
        // Back from a settings or sensor page returns to the live view; the assertions check its
        // fragment tag, the camera title and that the three controls are visible again.
        main.onBackPressed();
        settle(10);
        assertEquals("watch", main.currentFragmentTag);
        assertEquals("Nursery", main.camTitleText.getText().toString());
        for (int id : new int[]{R.id.cam_settings_button, R.id.menu_button, R.id.bottom_menu}) {
            assertEquals(android.view.View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // Casts the top fragment, so any fragment other than the live view throws
        // ClassCastException here.
        return (LiveViewFragment) top(main);
    }

    /**
     * Reads the text of the TextView with that id in the page's own view hierarchy; a missing id
     * makes the cast or the call fail.
     */
    static String text(SensorFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * A Fahrenheit account gets three temperature readings, taken two days, one hour and one
     * minute ago, plus one humidity reading and one air reading. The test opens each sensor page
     * from the live view's cards and by swiping, and checks the values, the unit conversion and
     * the alert lines.
     */
    @Test
    public void readingsOverTheLastDayInTheAccountsUnitWithTheRangeLines() throws Exception {
        camera("InvidyoCam", "FAHRENHEIT");
        long now = System.currentTimeMillis();
        // 86_400_000 ms is one day, so this 30 °C reading is two days old and falls outside the
        // page's one-day window.
        record(SERIAL, "reading", "type", "temperature", "time", String.valueOf(now - 2 * 86_400_000L), "value", "30");
        // 3_600_000 ms is one hour, so this reading lies inside the window.
        record(SERIAL, "reading", "type", "temperature", "time", String.valueOf(now - 3_600_000), "value", "21");
        record(SERIAL, "reading", "type", "temperature", "time", String.valueOf(now - 60_000), "value", "24");
        record(SERIAL, "reading", "type", "humidity", "time", String.valueOf(now - 60_000), "value", "44");
        record(SERIAL, "reading", "type", "air", "time", String.valueOf(now - 60_000), "value", "2");
        // Readings outside the alert ranges: the live view's temperature and humidity glance cards.
        record(SERIAL, "event", "type", "temperature", "time", String.valueOf(now - 60_000));
        record(SERIAL, "event", "type", "humidity", "time", String.valueOf(now - 60_000));
        // main() comes after every record() call, so the first load sees all of the seeded data.
        WatchCameraActivity main = main();

        // This card exists only because of the temperature event recorded above.
        card((LiveViewFragment) top(main), R.string.temperature).performClick();
        settle(4);
        TemperatureFragment temperature = (TemperatureFragment) top(main);
        // The chart's data is set only after the readings load, so the assertions wait for it.
        waitFor(() -> temperature.temperatureChart.getData() != null);
        // The reading of two days ago is left out; 21 °C and 24 °C are 70 °F and 75 °F.
        assertEquals(2, temperature.samples.size());
        // Index 0 is the hour-old 21 °C reading: 21 × 1.8 + 32 = 69.8, held as 70.
        assertEquals(70L, (long) ((TimeSpan) temperature.samples.get(0)).end);
        // The second value text shows the newest reading, 24 °C, which is 75.2 °F and shows as 75.
        assertEquals("75" + main.getString(R.string.fahrenheit), text(temperature, R.id.sensor_value_text_2));
        // The alert range's lines: the default 19–27 °C in °F.
        List<LimitLine> lines = temperature.temperatureChart.getAxisLeft().getLimitLines();
        // Index 0 is the upper line, 27 × 1.8 + 32 = 80.6, and index 1 the lower line, 19 × 1.8 +
        // 32 = 66.2; both are compared within 0.01 to allow for float rounding.
        assertEquals(80.6f, lines.get(0).getLimit(), 0.01f);
        assertEquals(66.2f, lines.get(1).getLimit(), 0.01f);
        // The arrows cycle now, average, maximum.
        temperature.getView().findViewById(R.id.sensor_right_click).performClick();
        // A single right click moves from the current value to the average, and the mean of 70 and
        // 75, which is 72.5, shows as 72.
        assertEquals(main.getString(R.string.average), text(temperature, R.id.sensor_value_text_1));
        assertEquals("72" + main.getString(R.string.fahrenheit), text(temperature, R.id.sensor_value_text_2));

        // Swipes go on to humidity, and from there to air quality.
        temperature.onSwipeLeft();
        settle(4);
        HumidityFragment humidity = (HumidityFragment) top(main);
        waitFor(() -> humidity.temperatureChart.getData() != null);
        // Spaces are removed, so the check holds whether or not a space separates the value from
        // %.
        assertEquals("44%", text(humidity, R.id.sensor_value_text_2).replace(" ", ""));
        humidity.onSwipeLeft();
        settle(4);
        AirQualityFragment air = (AirQualityFragment) top(main);
        waitFor(() -> air.temperatureChart.getData() != null);
        // The air reading is not unit-converted: the recorded 2 comes back as 2.
        assertEquals(2L, (long) ((TimeSpan) air.samples.get(0)).end);

        // Back on the live view, its humidity card opens the humidity page.
        card(backOnTheLiveView(main), R.string.humidity).performClick();
        settle(4);
        // Only the type of the new top fragment is checked, not its values.
        assertTrue(top(main) instanceof HumidityFragment);
    }

    /**
     * On a Celsius account whose only temperature reading is two days old, the page has no samples
     * within its window and shows an average of 0.
     */
    @Test
    public void withoutReadingsInTheLastDayTheAverageIsZero() throws Exception {
        camera("InvidyoCam", "CELSIUS");
        long now = System.currentTimeMillis();
        record(SERIAL, "reading", "type", "temperature", "time", String.valueOf(now - 2 * 86_400_000L), "value", "30");
        record(SERIAL, "event", "type", "temperature", "time", String.valueOf(now - 60_000));
        WatchCameraActivity main = main();

        card((LiveViewFragment) top(main), R.string.temperature).performClick();
        settle(4);
        TemperatureFragment temperature = (TemperatureFragment) top(main);
        // The wait is on the value text, which the page fills even when it has no samples.
        waitFor(() -> !text(temperature, R.id.sensor_value_text_2).isEmpty());
        // The only reading is two days old, so the page has none to average.
        assertEquals(0, temperature.samples.size());
        temperature.getView().findViewById(R.id.sensor_right_click).performClick();
        assertEquals(main.getString(R.string.average), text(temperature, R.id.sensor_value_text_1));
        assertEquals("0" + main.getString(R.string.celcius), text(temperature, R.id.sensor_value_text_2));
    }

    /**
     * After a first rename to Bedroom, saving an empty name changes nothing: both the activity's
     * current title and the camera's title on the server stay Bedroom.
     */
    @Test
    public void renameRefusesAnEmptyName() throws Exception {
        camera("INV400", "CELSIUS");
        WatchCameraActivity main = main();
        CameraSettingsFragment settings = settings(main);
        EditText name = (EditText) settings.editNameText;
        name.setText("Bedroom");
        settings.saveNameButton.performClick();
        // The first save must be finished before the field is cleared, so that the second save
        // runs against the saved title.
        waitFor(() -> "Bedroom".equals(main.currentResource.title));
        name.setText("");
        settings.saveNameButton.performClick();
        // A fixed settle is used instead of a wait because nothing is expected to change; the
        // assertions that follow show that the title did not change.
        settle(20);
        assertEquals("Bedroom", main.currentResource.title);
        assertEquals("Bedroom", CameraRepository.loadCameras(true, main).get(0).title);
    }

    /**
     * Flips each notification switch and answers the dialog about its detection, then checks the
     * reopened screen and the server's camera settings against what each answer should have left.
     */
    @Test
    public void notificationTypesAndDetectionFollowTheSwitchesAndTheirDialogs() throws Exception {
        camera("INV400", "CELSIUS");
        WatchCameraActivity main = main();
        CameraSettingsFragment settings = settings(main);
        // The server's rule has every type on.
        assertTrue(settings.motionSwitch.I && settings.crySwitch.I && settings.coughSwitch.I && settings.faceSwitch.I);
        // Turning motion notifications off opens no dialog; the reopened screen later shows the
        // switch off.
        settings.motionSwitch.performClick();
        settle(10);
        // Cry notifications off: the dialog offers to turn cry detection off too; on again, to turn it on.
        settings.crySwitch.performClick();
        settle(4);
        // The positive answer also turns cry detection off, and the camera setting buffering then
        // drops to false, which the wait below checks.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(settings.cryDetectionSwitch.I);
        waitFor(() -> !main.currentResource.buffering);
        settings.crySwitch.performClick();
        settle(4);
        // Turning cry notifications back on and answering positive restores cry detection, and
        // buffering returns to true.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> main.currentResource.buffering);
        // Cough notifications off, but cough detection kept.
        settings.coughSwitch.performClick();
        settle(4);
        // The negative answer keeps cough detection on while its notifications go off.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(settings.coughDetectionSwitch.I);
        // Face notifications off and face detection with them.
        settings.faceSwitch.performClick();
        settle(4);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !main.currentResource.faceEnabled);

        // Opened again, the screen shows what the server holds now.
        main.showWatch();
        settle(10);
        CameraSettingsFragment again = settings(main);
        // Motion, cough and face notifications are off, and face detection followed its positive
        // answer.
        assertFalse(again.motionSwitch.I || again.coughSwitch.I || again.faceSwitch.I || again.faceDetectionSwitch.I);
        assertTrue(again.crySwitch.I && again.cryDetectionSwitch.I && again.coughDetectionSwitch.I);
        // The audio and smile switches were never touched and stay on.
        assertTrue(again.audioSwitch.I && again.smileSwitch.I);
        Settings camera = CameraRepository.loadCameras(true, main).get(0);
        assertFalse(camera.faceEnabled);
        // buffering and scaled keep the true values seeded by camera(); only faceEnabled changed.
        assertTrue(camera.buffering && camera.scaled);
    }

    /**
     * On a Fahrenheit account the range shows °F while the rule is stored in °C; dragging the
     * humidity start past the end is clamped.
     */
    @Test
    public void alertRangesAreSavedInCelsiusAndAnEndCannotPassTheOther() throws Exception {
        camera("INV400", "FAHRENHEIT");
        WatchCameraActivity main = main();
        CameraSettingsFragment settings = settings(main);
        // The Fahrenheit range shows the default 19–27 °C rule as 66–80 °F.
        assertEquals(66, settings.temperatureRange.getStart());
        assertEquals(80, settings.temperatureRange.getEnd());
        section(settings, R.id.expandable_layout_notification_header);
        // The range has zero width until its section opens, and at() needs that width.
        waitFor(() -> settings.temperatureRange.getWidth() > 0);
        // Drags the end knob from where position 80 is drawn to position 86.
        drag(settings.temperatureRange, at(settings.temperatureRange, 80), at(settings.temperatureRange, 86));
        assertEquals(86, settings.temperatureRange.getEnd());
        // Saved a second after the last move, in Celsius: 86 °F is 30 °C.
        settle(30);
        // Level 2 is the temperature rule; 86 °F gives (86 − 32) / 1.8 = 30 °C.
        assertEquals(30f, rule(main, 2).maxValue, 0.01f);
        // The start was never dragged but is saved again from the shown 66 °F: (66 − 32) / 1.8 =
        // 18.89, not the original 19.
        assertEquals(18.89f, rule(main, 2).minValue, 0.01f);

        // Humidity 15–50 %: a start dragged past the end stops one below it.
        assertEquals(15, settings.humidityRange.getStart());
        // Drags the start from 15 toward 80, which is past the end at 50.
        drag(settings.humidityRange, at(settings.humidityRange, 15), at(settings.humidityRange, 80));
        // The start stops at end − 1 = 49, so the two ends never meet.
        assertEquals(49, settings.humidityRange.getStart());
        assertEquals(50, settings.humidityRange.getEnd());
        // The range text is built from the clamped values.
        assertEquals(main.getString(R.string.hum_range, 49, 50), settings.humidityRangeText.getText().toString());
        settle(30);
        // Level 3 is the humidity rule, and its values are stored without conversion.
        assertEquals(49f, rule(main, 3).minValue, 0.01f);
        assertEquals(50f, rule(main, 3).maxValue, 0.01f);
    }

    /**
     * Taps the right end of the motion, night vision and quality bars, taps the left end of the
     * audio bar and turns on vertical flip, then checks that the server's camera and the current
     * resource hold the new values.
     */
    @Test
    public void sensitivityNightVisionQualityAndFlip() throws Exception {
        camera("INV400", "CELSIUS");
        WatchCameraActivity main = main();
        CameraSettingsFragment settings = settings(main);
        // A tap at the right end of each bar, in its section: the highest level.
        int[] sections = {R.id.expandable_layout_sensitivity_header, R.id.expandable_layout_night_vison_header, R.id.expandable_layout_quality_header};
        com.warkiz.widget.IndicatorSeekBar[] bars = {settings.motionSeekBar, settings.nightVisionSeekBar, settings.threeValuesSeekBar};
        for (int i = 0; i < bars.length; i++) {
            section(settings, sections[i]);
            if (i == 0) {
                // Audio off: the far left.
                drag(settings.audioSeekBar, 0, 0);
            }
            // A tap one pixel inside the right edge gives each bar its top level, which the
            // assertions below expect to be 2.
            drag(bars[i], bars[i].getWidth() - 1, bars[i].getWidth() - 1);
        }
        section(settings, R.id.expandable_layout_flip_header);
        settings.getView().findViewById(R.id.vid_vertical_flip).performClick();
        settle(10);
        // The saves happen asynchronously, so the test waits until the live resource shows both
        // the quality and the night vision level at 2.
        waitFor(() -> main.currentResource.videoQuality == 2 && main.currentResource.nightVisionLevel == 2);
        assertEquals(android.view.View.VISIBLE, settings.getView().findViewById(R.id.audio_turned_off).getVisibility());
        Settings camera = CameraRepository.loadCameras(true, main).get(0);
        assertTrue(camera.motionEnabled);
        assertEquals(2, camera.motionLevel);
        assertFalse(camera.audioEnabled);
        assertEquals(2, camera.nightVisionLevel);
        assertEquals(2, camera.videoQuality);
        // The vertical flip shows up as flipMode 1 both on the server and on the current resource.
        assertEquals(1, camera.flipMode);
        assertEquals(1, main.currentResource.flipMode);
    }

    /**
     * Turns the camera off for three hours, checks the button text, the server flag and the live
     * view's overlay, then turns it back on from a reopened settings screen.
     */
    @Test
    public void turnOffForSomeHoursAndOnAgain() throws Exception {
        camera("INV400", "CELSIUS");
        WatchCameraActivity main = main();
        CameraSettingsFragment settings = turnOffForThreeHours(main);
        assertEquals(main.getString(R.string.turnOn), settings.turnOffButton.getText().toString());
        assertTrue(CameraRepository.loadCameras(true, main).get(0).fullscreen);
        // Back on the live view: the turned-off overlay.
        LiveViewFragment watch = backOnTheLiveView(main);
        assertEquals(android.view.View.VISIBLE, watch.offlineOverlay.getVisibility());
        assertEquals(main.getString(R.string.cam_turned_off), watch.camOfflineText.getText().toString());

        CameraSettingsFragment again = settings(main);
        // On the reopened screen the same button turns the camera back on without opening the
        // dial.
        again.turnOffButton.performClick();
        waitFor(() -> main.getString(R.string.turnOff).equals(again.turnOffButton.getText().toString()));
        // The server's fullscreen flag is back to false.
        assertFalse(CameraRepository.loadCameras(true, main).get(0).fullscreen);
    }

    /**
     * The single summary time row starts as 08:00-20:00. The test edits it through TimeRangeDialog
     * and checks that the new time survives reopening the screen.
     */
    @Test
    public void summaryClipTimeIsChangedAndKept() throws Exception {
        camera("INV400", "CELSIUS");
        WatchCameraActivity main = main();
        CameraSettingsFragment settings = settings(main);
        waitFor(() -> settings.timeRangeContainer.getChildCount() == 1);
        android.view.View row = settings.timeRangeContainer.getChildAt(0);
        assertEquals("08:00-20:00", ((TextView) row.findViewById(R.id.summary_time)).getText().toString());
        row.performClick();
        settle(4);
        // The dialog is a framework fragment, so it is found through getFragmentManager rather
        // than the support manager, under the tag time_fragment.
        app.render.TimeRangeDialog dialog = (app.render.TimeRangeDialog) main.getFragmentManager().findFragmentByTag("time_fragment");
        dialog.tp_start.setHour(9);
        // The minute spinner's second place is :30.
        dialog.tp_start.setMinute(1);
        dialog.tp_end.setHour(21);
        // The title follows the pickers: hour 9 with minute index 1 gives 09:30, and hour 21 with
        // the end minute untouched gives 21:00.
        assertEquals("09:30-21:00", dialog.tv_picker_title.getText().toString());
        dialog.b_setRange.performClick();
        settle(20);
        // The same row view updates in place after the save.
        assertEquals("09:30-21:00", ((TextView) row.findViewById(R.id.summary_time)).getText().toString());

        // A reopened screen rebuilds its rows from the server, so the kept time proves that the
        // save reached the server.
        main.showWatch();
        settle(10);
        CameraSettingsFragment again = settings(main);
        waitFor(() -> again.timeRangeContainer.getChildCount() == 1);
        assertEquals("09:30-21:00", ((TextView) again.timeRangeContainer.getChildAt(0).findViewById(R.id.summary_time)).getText().toString());
    }

    /**
     * A lullaby state recorded as playing tints the live view's button; a colour filter being set
     * marks that the state has arrived.
     */
    @Test
    public void theLullabyTheCameraPlaysShowsOnItsButton() throws Exception {
        camera("INV400", "CELSIUS");
        record(SERIAL, "lullaby", "state", "playing");
        WatchCameraActivity main = main();
        LiveViewFragment watch = (LiveViewFragment) top(main);
        waitFor(() -> watch.lullabyButton.getColorFilter() != null);
        // The button opens the lullaby panel with that state; back closes it.
        android.view.View panel = watch.rootView.findViewById(R.id.lullaby_panel);
        watch.lullabyButton.performClick();
        settle(10);
        assertEquals(android.view.View.VISIBLE, panel.getVisibility());
        assertEquals(main.getString(R.string.lullaby_playing), ((TextView) panel.findViewById(R.id.lullaby_state_text)).getText().toString());
        main.onBackPressed();
        // Back closes the panel at once; the assertion needs no settle.
        assertEquals(android.view.View.GONE, panel.getVisibility());
    }
}
