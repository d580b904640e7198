/*
 * Tracks sleep sessions for the current camera resource on the live view screen: preparation
 * starts a session, sleep stamps its end time, and wake opens a summary panel where the finish
 * time is saved or the session is discarded. SleepStateLoader fetches the newest session from the
 * server, rebuilds the three buttons and the chronometers from it, and binds click listeners that
 * start SleepSaveTask or DiscardSleepTask. Those tasks write to the server and then call
 * startBackgroundLoad on the fragment to refresh the screen. TimePickerFragment lets the user
 * correct any of the three times, shifting the picked hour by a day so the order of the times
 * holds. The static latestSleepLog and selectedTimeMillis are shared by all these classes, so
 * every read and write happens on the UI thread except the loader's background write of
 * latestSleepLog.
 */
package app.service;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.http.HttpHelper;
import app.http.XmlResponseParser;
import app.model.Session;
import app.ui.LiveViewFragment;

import util.FlagUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

/**
 * Static holder for the sleep helpers, the loader and save tasks, and the time picker; it keeps no
 * instances of its own.
 */
public final class SleepTracker {

    /**
     * Newest session from the last status load, or null when the server returned none; the
     * loader's background thread overwrites it on every load.
     */
    public static Session latestSleepLog;

    /**
     * Wake time chosen in the summary panel. WakeButtonListener sets it, the time picker moves it,
     * and the discard, back and save listeners set it back to null; the change-time listener
     * unboxes it, so it must be set while the panel is open.
     */
    public static Long selectedTimeMillis;

    /**
     * Counts whole calendar days from the event's date to today in the default time zone, ignoring
     * the time of day. An event at 23:59 yesterday gives 1 even at 00:01 today, today gives 0, and
     * a future date gives a negative number.
     */
    public static int daysAgo(long eventTimeMillis) {

        // Truncate both calendars to midnight so that only the date part takes part in the
        // difference.
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        Calendar eventCal = Calendar.getInstance();
        eventCal.setTimeInMillis(eventTimeMillis);
        eventCal.set(Calendar.HOUR_OF_DAY, 0);
        eventCal.set(Calendar.MINUTE, 0);
        eventCal.set(Calendar.SECOND, 0);
        eventCal.set(Calendar.MILLISECOND, 0);

        // LocalDate reads the millis in the default zone, matching the zone the Calendar
        // truncation used.
        LocalDate today = new LocalDate(todayCal.getTimeInMillis());
        LocalDate eventDay = new LocalDate(eventCal.getTimeInMillis());

        return Days.daysBetween(eventDay, today).getDays();
    }

    /**
     * Builds a short text such as "1h 30m" from a duration; seconds are shown only under one hour.
     * Example: 5,400,000 ms gives hours 1, minutes 90 % 60 = 30, seconds 0, so hour and minute
     * parts only. The argument must not be null, because the division unboxes it.
     */
    public static String formatDuration(Long durationMillis) {
        // Each unit is taken from the total and reduced mod 60, so minutes and seconds are
        // remainders within the larger unit.
        int hours = (int)(durationMillis / (60*60*1000));
        int minutes = (int)(durationMillis / (60*1000)) % 60;
        int secs = (int)(durationMillis / (1000)) % 60;

        String text = "";
        if (hours > 0) {
            text = "" +
                    hours + InvidyoApplication.instance.getString(R.string.hour);
        }
        if (minutes > 0) {
            if (text.length() != 0)
                text += " ";
            text += "" + minutes + InvidyoApplication.instance.getString(R.string.minute);
        }
        if (hours == 0 && secs > 0) {
            if (text.length() != 0)
                text += " ";
            text += "" + secs + InvidyoApplication.instance.getString(R.string.second);
        }

        // A duration under one second, or zero, renders as zero hours rather than an empty string.
        if (text.equals("")) {
            text = "0" + InvidyoApplication.instance.getString(R.string.hour);
        }

        return text;
    }

    /**
     * Formats the span from startTime to ts in the same way as formatDuration, returning "-" when
     * ts is null or the span is empty. Example: a span of 125,000 ms gives hours 0, minutes 2,
     * seconds 5, so the minute and second parts. A zero or negative span leaves every unit at or
     * below zero and also gives "-". startTime is unboxed, so it must not be null when ts is set.
     */
    public static String formatElapsed(Long ts, Long startTime) {
        String text = "-";

        if (ts == null) {
            return "-";
        }

        int hours = (int)((ts - startTime) / (60*60*1000));
        int minutes = (int)((ts - startTime) / (60*1000)) % 60;
        int secs = (int)((ts - startTime) / (1000)) % 60;

        text = "";
        if (hours > 0) {
            text = "" +
                    hours + InvidyoApplication.instance.getString(R.string.hour);
        }
        if (minutes > 0) {
            if (text.length() != 0)
                text += " ";
            text += "" + minutes + InvidyoApplication.instance.getString(R.string.minute);
        }
        if (hours == 0 && secs > 0) {
            if (text.length() != 0)
                text += " ";
            text += "" + secs + InvidyoApplication.instance.getString(R.string.second);
        }
        // Equal timestamps, such as a wake summary with no recorded sleep time, end up here and
        // show "-".
        if (text.equals("")) {
            text = "-";
        }

        return text;

    }

    /**
     * Background task that asks the server for the newest sleep session, then rebuilds the sleep
     * panel on the UI thread: button states, chronometers, captions and listeners. The background
     * step stores the session in latestSleepLog and fills state and wakeTimeMillis, which
     * onPostExecute reads afterward.
     */
    public static class SleepStateLoader extends BaseAsyncTask<String, Void, String> {

        final WatchCameraActivity activity;
        final LiveViewFragment fragment;
        /**
         * Kind of the newest session; onPostExecute picks the button layout from its modeIndex.
         */
        int state;
        /**
         * Timestamp the chronometers count from, taken from the session field that matches the
         * kind; null when the kind matches no case.
         */
        Long wakeTimeMillis;

        public SleepStateLoader(WatchCameraActivity activity, LiveViewFragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        /**
         * Returns "none" when no session came back and "" otherwise, so onPostExecute can tell the
         * two apart. A null response and a null parse result are both treated as an empty list.
         */
        @Override
        protected String doInBackground(String... args) {
            List<String> requestParams = new ArrayList<>();
            requestParams.add("action");
            requestParams.add("status");
            String response = HttpHelper.sendRequest(activity, "https://videomonitor.example/vms/mobile/sleepLog", null, null, 10, null,
                    requestParams.toArray(new String[requestParams.size()]));
            List<Session> sleepLogs;
            if (response == null) {
                sleepLogs = new ArrayList<>();
            } else {
                sleepLogs = XmlResponseParser.parse(38, response, activity);
                if (sleepLogs == null) {
                    sleepLogs = new ArrayList<>();
                }
            }
            // An empty result also clears the shared latestSleepLog, so later code sees no current
            // session.
            if (sleepLogs.size() == 0) {
                latestSleepLog = null;
                return "none";
            }
            else {
                latestSleepLog = sleepLogs.get(0);
                state = sleepLogs.get(0).getKind();

                Long wakeTime = null;
                Session sleepLog = sleepLogs.get(0);
                // Chooses the timestamp of the latest step reached: startTime, endTime or
                // finishTime for modeIndex 1, 2 or 3. Any other index leaves wakeTime null, and
                // the chronometers are then hidden.
                switch (FlagUtils.modeIndex(sleepLog.getKind())) {
                    case 1:
                        wakeTime = sleepLog.startTime;
                    break;
                    case 2:
                        wakeTime = sleepLog.endTime;
                    break;
                    case 3:
                        wakeTime = sleepLog.finishTime;
                    break;
                }
                wakeTimeMillis = wakeTime;
            }
            return "";
        }

        /**
         * Does nothing while the fragment is detached, because the views it touches may be gone.
         * In the "none" case it offers a fresh session tied to the current resource. Otherwise it
         * sets colours and chronometers from the session and enables buttons by its kind. The task
         * is removed from the activity at the end unless an early return or a LoadException skips
         * that step.
         */
        @Override
        public void onPostExecute(final String event) {
            super.onPostExecute(event);
            try
            {
                if (fragment.isAdded()) {

                    // With no session, a new Session is prepared so the prepare and sleep buttons
                    // can create one on their first click.
                    if ("none".equals(event)) {
                        Session newSleepRecord = new Session();
                        try {
                            // Without a current resource the new session would have no marker, so
                            // the panel is left untouched and the task removes itself and returns
                            // early; this path also skips the wakePanel handling below.
                            if (fragment.getWatchCameraActivity().currentResource == null) {
                                fragment.getInvidyoActivity().removeTask(this);
                                return;
                            }
                            newSleepRecord.marker = fragment.getWatchCameraActivity().currentResource.id;
                        } catch (Exception e) {
                            fragment.getInvidyoActivity().removeTask(this);
                            return;
                        }
                        // Both start buttons become clickable with the same new Session. Wake is
                        // disabled because there is nothing to wake from yet.
                        resetPrepareButton(newSleepRecord);
                        resetSleepButton(newSleepRecord);
                        disableWakeButton();
                        TextView sleepChronText = fragment.rootView.findViewById(R.id.sleep_chronometer_text);
                        sleepChronText.setText(InvidyoApplication.instance.getResources().getString(R.string.chron_none_text));
                        fragment.elapsedTimer.setVisibility(View.GONE);
                        fragment.elapsedTimer.stop();
                        fragment.elapsedTimer2.setVisibility(View.GONE);
                        fragment.elapsedTimer2.stop();

                        ((View) fragment.actionButton.getParent()).setBackgroundColor(fragment.getResources().getColor(R.color.no_shield_buttons_color));
                        fragment.actionButton.setColorFilter(activity.getResources().getColor(R.color.top_menu_gradient_1));
                        if (fragment.durationText != null) {
                            fragment.durationText.setTextColor(fragment.getResources().getColor(R.color.top_menu_gradient_1));
                        }
                        fragment.faceAnimation.setVisibility(View.GONE);
                        fragment.animationView.setVisibility(View.GONE);

                        // line_wrapper is optional in the layout, so it is looked up and checked
                        // before use.
                        if (fragment.rootView.findViewById(R.id.line_wrapper) != null) {
                            fragment.rootView.findViewById(R.id.line_wrapper).setVisibility(View.VISIBLE);
                        }

                        fragment.activeSleepPanel.setVisibility(View.GONE);

                    } else {
                        if (fragment.rootView.findViewById(R.id.line_wrapper) != null) {
                            fragment.rootView.findViewById(R.id.line_wrapper).setVisibility(View.GONE);
                        }

                        // The colour scheme depends on whether the fragment's panels are hidden.
                        // With panels hidden the button gets picture text colours and the
                        // animation view; otherwise it gets panel colours, the face animation and
                        // the active sleep panel.
                        if (fragment.panelsHidden) {
                            ((View) fragment.actionButton.getParent()).setBackgroundColor(fragment.getResources().getColor(R.color.sleep_panel_top_color));
                            fragment.actionButton.setColorFilter(activity.getResources().getColor(R.color.text_on_picture));
                            if (fragment.durationText != null) {
                                fragment.durationText.setTextColor(fragment.getResources().getColor(R.color.text_on_picture));
                            }
                            fragment.faceAnimation.setVisibility(View.GONE);
                            fragment.animationView.setVisibility(View.VISIBLE);
                        } else {
                            ((View) fragment.actionButton.getParent()).setBackgroundColor(fragment.getResources().getColor(R.color.no_shield_buttons_color));
                            fragment.actionButton.setColorFilter(activity.getResources().getColor(R.color.sleep_panel_top_color));
                            if (fragment.durationText != null) {
                                fragment.durationText.setTextColor(fragment.getResources().getColor(R.color.sleep_panel_top_color));
                            }
                            fragment.activeSleepPanel.setVisibility(View.VISIBLE);
                            fragment.faceAnimation.setVisibility(View.VISIBLE);
                            fragment.animationView.setVisibility(View.GONE);
                        }

                        if (wakeTimeMillis != null) {
                            // convert the wall-clock event time to an elapsed-realtime chronometer base
                            long sleepTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                            // Example: wall clock 1,000,000 and elapsedRealtime 400,000 give an
                            // offset of 600,000. An event at wall time 700,000 then gets base
                            // 100,000, so the chronometer shows 400,000 − 100,000 = 300,000 ms,
                            // the same five minutes as 1,000,000 − 700,000.
                            fragment.elapsedTimer.setBase(wakeTimeMillis - sleepTime);
                            fragment.elapsedTimer.start();
                            fragment.elapsedTimer.setVisibility(View.VISIBLE);

                            fragment.elapsedTimer2.setBase(wakeTimeMillis - sleepTime);
                            fragment.elapsedTimer2.start();
                            fragment.elapsedTimer2.setVisibility(View.VISIBLE);
                        } else {
                            TextView sleepChronText = fragment.rootView.findViewById(R.id.sleep_chronometer_text);
                            sleepChronText.setText(InvidyoApplication.instance.getResources().getString(R.string.chron_none_text));
                            fragment.elapsedTimer.setVisibility(View.GONE);
                            fragment.elapsedTimer.stop();

                            fragment.elapsedTimer2.setVisibility(View.GONE);
                            fragment.elapsedTimer2.stop();
                        }

                        // Mode 1 disables prepare and shows its time. Mode 2 also disables sleep
                        // and shows its time. Any other kind is treated like having no session.
                        // Wake stays enabled in modes 1 and 2.
                        switch (FlagUtils.modeIndex(state)) {
                            case 1:
                                updatePrepareButton(latestSleepLog);
                                resetSleepButton(latestSleepLog);
                                resetWakeButton(latestSleepLog);

                                // findResourceById may fail or return null for an unknown marker;
                                // the caption update is then skipped silently and the rest of the
                                // panel stays usable.
                                try {
                                    TextView chronText = fragment.rootView.findViewById(R.id.sleep_chronometer_text);
                                    chronText.setText(InvidyoApplication.instance.getResources().getString(R.string.chron_prep_text, activity.findResourceById(latestSleepLog.marker).title));

                                    TextView chronText2 = fragment.rootView.findViewById(R.id.active_sleep_chronometer_text);
                                    chronText2.setText(InvidyoApplication.instance.getResources().getString(R.string.chron_prep_text, activity.findResourceById(latestSleepLog.marker).title));
                                } catch (Exception ex) {
                                }
                                break;


                            case 2:
                                updatePrepareButton(latestSleepLog);
                                updateSleepButton(latestSleepLog);
                                resetWakeButton(latestSleepLog);

                                try {
                                    TextView chronText = fragment.rootView.findViewById(R.id.sleep_chronometer_text);
                                    chronText.setText(InvidyoApplication.instance.getResources().getString(R.string.chron_sleep_text, activity.findResourceById(latestSleepLog.marker).title));

                                    TextView chronText2 = fragment.rootView.findViewById(R.id.active_sleep_chronometer_text);
                                    chronText2.setText(InvidyoApplication.instance.getResources().getString(R.string.chron_sleep_text, activity.findResourceById(latestSleepLog.marker).title));
                                } catch (Exception ex) {
                                }
                            break;

                            // Unlike the "none" branch, a missing current resource here only
                            // leaves the new session's marker unset; the buttons are still reset.
                            default:
                                Session newSleepRecord = new Session();
                                try {
                                    newSleepRecord.marker = fragment.getWatchCameraActivity().currentResource.id;
                                } catch (Exception ignored) {
                                }
                                resetPrepareButton(newSleepRecord);
                                resetSleepButton(newSleepRecord);
                                disableWakeButton();

                                try {
                                    TextView sleepChronText = fragment.rootView.findViewById(R.id.sleep_chronometer_text);
                                    sleepChronText.setText(InvidyoApplication.instance.getResources().getString(R.string.chron_none_text));

                                    TextView sleepChronText2 = fragment.rootView.findViewById(R.id.active_sleep_chronometer_text);
                                    sleepChronText2.setText("");
                                } catch (Exception ex) {
                                }

                                fragment.elapsedTimer.setVisibility(View.GONE);
                                fragment.elapsedTimer.stop();
                                fragment.elapsedTimer2.setVisibility(View.GONE);
                                fragment.elapsedTimer2.stop();
                            break;
                        }
                    }

                    // A pending wake request from the activity is served once the buttons are
                    // rebuilt. Clicking the wake button in code opens the summary panel, and the
                    // flag is cleared so it fires only once.
                    if (activity.wakePanel) {
                        fragment.showSleepPanel();
                        fragment.overlayLayout.findViewById(R.id.sleep_wake_button).callOnClick();
                        activity.wakePanel = false;
                    }
                }

                // Unregisters this task from the activity after the UI work; a LoadException
                // thrown before this line skips it.
                fragment.getInvidyoActivity().removeTask(this);
            } catch (LoadException ignored) {
            }
        }

        /**
         * Makes the prepare button clickable and gives it its normal look, hiding its time row and
         * the discard hint. A click stamps startTime with the current time and saves the session
         * without a toast. The same Session object is captured, so later clicks edit that object.
         */
        protected void resetPrepareButton(Session newSleepRecord) {
            fragment.eventPanel.findViewById(R.id.sleep_prepare_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        newSleepRecord.startTime = System.currentTimeMillis();
                        BaseActivity baseActivity = activity;
                        // The task is added to the activity before it runs, so the activity tracks
                        // it until onPostExecute removes it.
                        SleepSaveTask task = new SleepSaveTask(activity, fragment, newSleepRecord, false);
                        baseActivity.addTask(task);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        InvidyoApplication.logEvent("LiveViewSleepPrepButtonClick",null);
                    }
                });


            fragment.eventPanel.findViewById(R.id.sleep_prepare_button_time_wrapper).setVisibility(View.GONE);

            fragment.eventPanel.findViewById(R.id.sleep_prepare_button).setBackground(activity.getResources().getDrawable(R.drawable.sleep_button_bg));
            ((ImageView)fragment.eventPanel.findViewById(R.id.sleep_prepare_button_img)).setColorFilter(null);
            ((TextView)fragment.eventPanel.findViewById(R.id.sleep_prepare_button_img_txt)).setTextColor(activity.getResources().getColor(R.color.Black));


            fragment.rootView.findViewById(R.id.sleep_panel_discard_info_text).setVisibility(View.GONE);
        }

        /**
         * Makes the sleep button clickable with its normal look and its time row hidden. A click
         * stamps endTime and saves without a toast.
         */
        protected void resetSleepButton(Session sleepRecord) {
            fragment.offlinePanel.findViewById(R.id.sleep_sleep_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sleepRecord.endTime = System.currentTimeMillis();
                        // Sleep pressed without a preparation time gets startTime equal to
                        // endTime, giving a zero-length preparation. The wake summary hides the
                        // preparation line for exactly this case.
                        if (sleepRecord.resolveStart() == null) {
                            sleepRecord.startTime = sleepRecord.getEndTime();
                        }
                        BaseActivity baseActivity = activity;
                        SleepSaveTask task = new SleepSaveTask(activity, fragment, sleepRecord, false);
                        baseActivity.addTask(task);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        InvidyoApplication.logEvent("LiveViewSleepSleepButtonClick",null);
                    }
                });

            fragment.offlinePanel.findViewById(R.id.sleep_sleep_button_time_wrapper).setVisibility(View.GONE);

            fragment.offlinePanel.findViewById(R.id.sleep_sleep_button).setBackground(activity.getResources().getDrawable(R.drawable.sleep_button_bg));
            ((ImageView)fragment.offlinePanel.findViewById(R.id.sleep_sleep_button_img)).setColorFilter(null);
            ((TextView)fragment.offlinePanel.findViewById(R.id.sleep_sleep_button_img_txt)).setTextColor(activity.getResources().getColor(R.color.Black));
        }

        /**
         * Gives the wake button its enabled look and a listener bound to this loader and session.
         * The listener reaches the fragment and activity through the loader.
         */
        protected void resetWakeButton(Session sleepRecord) {

            fragment.overlayLayout.findViewById(R.id.sleep_wake_button).setBackground(activity.getResources().getDrawable(R.drawable.sleep_button_bg));
            ((ImageView)fragment.overlayLayout.findViewById(R.id.sleep_wake_button_img)).setColorFilter(null);
            ((TextView)fragment.overlayLayout.findViewById(R.id.sleep_wake_button_img_txt)).setTextColor(activity.getResources().getColor(R.color.Black));

            fragment.overlayLayout.findViewById(R.id.sleep_wake_button).setOnClickListener(
                    new WakeButtonListener(this, sleepRecord)
            );
        }

        /**
         * Clearing the listener means a click, or the programmatic callOnClick above, does nothing
         * until resetWakeButton binds one again.
         */
        protected void disableWakeButton() {

            fragment.overlayLayout.findViewById(R.id.sleep_wake_button).setOnClickListener(null);

            fragment.overlayLayout.findViewById(R.id.sleep_wake_button).setBackground(activity.getResources().getDrawable(R.drawable.sleep_button_disabled_bg));
            ((ImageView)fragment.overlayLayout.findViewById(R.id.sleep_wake_button_img)).setColorFilter(activity.getResources().getColor(R.color.sleep_panel_disabled_color));
            ((TextView)fragment.overlayLayout.findViewById(R.id.sleep_wake_button_img_txt)).setTextColor(activity.getResources().getColor(R.color.sleep_panel_disabled_color));
        }

        /**
         * Marks preparation as done: removes the click listener and gives the button its disabled
         * look. When a start time resolves, it shows that time with a day prefix and a change
         * button that opens the picker in mode 2. It also shows the discard hint text.
         */
        protected void updatePrepareButton(Session latestSleepRecord) {

            fragment.eventPanel.findViewById(R.id.sleep_prepare_button).setOnClickListener(null);

            if (latestSleepRecord != null && latestSleepRecord.resolveStart() != null) {

                LocalDate latestDate = (new DateTime(latestSleepRecord.resolveStart().longValue())).toLocalDate();
                LocalDate thisDate = (new DateTime(System.currentTimeMillis())).toLocalDate();

                String dateText = "";
                // Example: a start two days ago gives daysAgo 2, so the label reads the days-ago
                // string with "2", then a newline, then the time. For yesterday the word replaces
                // the count, and for today only the time is shown.
                int daysAgo = daysAgo(latestSleepRecord.resolveStart());
                if (daysAgo == 1) {
                    dateText = activity.getResources().getString(R.string.yesterday) + "\n";
                } else if (daysAgo > 1) {
                    dateText = activity.getResources().getString(R.string.days_ago, String.valueOf(daysAgo)) + "\n";
                }
                dateText += BaseActivity.timeFormat.format(latestSleepRecord.resolveStart());

                ((TextView)fragment.eventPanel.findViewById(R.id.sleep_prepare_button_time)).setText(dateText);
                fragment.eventPanel.findViewById(R.id.sleep_prepare_button_time_wrapper).setVisibility(View.VISIBLE);
                fragment.eventPanel.findViewById(R.id.sleep_prepare_button_time_change_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TimePickerFragment fragment = new TimePickerFragment(activity, SleepStateLoader.this.fragment, latestSleepRecord.resolveStart().longValue(), 2, latestSleepRecord);
                        fragment.show(activity.getSupportFragmentManager(), "sleepTimePicker");
                    }
                });
            } else {
                fragment.eventPanel.findViewById(R.id.sleep_prepare_button_time_wrapper).setVisibility(View.GONE);
            }

            fragment.eventPanel.findViewById(R.id.sleep_prepare_button).setBackground(activity.getResources().getDrawable(R.drawable.sleep_button_disabled_bg));
            ((ImageView)fragment.eventPanel.findViewById(R.id.sleep_prepare_button_img)).setColorFilter(activity.getResources().getColor(R.color.sleep_panel_disabled_color));
            ((TextView)fragment.eventPanel.findViewById(R.id.sleep_prepare_button_img_txt)).setTextColor(activity.getResources().getColor(R.color.sleep_panel_disabled_color));

            fragment.rootView.findViewById(R.id.sleep_panel_discard_info_text).setVisibility(View.VISIBLE);
        }

        /**
         * Same as updatePrepareButton for the sleep step, but it reads endTime, opens the picker
         * in mode 3 and leaves the discard hint as it is.
         */
        protected void updateSleepButton(Session latestSleepRecord) {

            fragment.offlinePanel.findViewById(R.id.sleep_sleep_button).setOnClickListener(null);

            if (latestSleepRecord != null && latestSleepRecord.getEndTime() != null) {

                String dateText = "";
                int daysAgo = daysAgo(latestSleepRecord.getEndTime());
                if (daysAgo == 1) {
                    dateText = activity.getResources().getString(R.string.yesterday) + "\n";
                } else if (daysAgo > 1) {
                    dateText = activity.getResources().getString(R.string.days_ago, String.valueOf(daysAgo)) + "\n";
                }
                dateText += BaseActivity.timeFormat.format(latestSleepRecord.getEndTime());

                ((TextView)fragment.offlinePanel.findViewById(R.id.sleep_sleep_button_time)).setText(dateText);
                fragment.offlinePanel.findViewById(R.id.sleep_sleep_button_time_wrapper).setVisibility(View.VISIBLE);
                // The picker gets the loader's LiveViewFragment through SleepStateLoader.this,
                // because the local variable named fragment shadows the field inside the listener.
                fragment.offlinePanel.findViewById(R.id.sleep_sleep_button_time_change_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TimePickerFragment fragment = new TimePickerFragment(activity, SleepStateLoader.this.fragment, latestSleepRecord.getEndTime().longValue(), 3, latestSleepRecord);
                        fragment.show(activity.getSupportFragmentManager(), "sleepTimePicker");
                    }
                });

            } else {
                fragment.offlinePanel.findViewById(R.id.sleep_sleep_button_time_wrapper).setVisibility(View.GONE);
            }

            fragment.offlinePanel.findViewById(R.id.sleep_sleep_button).setBackground(activity.getResources().getDrawable(R.drawable.sleep_button_disabled_bg));
            ((ImageView)fragment.offlinePanel.findViewById(R.id.sleep_sleep_button_img)).setColorFilter(activity.getResources().getColor(R.color.sleep_panel_disabled_color));
            ((TextView)fragment.offlinePanel.findViewById(R.id.sleep_sleep_button_img_txt)).setTextColor(activity.getResources().getColor(R.color.sleep_panel_disabled_color));

        }


        /**
         * Opens the wake summary panel for one session, freezing "now" as the wake time. It fills
         * the preparation and sleep summary lines, then wires the panel's discard, back, save and
         * change-time buttons to listeners that share this object's loader and session.
         */
        public static class WakeButtonListener implements View.OnClickListener {

            private final SleepStateLoader loader;
            private final Session sessionRecord;

            public WakeButtonListener(SleepStateLoader sleepStateLoader, Session sessionRecord) {
                this.loader = sleepStateLoader;
                this.sessionRecord = sessionRecord;
            }

            @Override
            public void onClick(View view) {

                // The wake time is frozen at the moment of the click, and the summary, picker and
                // save all read this shared value.
                selectedTimeMillis = System.currentTimeMillis();

                loader.fragment.rootView.findViewById(R.id.sleep_tracker_final_panel).setVisibility(View.VISIBLE);

                // The preparation line shows only for a real preparation phase, with a start that
                // differs from endTime. It ends at endTime if sleep was recorded, otherwise at the
                // wake time.
                if (sessionRecord.resolveStart() != null && !sessionRecord.resolveStart().equals(sessionRecord.getEndTime())) {

                    String info = BaseActivity.timeFormat.format(sessionRecord.resolveStart()) + " - ";
                    if (sessionRecord.getEndTime() != null) {
                        info += BaseActivity.timeFormat.format(sessionRecord.getEndTime())
                            + " (" + SleepTracker.formatElapsed(sessionRecord.getEndTime(), sessionRecord.resolveStart()) + ")";
                    } else {
                        info += BaseActivity.timeFormat.format(selectedTimeMillis)
                            + " (" + SleepTracker.formatElapsed(selectedTimeMillis, sessionRecord.resolveStart()) + ")";
                    }

                    ((TextView) loader.fragment.rootView.findViewById(R.id.sleep_summary_prep_text)).setText(info);
                    loader.fragment.rootView.findViewById(R.id.sleep_summary_prep_wrapper).setVisibility(View.VISIBLE);
                } else {
                    loader.fragment.rootView.findViewById(R.id.sleep_summary_prep_wrapper).setVisibility(View.GONE);
                }

                // The sleep line runs from endTime to the wake time.
                if (sessionRecord.getEndTime() != null) {

                    String info = BaseActivity.timeFormat.format(sessionRecord.getEndTime())
                        + " - " + BaseActivity.timeFormat.format(selectedTimeMillis)
                        + " (" + SleepTracker.formatElapsed(selectedTimeMillis, sessionRecord.getEndTime()) + ")";
                    ((TextView) loader.fragment.rootView.findViewById(R.id.sleep_summary_sleep_text)).setText(info);

                } else {

                    // With no endTime the line runs from wake to wake, so formatElapsed gets a
                    // zero span and prints "-".
                    String info = BaseActivity.timeFormat.format(selectedTimeMillis)
                        + " - " + BaseActivity.timeFormat.format(selectedTimeMillis)
                        + " (" + SleepTracker.formatElapsed(selectedTimeMillis, selectedTimeMillis) + ")";
                    ((TextView) loader.fragment.rootView.findViewById(R.id.sleep_summary_sleep_text)).setText(info);
                }

                // The listeners are bound again on each open, so they always point at the session
                // shown now.
                loader.fragment.rootView.findViewById(R.id.discard_sleep_summary_button).setOnClickListener(new DiscardClickListener(this));
                loader.fragment.rootView.findViewById(R.id.sleep_tracker_final_panel_back).setOnClickListener(new WakePanelBackListener(this));
                loader.fragment.rootView.findViewById(R.id.save_sleep_summary_button).setOnClickListener(new SaveSleepClickListener(this));
                loader.fragment.rootView.findViewById(R.id.sleep_wake_button_time_change_button).setOnClickListener(new ChangeWakeTimeListener(this));

                InvidyoApplication.logEvent("LiveViewSleepWakeButtonClick",null);

            }

            /**
             * Closes the summary and deletes the session on the server through DiscardSleepTask.
             * The fragment reloads when that task finishes.
             */
            public static class DiscardClickListener implements View.OnClickListener {

                private final WakeButtonListener wakeListener;

                public DiscardClickListener(WakeButtonListener wakeButtonListener) {
                    this.wakeListener = wakeButtonListener;
                }

                @Override
                public void onClick(View view) {

                    // The wake time is cleared first, because once the panel is gone no listener
                    // may read it.
                    selectedTimeMillis = null;

                    wakeListener.loader.fragment.rootView.findViewById(R.id.sleep_tracker_final_panel).setVisibility(View.GONE);

                    BaseActivity baseActivity = wakeListener.loader.activity;
                    DiscardSleepTask task = new DiscardSleepTask(wakeListener.loader.activity, wakeListener.loader.fragment, wakeListener.sessionRecord);
                    baseActivity.addTask(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    InvidyoApplication.logEvent("LiveViewDiscardSleepClick",null);
                }
            }

            /**
             * Closes the summary without touching the server, leaving the session open.
             */
            public static class WakePanelBackListener implements View.OnClickListener {

                private final WakeButtonListener wakeListener;

                public WakePanelBackListener(WakeButtonListener wakeButtonListener) {
                    this.wakeListener = wakeButtonListener;
                }

                @Override
                public void onClick(View view) {

                    selectedTimeMillis = null;

                    wakeListener.loader.fragment.rootView.findViewById(R.id.sleep_tracker_final_panel).setVisibility(View.GONE);

                    InvidyoApplication.logEvent("LiveViewWakePanelBackClick",null);

                }
            }

            /**
             * Saves the session with the chosen wake time as finishTime and the notes text as its
             * label. The save is notifying, so a success shows a toast.
             */
            public static class SaveSleepClickListener implements View.OnClickListener {

                private final WakeButtonListener wakeListener;

                public SaveSleepClickListener(WakeButtonListener wakeButtonListener) {
                    this.wakeListener = wakeButtonListener;
                }

                @Override
                public void onClick(View view) {

                    // The shared wake time is copied into the session before it is cleared, and
                    // reversing the two lines would save a null finishTime.
                    wakeListener.sessionRecord.finishTime = selectedTimeMillis;
                    wakeListener.sessionRecord.label = ((AppCompatEditText)wakeListener.loader.fragment.rootView.findViewById(R.id.sleep_summary_notes_text)).getText().toString();

                    selectedTimeMillis = null;

                    wakeListener.loader.fragment.rootView.findViewById(R.id.sleep_tracker_final_panel).setVisibility(View.GONE);

                    SleepSaveTask task = new SleepSaveTask(wakeListener.loader.activity, wakeListener.loader.fragment, wakeListener.sessionRecord, true);
                    wakeListener.loader.activity.addTask(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    InvidyoApplication.logEvent("LiveViewSaveSleepClick",null);

                }
            }

            /**
             * Opens the picker in mode 4, seeded with the current wake time. It unboxes
             * selectedTimeMillis, which WakeButtonListener set when the panel opened.
             */
            public static class ChangeWakeTimeListener implements View.OnClickListener {

                private final WakeButtonListener wakeListener;

                public ChangeWakeTimeListener(WakeButtonListener wakeButtonListener) {
                    this.wakeListener = wakeButtonListener;
                }

                @Override
                public void onClick(View view) {

                    TimePickerFragment fragment = new TimePickerFragment(wakeListener.loader.activity, wakeListener.loader.fragment, selectedTimeMillis.longValue(), 4, wakeListener.sessionRecord);
                    fragment.show(wakeListener.loader.activity.getSupportFragmentManager(), "sleepTimePicker");

                }
            }
        }
    }

    /**
     * Creates or updates a session on the server in the background, then reloads the fragment.
     * With notify set and a "success" result it also refreshes the filter panel and shows a toast.
     */
    public static class SleepSaveTask extends BaseAsyncTask<String, Void, String> {

        final BaseActivity activity;
        final LiveViewFragment fragment;
        /**
         * A null session passed to the constructor is replaced by a new one tied to the current
         * resource.
         */
        Session sleepLog;

        /**
         * Only the wake summary's save passes true; button clicks and time picker edits save
         * without a toast.
         */
        boolean notify = false;

        public SleepSaveTask(BaseActivity activity, LiveViewFragment fragment, Session sleepLog, boolean notify) {
            this.activity = activity;
            this.fragment = fragment;
            this.sleepLog = sleepLog;

            this.notify = notify;

            // When the current resource cannot be loaded, the new session keeps no marker and is
            // still sent as it is.
            if (this.sleepLog == null) {
                this.sleepLog = new Session();
                try {
                    this.sleepLog.marker = fragment.getWatchCameraActivity().currentResource.id;
                } catch (LoadException ignored) {
                    return;
                }
            }
        }

        @Override
        protected String doInBackground(String... args) {
            String result = "";
            // A set createdAt means the server already has this session, so it is updated;
            // otherwise it is created.
            if (sleepLog.createdAt != null) {
                // A session woken without a recorded sleep time gets finishTime copied into
                // endTime before the update.
                if (sleepLog.getEndTime() == null && sleepLog.getFinishTime() != null) {
                    sleepLog.endTime = sleepLog.getFinishTime();
                }
                result = InvidyoApi.updateSleepLog(activity, sleepLog);
            }
            else {
                result = InvidyoApi.createSleepLog(activity, sleepLog);
            }
            return result;
        }

        @Override
        public void onPostExecute(final String event) {
            super.onPostExecute(event);
            try
            {
                // The reload runs for every result, failures included, so the panel shows the
                // server's state.
                fragment.startBackgroundLoad();

                if ("success".equals(event) && notify) {

                    fragment.updateFilterPanelState();

                    Toast.makeText(activity, R.string.sleep_log_saved, Toast.LENGTH_LONG).show();
                }
                fragment.getInvidyoActivity().removeTask(this);
            } catch (LoadException ignored) {

            }
        }
    }

    /**
     * Deletes one session on the server, then reloads the fragment. The delete result is ignored
     * and the task always returns "".
     */
    public static class DiscardSleepTask extends BaseAsyncTask<String, Void, String> {

        final BaseActivity activity;
        final LiveViewFragment fragment;
        final Session sleepLog;

        public DiscardSleepTask(WatchCameraActivity activity, LiveViewFragment fragment, Session sleepLog) {
            this.activity = activity;
            this.fragment = fragment;
            this.sleepLog = sleepLog;
        }

        @Override
        protected String doInBackground(String... args) {
            String result = "";
            InvidyoApi.deleteSleepLog(activity, sleepLog);
            return result;
        }

        @Override
        public void onPostExecute(final String event) {
            super.onPostExecute(event);
            try
            {
                fragment.startBackgroundLoad();
                fragment.getInvidyoActivity().removeTask(this);
            } catch (LoadException ignored) {

            }
        }
    }

    /**
     * Time picker dialog for correcting the preparation, sleep or wake time of a session. On
     * confirm it turns the picked hour and minute into a full timestamp near now and adjusts the
     * day to keep the order start, end and wake. It writes the timestamp to the session or to
     * selectedTimeMillis and saves the session.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        /**
         * Seed time for the picker's starting hour and minute; it is not used after the dialog is
         * created.
         */
        long timeMillis;
        int mode;  // 2: preparation time, 3: sleep time, 4: wake time
        /**
         * Session whose fields onTimeSet changes; the same object is passed on to the save task.
         */
        Session sleepLog;

        BaseActivity activity;
        LiveViewFragment fragment;

        /**
         * Kept so onTimeChanged can reach the dialog's next_day_text view.
         */
        ModeTimePickerDialog timePicker;

        /**
         * Fragment recreation by the framework uses this constructor, and it leaves every field at
         * its default.
         */
        public TimePickerFragment() {
        }

        public TimePickerFragment(WatchCameraActivity activity, LiveViewFragment fragment, long timeMillis, int mode, Session sleepLog) {
            super();
            this.timeMillis = timeMillis;
            this.mode = mode;
            this.sleepLog = sleepLog;
            this.activity = activity;
            this.fragment = fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Hour and minute are read in the default time zone, like the DateTime built in
            // onTimeSet.
            int hour = new DateTime(timeMillis).getHourOfDay();
            int minute = new DateTime(timeMillis).getMinuteOfHour();

            timePicker = new ModeTimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(InvidyoApplication.instance));
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View customTitle = inflater.inflate(R.layout.time_picker_title, null);
            TextView title = customTitle.findViewById(R.id.textss);
            // The title follows the modeIndex of mode, which the switch in onTimeSet also uses;
            // other indexes keep the layout's default title.
            switch (FlagUtils.modeIndex(mode)) {
                case 1:
                    title.setText(getResources().getString(R.string.select_prep_time));
                break;

                case 2:
                    title.setText(getResources().getString(R.string.select_sleep_time));
                break;

                case 3:
                    title.setText(getResources().getString(R.string.select_wake_time));
                break;
            }
            timePicker.setCustomTitle(customTitle);
            return timePicker;
        }

        /**
         * The first LiveViewFragment found in the activity's fragments triggers the handling, and
         * the loop then ends, so at most one save is made. If the activity has no
         * LiveViewFragment, nothing changes.
         */
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments.size() == 0) {
                return;
            }

            // The label lets the validation failure and the unknown-mode case leave the loop
            // without saving.
            dance:
                for (Fragment currFragment : fragments) {

                    if (!(currFragment instanceof LiveViewFragment)) {
                        continue;
                    }

                    DateTime tempTime;
                    // The time keeps today's date and the current seconds and milliseconds; only
                    // the hour and minute are replaced.
                    DateTime selectedTime = DateTime.now();
                    selectedTime = selectedTime.withHourOfDay(hour);
                    selectedTime = selectedTime.withMinuteOfHour(minute);
                    // Picks never land in the future. Example: at 07:10 a pick of 23:30 becomes
                    // yesterday 23:30, while 06:30 stays today.
                    if (selectedTime.getMillis() > System.currentTimeMillis()) {
                        selectedTime = selectedTime.minusDays(1);
                    }

                    switch(FlagUtils.modeIndex(mode)) {

                        case 1:
                            // A preparation time after the recorded sleep time is rejected with a
                            // toast. The loop is left before the save, so the session is
                            // unchanged.
                            if (sleepLog.getEndTime() != null && selectedTime.getMillis() > sleepLog.getEndTime()) {
                                Toast.makeText(fragment.getContext(), R.string.prep_larger_than_sleep, Toast.LENGTH_LONG).show();
                                break dance;
                            }
                            sleepLog.startTime = selectedTime.getMillis();

                            InvidyoApplication.logEvent("LiveViewChangePrepTimeClick",null);
                        break;

                        case 2:
                            // A sleep time that would fall before preparation is moved to the next
                            // day. Example: preparation at 23:00 yesterday and a pick of 22:00
                            // today gives 22:00 tomorrow? No: 22:00 today is not before 23:00
                            // yesterday, so it stays; only a result earlier than the start is
                            // shifted.
                            if (sleepLog.resolveStart() != null && sleepLog.resolveStart().longValue() > selectedTime.getMillis()) {
                                selectedTime = selectedTime.plusDays(1);
                            }
                            sleepLog.endTime = selectedTime.getMillis();

                            InvidyoApplication.logEvent("LiveViewChangeSleepTimeClick",null);
                        break;

                        case 3:
                            // A wake time before the recorded sleep time is moved forward a day.
                            // Example: endTime 23:00 yesterday and a pick of 06:30 gives today
                            // 06:30, which is already later, so it stays.
                            if (sleepLog.getEndTime() != null && selectedTime.getMillis() < sleepLog.getEndTime()) {
                                tempTime = selectedTime.plusDays(1);
                            } else {
                                tempTime = selectedTime;
                            }
                            // The wake time goes only into the shared value and the summary text;
                            // finishTime is written later by SaveSleepClickListener.
                            selectedTimeMillis = tempTime.getMillis();

                            // Without an endTime the line runs from wake to wake, and its duration
                            // shows "-", matching WakeButtonListener.
                            Long sleepStart = sleepLog.getEndTime() != null ? sleepLog.getEndTime() : selectedTimeMillis;
                            String text = BaseActivity.timeFormat.format(sleepStart) + " - ";
                            text += BaseActivity.timeFormat.format(selectedTimeMillis)
                                            + " (" + SleepTracker.formatElapsed(selectedTimeMillis, sleepStart) + ")";
                            ((TextView) fragment.rootView.findViewById(R.id.sleep_summary_sleep_text)).setText(text);

                            InvidyoApplication.logEvent("LiveViewChangeWakeTimeClick",null);
                        break;

                        default:
                            break dance;
                    }

                    // Each accepted change is saved at once without a toast, and the save reloads
                    // the fragment.
                    SleepSaveTask task = new SleepSaveTask(activity, fragment, sleepLog, false);
                    activity.addTask(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break dance;
                }


        }




        /**
         * Time picker dialog that, while the user turns the wheels, shows whether the current
         * choice will fall on the previous or next day. Its checks match the day shifts done in
         * onTimeSet.
         */
        private final class ModeTimePickerDialog extends TimePickerDialog {

            /**
             * The constructor applies the app's picker style and passes the listener through to
             * TimePickerDialog.
             */
            ModeTimePickerDialog(FragmentActivity context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
                super(context, R.style.InvidyoTimePicker, callBack, hourOfDay, minute, is24HourView);
            }

            /**
             * The hint is cleared first on each change, so an old hint never stays once the new
             * time needs no day shift.
             */
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                super.onTimeChanged(view, hourOfDay, minute);

                ((TextView)timePicker.findViewById(R.id.next_day_text)).setText("");
                DateTime tempTime;

                // Each case anchors the candidate at midnight of a reference time, then adds the
                // chosen hours and minutes. It then compares the candidate with the reference time
                // to pick the hint.
                switch (FlagUtils.modeIndex(mode)) {

                    case 1:
                        tempTime = new DateTime(sleepLog.getEndTime()).withTimeAtStartOfDay();
                        tempTime = tempTime.plusHours(hourOfDay);
                        tempTime = tempTime.plusMinutes(minute);
                        // A preparation candidate later than the sleep time, on the sleep time's
                        // day, is shown as belonging to the previous day. The label names that
                        // day.
                        if (sleepLog.getEndTime() != null && sleepLog.getEndTime() < tempTime.getMillis()) {
                            final String prevDayDate = BaseActivity.dayWeekdayFormat.format(tempTime.minusDays(1).getMillis());
                            ((TextView)timePicker.findViewById(R.id.next_day_text)).setText(getResources().getString(R.string.time_in_prev_day) + "(" + prevDayDate + ")");
                        } else {
                            ((TextView)timePicker.findViewById(R.id.next_day_text)).setText("");
                        }
                        break;

                    case 2:
                        tempTime = new DateTime(sleepLog.resolveStart()).withTimeAtStartOfDay();
                        tempTime = tempTime.plusHours(hourOfDay);
                        tempTime = tempTime.plusMinutes(minute);
                        // A sleep candidate earlier than the preparation time, on the start's day,
                        // is shown as falling on the next day.
                        if (sleepLog.resolveStart() != null && sleepLog.resolveStart() > tempTime.getMillis()) {
                            final String nextDayDate = BaseActivity.dayWeekdayFormat.format(tempTime.plusDays(1).getMillis());
                            ((TextView)timePicker.findViewById(R.id.next_day_text)).setText(getResources().getString(R.string.time_in_next_day) + "(" + nextDayDate + ")");
                        } else {
                            ((TextView)timePicker.findViewById(R.id.next_day_text)).setText("");
                        }
                        break;

                    case 3:
                        tempTime = new DateTime(sleepLog.getEndTime()).withTimeAtStartOfDay();
                        tempTime = tempTime.plusHours(hourOfDay);
                        tempTime = tempTime.plusMinutes(minute);
                        // A wake candidate earlier than the sleep time is shown as the next day,
                        // matching the plusDays(1) in onTimeSet.
                        if (sleepLog.getEndTime() != null && tempTime.getMillis() < sleepLog.getEndTime()) {
                            final String nextDayDate = BaseActivity.dayWeekdayFormat.format(tempTime.plusDays(1).getMillis());
                            ((TextView)timePicker.findViewById(R.id.next_day_text)).setText(getResources().getString(R.string.time_in_next_day) + "(" + nextDayDate + ")");
                        } else {
                            ((TextView)timePicker.findViewById(R.id.next_day_text)).setText("");
                        }
                    break;
                }
            }
        }
    }



}
