/*
 * Shows and edits the settings of one camera inside a WatchCameraActivity. The screen is a set of
 * collapsible sections holding sensitivity, night vision and quality seek bars, notification and
 * detection switches, summary time slots, temperature and humidity ranges, flip mode, renaming and
 * turn-off controls. onCreateView reads the host's currentResource to restore every control, then
 * starts background tasks that load the notification rule, the summary slots and the sensor
 * ranges. User changes go back through AsyncTask subclasses that post to the backend. On a success
 * reply, sendCameraAction copies the new value into currentResource and into the host's matching
 * resource. The notification switches share one rule id: NotificationSettingsTask must set ruleId
 * before saveNotificationSettings can send an update, and until then a change triggers another
 * load instead.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.BaseAsyncTask;
import app.api.ColorAnimators;
import app.api.ApiConstants;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.http.HttpHelper;
import app.http.TemperatureUnit;
import app.http.XmlResponseParser;
import app.model.Annotation;
import app.model.MediaSource;
import app.model.ScoreRange;
import app.model.Settings;
import app.model.TimeSlot;
import util.FlagUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

import me.bendik.simplerangeview.SimpleRangeView;

import net.cachapa.expandablelayout.ExpandableLayout;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;
import tr.com.obbetec.invidyo.views.radialpicker.RadialPickerLayout;

/**
 * Needs a WatchCameraActivity host: many steps cast getActivity() or getHostActivity() to it and
 * read currentResource, which holds the camera's current values and is written back after
 * successful requests. The view fields are bound in onCreateView and then read by the listeners,
 * runnables and tasks. Nothing that touches them may run before the view exists. The catch blocks
 * around getHostActivity show that it can throw LoadException; each such failure is swallowed and
 * only skips the step it guards.
 */
public class CameraSettingsFragment extends BaseFragment {
    
    /**
     * When true at view creation, onCreateView opens the quality section once and then clears the
     * flag, so a later view creation does not open it again.
     */
    public boolean needsRefresh = false;
    /**
     * Made visible in onCreateView only when the supported-device check passes; it holds the four
     * flip-mode radio buttons.
     */
    public ConstraintLayout flipSelector;
    public IndicatorSeekBar motionSeekBar;
    public IndicatorSeekBar audioSeekBar;
    public IndicatorSeekBar threeValuesSeekBar;
    public IndicatorSeekBar fourValuesSeekBar;
    public IndicatorSeekBar nightVisionSeekBar;
    public ExpandableLayout nameExpandable;
    public ExpandableLayout wirelessExpandable;
    public ExpandableLayout notificationExpandable;
    public ExpandableLayout nightVisionExpandable;
    public ExpandableLayout sensitivityExpandable;
    public ExpandableLayout summaryExpandable;
    public ExpandableLayout qualityExpandable;
    public ExpandableLayout flipExpandable;
    public ExpandableLayout turnOffExpandable;
    public ExpandableLayout lullabyExpandable;
    public RelativeLayout nameHeader;
    public RelativeLayout wirelessHeader;
    public RelativeLayout notificationHeader;
    public RelativeLayout nightVisionHeader;
    public RelativeLayout sensitivityHeader;
    public RelativeLayout summaryHeader;
    public RelativeLayout qualityHeader;
    public RelativeLayout flipHeader;
    public RelativeLayout turnOffHeader;
    public RelativeLayout lullabyHeader;
    public ImageView nameIcon;
    public ImageView wirelessIcon;
    public ImageView notificationIcon;
    public ImageView nightVisionIcon;
    public ImageView sensitivityIcon;
    public ImageView summaryIcon;
    public ImageView qualityIcon;
    public ImageView flipIcon;
    public ImageView turnOffIcon;
    public ImageView lullabyIcon;
    public TextView nameTitle;
    public TextView wirelessTitle;
    public TextView notificationTitle;
    public TextView nightVisionTitle;
    public TextView sensitivityTitle;
    public TextView summaryTitle;
    public TextView qualityTitle;
    public TextView flipTitle;
    public TextView turnOffTitle;
    public TextView lullabyTitle;
    public TextView turnOnOffText;
    public TextView editNameText;
    public TextView motion0Text;
    public TextView motion1Text;
    public TextView motion2Text;
    public TextView motion3Text;
    public TextView audio0Text;
    public TextView audio1Text;
    public TextView audio2Text;
    public TextView audio3Text;
    public TextView nightVision0Text;
    public TextView nightVision1Text;
    public TextView nightVision2Text;
    public TextView videoQuality0Text;
    public TextView videoQuality1Text;
    public TextView videoQuality2Text;
    public TextView videoQuality3Text;
    public Button saveNameButton;
    public Button wirelessButton;
    public Button turnOffButton;
    /**
     * Parent of the summary slot rows that SummaryClipsTask inflates, one row per loaded time
     * slot.
     */
    public LinearLayout timeRangeContainer;
    /**
     * Label rows for the three-step and four-step quality bars; findQualitySeekBar shows one row
     * and hides the other, matching whichever bar it returns.
     */
    public LinearLayout threeValuesContainer;
    public LinearLayout fourValuesContainer;
    /**
     * Shared by the motion and audio bars and by the quality bar chosen for this model. It acts
     * only on user-driven changes (fromUser), so the setProgress calls that restore state in
     * onCreateView send nothing. Each user onSeeking callback recolors the labels and starts a new
     * request through sendCameraAction with the bar's progress as the value.
     */
    public final OnSeekChangeListener seekListener = new OnSeekChangeListener() {
        @Override
        public final void onStartTrackingTouch(IndicatorSeekBar seekBar) {

        }

        @Override
        public final void onSeeking(SeekParams cameraEvent) {
            if (cameraEvent.fromUser) {
                switch (cameraEvent.seekBar.getId()) {
                    // Progress -1 is the off position: sendCameraAction then sends value=false and
                    // the motion_turned_off notice shows. Progress 0 to 2 sends value=true with
                    // that number as the sensitivity and hides the notice. For example, dragging
                    // to 1 highlights motion2Text and sends sensitivity=1.
                    case R.id.motion_seek_bar:
                        setMotionColors(cameraEvent.progress);
                        sendCameraAction("motion_detection",
                                cameraEvent.progress,
                                ((WatchCameraActivity) getActivity()).currentResource);
                        if (cameraEvent.progress == -1) {
                            rootView.findViewById(R.id.motion_turned_off).setVisibility(View.VISIBLE);
                        } else {
                            rootView.findViewById(R.id.motion_turned_off).setVisibility(View.GONE);
                        }
                        break;
                    // Audio uses the same -1 off position and 0 to 2 levels as motion, with its
                    // own off notice.
                    case R.id.audio_seek_bar:
                        setAudioColors(cameraEvent.progress);
                        sendCameraAction("audio_detection",
                                cameraEvent.progress,
                                ((WatchCameraActivity) getActivity()).currentResource);

                        if (cameraEvent.progress == -1) {
                            rootView.findViewById(R.id.audio_turned_off).setVisibility(View.VISIBLE);
                        } else {
                            rootView.findViewById(R.id.audio_turned_off).setVisibility(View.GONE);
                        }
                        break;
                    // This case sends the face_detection action. For that action, sendCameraAction
                    // turns any progress other than -1 into value=true.
                    case R.id.night_vision_seekbar:
                        setNightVisionColors(cameraEvent.progress);
                        sendCameraAction("face_detection",
                                cameraEvent.progress,
                                ((WatchCameraActivity) getActivity()).currentResource);
                        break;
                    // Both quality bars share this case because only one of them is visible for a
                    // given model. A LoadException from getHostActivity skips the recoloring, but
                    // the request below is still sent.
                    case R.id.video_quality_seekbar_four_values:
                    case R.id.video_quality_seekbar_three_values:
                        try {
                            setQualityColors(cameraEvent.progress,
                                    ((WatchCameraActivity) getHostActivity()).currentResource);
                        } catch (LoadException e) {
                        }
                        sendCameraAction("video_quality",
                                cameraEvent.progress,
                                ((WatchCameraActivity) getActivity()).currentResource);
                        break;
                }
            }
        }

        @Override
        public final void onStopTrackingTouch(IndicatorSeekBar seekBar) {

        }
    };
    /**
     * Temperature and humidity range sliders. Their visibility follows the matching notification
     * switch, and temperatureRunnable and humidityRunnable compare their thumbs with the stored
     * ranges.
     */
    public SimpleRangeView temperatureRange;
    public SimpleRangeView humidityRange;
    public TextView humidityRangeText;
    public TextView temperatureRangeText;
    /**
     * Detection switches, separate from the notification switches below. onCreateView sets them
     * from faceEnabled, buffering and scaled on currentResource and attaches their listeners only
     * when the matching flag is true.
     */
    public ShSwitchView faceDetectionSwitch;
    public ShSwitchView coughDetectionSwitch;
    public ShSwitchView cryDetectionSwitch;
    /**
     * Id of the notification rule, taken from the timestamp of the first enabled entry that
     * NotificationSettingsTask loads. While it is null, saveNotificationSettings reloads the
     * settings instead of sending an update.
     */
    public Long ruleId = null;
    /**
     * Set from the first loaded entry whose kind matches flag 1 and whose text equals the
     * application's username; the email switch takes its state from the same entry.
     */
    public Long emailRuleId = null;
    /**
     * Notification switches. Their initial states come from the loaded rule, and
     * saveNotificationSettings reads every one of them on each change, so the full event list is
     * sent each time.
     */
    public ShSwitchView motionSwitch;
    public ShSwitchView audioSwitch;
    public ShSwitchView faceSwitch;
    public ShSwitchView smileSwitch;
    public ShSwitchView crySwitch;
    public ShSwitchView coughSwitch;
    public ShSwitchView sleepSwitch;
    public ShSwitchView summarySwitch;
    public ShSwitchView connectionSwitch;
    public ShSwitchView airQualitySwitch;
    public ShSwitchView temperatureSwitch;
    public ShSwitchView humiditySwitch;
    public ShSwitchView emailSwitch;

    /**
     * Static, so it is shared by every instance of this class. findSummaryRange scans it, and the
     * two runnables below read levels 2 and 3 from it.
     */
    public static ArrayList<ScoreRange> summaryRanges;
    /**
     * Linear scan that returns the first range whose level equals the argument, or null when none
     * matches; with duplicate levels the earlier entry wins. The loop dereferences summaryRanges
     * directly, so the list must be assigned before this is called.
     */
    public static ScoreRange findSummaryRange(int level) {
        for (ScoreRange range : summaryRanges) {
            if (range.level == level) {
                return range;
            }
        }

        return null;
    }

    /**
     * Attached to emailSwitch by NotificationSettingsTask only after the loaded email state has
     * been applied.
     */
    public final NotificationSwitchListener emailSwitchListener = new NotificationSwitchListener(this);

    /**
     * Summary time slots. SummaryClipsTask replaces the whole contents each time it finishes, and
     * SummaryRuleTask's overlap check reads it. The reference is final, so only the contents
     * change.
     */
    public final ArrayList<TimeSlot> summaryItems = new ArrayList<>();
    /**
     * Starts a TempConvertTask for level 2 only when either temperature thumb differs from the
     * stored level-2 bounds. Example: stored 18 to 24 with the view at 18 to 26 differs at the
     * end, so a task with level 2, min 18 and max 26 starts. If both thumbs match, nothing is
     * sent. If level 2 is missing or has no minimum, the runnable does nothing.
     */
    public final Runnable temperatureRunnable = new Runnable() {
        @Override
        public final void run() {
            if (findSummaryRange(2) != null && findSummaryRange(2).getMinValue() != null) {
                // The thumbs are compared with floatValue() of the stored bounds using exact float
                // equality; moving either thumb by any amount counts as a change.
                if (temperatureRange.getStart() != findSummaryRange(2).getMinValue().floatValue() ||
                        temperatureRange.getEnd() != findSummaryRange(2).getMaxValue().floatValue()) {
                    float min = (float) temperatureRange.getStart();
                    float max = (float) temperatureRange.getEnd();

                    try {
                        // currentResource.category is passed as the serial, the same field every
                        // request in this class sends under the serial name.
                        String serial = ((WatchCameraActivity) getHostActivity()).currentResource.category;
                        LottieAnimationView loadingAnimation = ((BaseActivity) getActivity()).loadingAnimation;
                        new TempConvertTask(CameraSettingsFragment.this, serial,
                                2,
                                min,
                                max).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (LoadException e) {

                    }
                }
            }
        }
    };
    /**
     * Shared by the notification switches that need no extra handling. Any state change rebuilds
     * the whole event list from all switches and saves it, so one toggle sends the state of every
     * switch.
     */
    public final ShSwitchView.OnSwitchStateChangeListener generalSwitchListener = new ShSwitchView.OnSwitchStateChangeListener() {
        @Override
        public final void onSwitchStateChange(boolean b) {
            saveNotificationSettings(CameraSettingsFragment.this);
        }
    };
    /**
     * Dedicated listeners that NotificationSettingsTask attaches to crySwitch, coughSwitch and
     * faceSwitch in place of generalSwitchListener.
     */
    public final CryDetectionListener cryListener = new CryDetectionListener(this);
    public final CoughDetectionListener coughListener = new CoughDetectionListener(this);
    public final FaceDetectionListener faceListener = new FaceDetectionListener(this);
    /**
     * Level-3 counterpart of temperatureRunnable for the humidity slider: a change in either thumb
     * starts a TempConvertTask with level 3 and the slider's bounds. It reads the level-3 minimum
     * and maximum directly, so that range must be present in summaryRanges.
     */
    public final Runnable humidityRunnable = new Runnable() {
        @Override
        public final void run() {
            if (humidityRange.getStart() != findSummaryRange(3).getMinValue().floatValue() ||
                    humidityRange.getEnd() != findSummaryRange(3).getMaxValue().floatValue()) {
                float min = (float) humidityRange.getStart();
                float max = (float) humidityRange.getEnd();

                try {
                    String serial = ((WatchCameraActivity) getHostActivity()).currentResource.category;
                    LottieAnimationView loadingAnimation = ((BaseActivity) getActivity()).loadingAnimation;
                    new TempConvertTask(CameraSettingsFragment.this, serial,
                            3,
                            min,
                            max).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (LoadException e) {

                }
            }
        }
    };
    public int lastValueA;
    public int lastValueB;

    /**
     * Static and takes the fragment explicitly. It turns the switch states into a comma-separated
     * event list and updates the visibility of the temperature and humidity ranges. It then either
     * sends the list under the loaded ruleId or, when no rule has been loaded yet, calls
     * loadNotificationSettings again.
     */
    public static void saveNotificationSettings(CameraSettingsFragment fragment) {
        // Collect the event types of the notification rule from the switch states
        String flag = "";
        if (!fragment.motionSwitch.I) {
            flag = "MOTION";
        }

        if (!fragment.faceSwitch.I) {
            flag += ",FACE";
        }

        if (!fragment.smileSwitch.I) {
            flag += ",SMILE";
        }

        if (!fragment.crySwitch.I) {
            flag += ",CRY";
        }

        if (!fragment.coughSwitch.I) {
            flag += ",COUGHING";
        }

        if (!fragment.sleepSwitch.I) {
            flag += ",SLEEP_LOG_UPDATE";
        }

        // One switch stands for two events, so both names are added together and both are dropped
        // together.
        if (!fragment.connectionSwitch.I) {
            flag += ",CAMERA_CONNECTED";
            flag += ",CAMERA_DISCONNECTED";
        }

        if (!fragment.summarySwitch.I) {
            flag += ",SUMMARY_READY";
        }

        if (!fragment.audioSwitch.I) {
            flag += ",AUDIO_PEAK";
        }

        if (!fragment.temperatureSwitch.I) {
            flag += ",TEMPERATURE";
        }

        if (fragment.temperatureSwitch.I) {
            fragment.temperatureRangeText.setVisibility(View.VISIBLE);
            fragment.temperatureRange.setVisibility(View.VISIBLE);
        } else {
            fragment.temperatureRangeText.setVisibility(View.GONE);
            fragment.temperatureRange.setVisibility(View.GONE);
        }

        if (!fragment.humiditySwitch.I) {
            flag += ",HUMIDITY";
        }

        if (fragment.humiditySwitch.I) {
            fragment.humidityRangeText.setVisibility(View.VISIBLE);
            fragment.humidityRange.setVisibility(View.VISIBLE);
        } else {
            fragment.humidityRangeText.setVisibility(View.GONE);
            fragment.humidityRange.setVisibility(View.GONE);
        }

        if (!fragment.airQualitySwitch.I) {
            flag += ",AIR_QUALITY";
        }

        if (flag != null && flag.startsWith(",")) {
            flag = flag.replaceFirst(",", "");
        }

        // Without a rule id there is nothing to update, so the settings are fetched again using
        // the synced registration id, with an empty string when none is stored. That load sets
        // ruleId and turns on the switches named by the loaded entry.
        if (fragment.ruleId == null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);

            fragment.loadNotificationSettings(((WatchCameraActivity) fragment.getActivity()).currentResource.category,
                    settings.getString("registration_id_synced", ""));
        } else {
            // The update task is registered with the host activity before it starts and calls
            // removeTask from its onPostExecute.
            String serial = ((WatchCameraActivity) fragment.getActivity()).currentResource.category;
            BaseActivity activity = (BaseActivity) fragment.getActivity();
            LottieAnimationView loadingAnimation = ((BaseActivity) fragment.getActivity()).loadingAnimation;
            NotificationUpdateTask task = fragment.new NotificationUpdateTask(fragment.ruleId,
                    flag,
                    serial);
            activity.addTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Inflates turn_off_cam_layout and hands this dialog to the time picker listener and to the
     * cancel and save click listeners. The inflated view is set on a second AlertDialog made by a
     * builder and stored in dialog; the constructor gives this instance no content view of its
     * own.
     */
    public final class TurnOffDialog extends AlertDialog {
        public final CameraSettingsFragment fragment = CameraSettingsFragment.this;
        public final AlertDialog dialog;
        /**
         * Starts at 0; it is a public mutable field on the dialog that the listener classes given
         * this dialog can read or set.
         */
        public int selectedHours = 0;

        public TurnOffDialog() {
            // Theme id 0 lets AlertDialog resolve its theme from the activity context's alert
            // dialog theme attribute.
            super(CameraSettingsFragment.this.getActivity(), 0);
            LayoutInflater inflater = (LayoutInflater) CameraSettingsFragment.this.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout params from the layout's root element are not
            // applied at inflation; the builder's dialog hosts the view afterwards.
            View dialogDiscardView = inflater.inflate(R.layout.turn_off_cam_layout, null);
            final TextView turnOffHoursText = dialogDiscardView.findViewById(R.id.turnOffForHoursText);
            final TextView cancelButton = dialogDiscardView.findViewById(R.id.turnOffCancel);
            TextView saveButton = dialogDiscardView.findViewById(R.id.turnOffSave);
            FrameLayout timePickerContainer = dialogDiscardView.findViewById(R.id.timePickerContainer);
            RadialPickerLayout timePicker = dialogDiscardView.findViewById(R.id.time_picker);
            // The picker listener receives the picker and the hours text view, so picker
            // selections can update that text while the dialog is open.
            timePicker.setOnValueSelectedListener(new TimePickerListener(TurnOffDialog.this, timePicker, turnOffHoursText));

            cancelButton.setOnClickListener(new TurnOffDialogDismissListener(TurnOffDialog.this));

            saveButton.setOnClickListener(new CameraStartClickListener(TurnOffDialog.this));

            AlertDialog.Builder dBuilder = new AlertDialog.Builder(CameraSettingsFragment.this.getActivity());
            dBuilder.setView(dialogDiscardView);
            dialog = dBuilder.create();
        }
    }

    /**
     * Sends the rule id, comma-separated event list and camera serial through the API helper on a
     * worker thread. The result stays an empty string if the host activity is unavailable.
     * onPostExecute only unregisters the task; the switches are not refreshed from the reply.
     */
    public final class NotificationUpdateTask extends BaseAsyncTask {
        public final Long ruleId;
        public final String flags;
        public final String serial;

        public NotificationUpdateTask(Long ruleId, String flags, String serial) {
            this.ruleId = ruleId;
            this.flags = flags;
            this.serial = serial;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            String result = "";
            try {
                result = InvidyoApi.updateAdvancedNotificationSettings(ruleId, flags, serial, (BaseActivity) getHostActivity());
            } catch (LoadException e) {
            }

            return result;
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute((String) o);
            try {
                ((BaseActivity) getHostActivity()).removeTask(NotificationUpdateTask.this);
            } catch (LoadException e) {
            }
        }
    }

    /**
     * Fetches this camera's notification entries for the device's registration id and applies them
     * to the switches. This task is where the notification switches get their listeners and are
     * enabled.
     */
    public final class NotificationSettingsTask extends BaseAsyncTask {
        public final String serial;
        public final String regId;

        public NotificationSettingsTask(String serial, String regId) {
            this.serial = serial;
            this.regId = regId;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            List<Annotation> list = null;
            try {
                // Parameters alternate name and value: action=list, serial, regId. regId is an
                // empty string when no synced registration id is stored.
                String[] params = {"action", "list", "serial", serial, "regId", regId};
                BaseActivity activity = (BaseActivity) getHostActivity();
                // The parsed list stays null when the host activity is unavailable. onPostExecute
                // then skips all state loading and goes straight to unregistering and wiring the
                // listeners.
                list = XmlResponseParser.parseResponse(
                        16,
                        HttpHelper.sendPost(activity, "https://api.example/vms/mobile/advancedNotificationSettingsAction",
                                null,
                                null,
                                params),
                        activity);
            } catch (LoadException e) {
            }

            return list;
        }

        @Override
        public final void onPostExecute(Object o) {
            List<Annotation> list = (List<Annotation>) o;
            super.onPostExecute(list);

            if (list != null) {
                // Only the first enabled entry is applied: its timestamp becomes ruleId, and the
                // break at the end of the body ends the loop. Its note holds the event names,
                // matched by substring, so a note of MOTION,CRY turns on the motion and cry
                // switches. Switches are only turned on here, never off, so a switch that is
                // already on stays on even when its event is missing.
                for (Annotation annotation : list) {
                    if (!annotation.enabled) {
                        continue;
                    }

                    ruleId = annotation.timestamp;
                    String event = annotation.note;

                    if (event.contains("MOTION")) {
                        motionSwitch.setOn(true);
                    }

                    if (event.contains("AUDIO_PEAK")) {
                        audioSwitch.setOn(true);
                    }

                    if (event.contains("FACE")) {
                        faceSwitch.setOn(true);
                    }

                    if (event.contains("SMILE")) {
                        smileSwitch.setOn(true);
                    }

                    if (event.contains("CRY")) {
                        crySwitch.setOn(true);
                    }

                    // Only CAMERA_CONNECTED is tested; saveNotificationSettings writes it together
                    // with CAMERA_DISCONNECTED for the same switch.
                    if (event.contains("CAMERA_CONNECTED")) {
                        connectionSwitch.setOn(true);
                    }

                    if (event.contains("COUGHING")) {
                        coughSwitch.setOn(true);
                    }

                    if (event.contains("SLEEP_LOG_UPDATE")) {
                        sleepSwitch.setOn(true);
                    }

                    if (event.contains("SUMMARY_READY")) {
                        summarySwitch.setOn(true);
                    }

                    // Turning temperature or humidity on also reveals its range text and slider,
                    // matching the visibility rule in saveNotificationSettings.
                    if (event.contains("TEMPERATURE")) {
                        temperatureSwitch.setOn(true);
                        temperatureRangeText.setVisibility(View.VISIBLE);
                        temperatureRange.setVisibility(View.VISIBLE);
                    }

                    if (event.contains("HUMIDITY")) {
                        humiditySwitch.setOn(true);
                        humidityRangeText.setVisibility(View.VISIBLE);
                        humidityRange.setVisibility(View.VISIBLE);
                    }

                    if (event.contains("AIR_QUALITY")) {
                        airQualitySwitch.setOn(true);
                    }


                    break;
                }

                // Second pass, independent of the first: the first entry whose kind matches flag 1
                // and whose text equals the username supplies emailRuleId and the email switch
                // state. Unlike the other switches, the email switch can be set to off here,
                // because it takes the entry's highlighted value.
                for (Annotation annotation : list) {
                    if (!FlagUtils.matches(annotation.kind, 1)) {
                        continue;
                    }

                    if (annotation.text.equals(InvidyoApplication.getUsername())) {
                        emailRuleId = annotation.timestamp;
                        emailSwitch.setOn(annotation.highlighted);

                        break;
                    }
                }
            }

            // Unregistering is wrapped twice: the outer catch covers getHostActivity, and the
            // inner one covers any exception from removeTask.
            try {
                BaseActivity activity = (BaseActivity) getHostActivity();
                try {
                    activity.removeTask(NotificationSettingsTask.this);
                } catch (Exception e) {
                }
            } catch (LoadException e) {
            }

            // Listeners are attached only after the loaded states are applied, so on the first
            // load the setOn calls above run before these listeners are in place. Face, cry and
            // cough get their own listener objects, email gets its own, and the rest share
            // generalSwitchListener.
            motionSwitch.setOnSwitchStateChangeListener(generalSwitchListener);
            audioSwitch.setOnSwitchStateChangeListener(generalSwitchListener);
            faceSwitch.setOnSwitchStateChangeListener(faceListener);
            smileSwitch.setOnSwitchStateChangeListener(generalSwitchListener);
            crySwitch.setOnSwitchStateChangeListener(cryListener);
            coughSwitch.setOnSwitchStateChangeListener(coughListener);
            summarySwitch.setOnSwitchStateChangeListener(generalSwitchListener);
            connectionSwitch.setOnSwitchStateChangeListener(generalSwitchListener);
            sleepSwitch.setOnSwitchStateChangeListener(generalSwitchListener);
            temperatureSwitch.setOnSwitchStateChangeListener(generalSwitchListener);
            humiditySwitch.setOnSwitchStateChangeListener(generalSwitchListener);
            airQualitySwitch.setOnSwitchStateChangeListener(generalSwitchListener);
            emailSwitch.setOnSwitchStateChangeListener(emailSwitchListener);

            // Enabling comes last, after the states and listeners are set, so a switch becomes
            // enabled here already carrying its loaded state and listener.
            motionSwitch.setEnabled(true);
            audioSwitch.setEnabled(true);
            faceSwitch.setEnabled(true);
            smileSwitch.setEnabled(true);
            crySwitch.setEnabled(true);
            coughSwitch.setEnabled(true);
            summarySwitch.setEnabled(true);
            connectionSwitch.setEnabled(true);
            sleepSwitch.setEnabled(true);
            emailSwitch.setEnabled(true);
            airQualitySwitch.setEnabled(true);
            temperatureSwitch.setEnabled(true);
            humiditySwitch.setEnabled(true);
        }
    }

    /**
     * Saves one summary time slot only after checking that no two entries in summaryItems overlap.
     * On an overlap nothing is sent, and a SummaryTextUpdater for this task is posted to the UI
     * thread. The check reads summaryItems, so it sees summaryRule's new bounds only when that
     * same object is in the list.
     */
    public final class SummaryRuleTask extends BaseAsyncTask {
        public final TimeSlot summaryRule;
        public final TextView timeView;
        public final CameraSettingsFragment fragment = CameraSettingsFragment.this;

        public SummaryRuleTask(TextView timeView, TimeSlot summaryRule) {
            super();
            this.summaryRule = summaryRule;
            this.timeView = timeView;
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            // Only save the rule when no two summary time slots overlap
            boolean clear = true;
            // A clash means a slot's start or end lies strictly inside another slot. Example: 8 to
            // 12 against 10 to 14 clashes because 10 lies inside 8 to 12; 8 to 12 and 12 to 14
            // only touch and pass. Comparing a slot with itself never clashes because start >
            // start is false, and two identical slots also pass. The break leaves only the inner
            // loop; the outer loop keeps scanning, but nothing sets clear back to true.
            for (TimeSlot item:summaryItems) {
                for (TimeSlot otherItem:summaryItems) {
                    if (
                        ((item.startSlot > otherItem.startSlot) &&
                                (item.startSlot < otherItem.endSlot))
                        ||
                        ((item.endSlot > otherItem.startSlot) &&
                            (item.endSlot < otherItem.endSlot))
                    ) {
                        clear = false;
                        break;
                    }
                }
            }

            if (clear) {
                try {
                    // Sends the slot's id and bounds through the API helper. The
                    // SummaryRuleUpdated event below is logged whenever the slots were clear, even
                    // if this call was skipped by a LoadException.
                    InvidyoApi.updateSummaryClipSettings(summaryRule.id,
                            summaryRule.startSlot,
                            summaryRule.endSlot,
                            (BaseActivity) getHostActivity());
                } catch (LoadException e) {
                }

                InvidyoApplication.logEvent("SummaryRuleUpdated", ((BaseActivity) getActivity()));
            } else {
                try {
                    // doInBackground runs on a worker thread, so the text update for a rejected
                    // slot is posted with runOnUiThread.
                    getHostActivity().runOnUiThread(new SummaryTextUpdater(SummaryRuleTask.this));
                } catch (LoadException e) {

                }

            }

            return null;
        }

        /**
         * The result is always null here, so the cast passes null on to the base class before the
         * task unregisters itself.
         */
        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute((String) o);
            try {
                ((BaseActivity) getHostActivity()).removeTask(SummaryRuleTask.this);
            } catch (LoadException e) {
            }
        }
    }

    /**
     * Loads the camera's summary clip slots, replaces summaryItems with them, and builds one
     * clickable row per slot in timeRangeContainer.
     */
    public final class SummaryClipsTask extends BaseAsyncTask {
        public final CameraSettingsFragment fragment = CameraSettingsFragment.this;

        @Override
        public final Object doInBackground(Object[] objects) {
            // Four slots hold two name and value pairs, action=list and serial. params[3] is
            // filled inside the try because reading it needs the host activity.
            String[] params = new String[4];
            params[0] = "action";
            params[1] = "list";
            params[2] = "serial";
            List<TimeSlot> list = null;
            try {
                params[3] = ((WatchCameraActivity) getHostActivity()).currentResource.category;
                BaseActivity activity = (BaseActivity) getHostActivity();
                String s = HttpHelper.sendPost(activity,
                        "https://api.example/vms/mobile/summaryClipSettings",
                        null,
                        null,
                        params);
                // A null reply is left unparsed, so the task returns null.
                if (s != null) {
                    list = XmlResponseParser.parseResponse(30, s, activity);
                }
            } catch (LoadException e) {
            }

            return list;
        }

        @Override
        public final void onPostExecute(Object o) {
            List<TimeSlot> list = (List<TimeSlot>) o;
            super.onPostExecute((List<?>) list);
            // Cleared before the null check, so a failed load leaves summaryItems empty for
            // SummaryRuleTask's overlap check.
            summaryItems.clear();

            if(list != null) {
                summaryItems.addAll(list);
                try {
                    // Rows are built only while the fragment is attached. An exception while
                    // building stops the remaining rows silently, but summaryItems is already
                    // filled by then.
                    if (isAdded()) {
                        int counter = 0;
                        for (TimeSlot timeSlot : summaryItems) {

                            // inflate with a root attaches the new row to timeRangeContainer and
                            // returns the container itself, so the row is fetched back by index.
                            // When the container starts empty, the row added on pass n is child n.
                            LinearLayout inflated = (LinearLayout) getLayoutInflater().inflate(R.layout.time_range_picker_layout,
                                    timeRangeContainer);
                            RelativeLayout summaryRangeLayout = (RelativeLayout) inflated.getChildAt(counter);

                            TextView title = summaryRangeLayout.findViewById(R.id.summary_title);
                            Integer requestTimeout = ApiConstants.requestTimeout;
                            try {
                                // Row titles are numbered from 1: the first slot gets
                                // summary_title formatted with 1, the second with 2.
                                title.setText(getHostActivity()
                                        .getResources()
                                        .getString(R.string.summary_title, counter + 1));
                            } catch (LoadException e) {
                            }
                            TextView time = summaryRangeLayout.findViewById(R.id.summary_time);
                            // The time text is the slot's start and end joined by a hyphen, as
                            // given by getStartTime and getEndTime.
                            time.setText(timeSlot.getStartTime() + "-" + timeSlot.getEndTime());
                            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.expanded_container_inner_text));
                            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.expanded_container_inner_text));

                            // Separators appear only between rows: with three slots, rows 0 and 1
                            // show one and the last row does not.
                            if (counter < summaryItems.size() - 1) {
                                View seperator = summaryRangeLayout.findViewById(R.id.summary_seperator);
                                seperator.setVisibility(View.VISIBLE);
                            }

                            // Each row's click listener receives this task, its slot and the row's
                            // time TextView.
                            summaryRangeLayout.setOnClickListener(new TimeRangePickerListener(this, timeSlot, time));

                            counter++;
                        }
                    }
                } catch (Exception e) {

                }

                // Unregistering sits inside the list != null branch, so it runs only after a load
                // that returned a list.
                try {
                    BaseActivity activity = (BaseActivity) getHostActivity();
                    try {
                        activity.removeTask(SummaryClipsTask.this);
                    } catch (Exception e) {
                    }
                } catch (LoadException e) {
                }
            }
        }
    }

    /**
     * Locks the host activity to portrait as soon as this fragment is created, before any view is
     * built.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Binds the view fields, wires the section headers, fills controls from currentResource and
     * starts the loading tasks. Initial values are set before the seek bar and detection switch
     * listeners are attached, and model checks decide which rows are visible. findQualitySeekBar
     * needs both quality bars and both label containers bound first. The name field's text is set
     * before the save button's enabled state is derived from it.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cam_settings,
                container,
                false);
        // Default shared preferences supply registration_id_synced for the notification load; an
        // absent value is sent as an empty string.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);
        flipSelector = rootView.findViewById(R.id.flip_selector);
        motion0Text = rootView.findViewById(R.id.motion_0);
        motion1Text = rootView.findViewById(R.id.motion_1);
        motion2Text = rootView.findViewById(R.id.motion_2);
        motion3Text = rootView.findViewById(R.id.motion_3);
        audio0Text = rootView.findViewById(R.id.audio_0);
        audio1Text = rootView.findViewById(R.id.audio_1);
        audio2Text = rootView.findViewById(R.id.audio_2);
        audio3Text = rootView.findViewById(R.id.audio_3);
        videoQuality0Text = rootView.findViewById(R.id.video_quality_0_three_values);
        videoQuality1Text = rootView.findViewById(R.id.video_quality_1_three_values);
        videoQuality2Text = rootView.findViewById(R.id.video_quality_2_three_values);
        videoQuality3Text = rootView.findViewById(R.id.video_quality_3_four_values);
        nightVision0Text = rootView.findViewById(R.id.night_vision_0);
        nightVision1Text = rootView.findViewById(R.id.night_vision_1);
        nightVision2Text = rootView.findViewById(R.id.night_vision_2);

        nameExpandable = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout_name);
        wirelessExpandable = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout_wireless);
        notificationExpandable = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout_notification);
        nightVisionExpandable = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout_night_vison);
        sensitivityExpandable = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout_sensitivity);
        summaryExpandable = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout_summary);
        qualityExpandable = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout_quality);
        flipExpandable = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout_flip);
        turnOffExpandable = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout_turn_off);
        lullabyExpandable = (ExpandableLayout) rootView.findViewById(R.id.expandable_layout_lullaby);

        // All sections open and close over 300 ms, the same duration the icon rotations and
        // section animations use.
        nameExpandable.setDuration(300);
        wirelessExpandable.setDuration(300);
        notificationExpandable.setDuration(300);
        nightVisionExpandable.setDuration(300);
        sensitivityExpandable.setDuration(300);
        summaryExpandable.setDuration(300);
        qualityExpandable.setDuration(300);
        flipExpandable.setDuration(300);
        turnOffExpandable.setDuration(300);
        lullabyExpandable.setDuration(300);

        nameHeader = (RelativeLayout) rootView.findViewById(R.id.expandable_layout_name_header);
        wirelessHeader = (RelativeLayout) rootView.findViewById(R.id.expandable_layout_wireless_header);
        notificationHeader = (RelativeLayout) rootView.findViewById(R.id.expandable_layout_notification_header);
        nightVisionHeader = (RelativeLayout) rootView.findViewById(R.id.expandable_layout_night_vison_header);
        sensitivityHeader = (RelativeLayout) rootView.findViewById(R.id.expandable_layout_sensitivity_header);
        summaryHeader = (RelativeLayout) rootView.findViewById(R.id.expandable_layout_summary_header);
        qualityHeader = (RelativeLayout) rootView.findViewById(R.id.expandable_layout_quality_header);
        flipHeader = (RelativeLayout) rootView.findViewById(R.id.expandable_layout_flip_header);
        turnOffHeader = (RelativeLayout) rootView.findViewById(R.id.expandable_layout_turn_off_header);
        lullabyHeader = (RelativeLayout) rootView.findViewById(R.id.expandable_layout_lullaby_header);

        nameIcon = (ImageView) rootView.findViewById(R.id.list_item_expand_button_name_settings);
        wirelessIcon = (ImageView) rootView.findViewById(R.id.list_item_expand_button_wireless_settings);
        notificationIcon = (ImageView) rootView.findViewById(R.id.list_item_expand_button_notification_settings);
        nightVisionIcon = (ImageView) rootView.findViewById(R.id.list_item_expand_button_night_vison_settings);
        sensitivityIcon = (ImageView) rootView.findViewById(R.id.list_item_expand_button_sensitivity_settings);
        summaryIcon = (ImageView) rootView.findViewById(R.id.list_item_expand_button_summary_settings);
        qualityIcon = (ImageView) rootView.findViewById(R.id.list_item_expand_button_quality_settings);
        flipIcon = (ImageView) rootView.findViewById(R.id.list_item_expand_button_flip_settings);
        turnOffIcon = (ImageView) rootView.findViewById(R.id.list_item_expand_button_turn_off_settings);
        lullabyIcon = (ImageView) rootView.findViewById(R.id.list_item_expand_button_lullaby_settings);

        nameTitle = (TextView) rootView.findViewById(R.id.list_item_title_name_settings);
        wirelessTitle = (TextView) rootView.findViewById(R.id.list_item_title_wireless_settings);
        notificationTitle = (TextView) rootView.findViewById(R.id.list_item_title_notification_settings);
        nightVisionTitle = (TextView) rootView.findViewById(R.id.list_item_title_night_vison_settings);
        sensitivityTitle = (TextView) rootView.findViewById(R.id.list_item_title_sensitivity_settings);
        summaryTitle = (TextView) rootView.findViewById(R.id.list_item_title_summary_settings);
        qualityTitle = (TextView) rootView.findViewById(R.id.list_item_title_quality_settings);
        flipTitle = (TextView) rootView.findViewById(R.id.list_item_title_flip_settings);
        turnOffTitle = (TextView) rootView.findViewById(R.id.list_item_title_turn_off_settings);
        lullabyTitle = (TextView) rootView.findViewById(R.id.list_item_title_lullaby_settings);

        saveNameButton = (Button) rootView.findViewById(R.id.edit_name_text_change_save);
        turnOffButton = (Button) rootView.findViewById(R.id.turn_off_cam_button);
        turnOnOffText = (TextView) rootView.findViewById(R.id.settings_turn_on_off_text);

        // Summary Ranges Init
        if (InvidyoApplication.profile.unit.equals(TemperatureUnit.CELSIUS)) {
            temperatureRange = (SimpleRangeView) rootView.findViewById(R.id.temperature_range_view);
        } else {
            temperatureRange = (SimpleRangeView) rootView.findViewById(R.id.temperature_range_view_f);
        }
        humidityRange = (SimpleRangeView) rootView.findViewById(R.id.humidity_range_view);
        temperatureRange.setActiveThumbLabelColor(getResources().getColor(R.color.range_label_color));
        humidityRange.setActiveThumbLabelColor(getResources().getColor(R.color.range_label_color));

        // Accordion behavior shared by all headers: tapping an open section collapses it. Tapping
        // a closed one expands it, rotates its icon to 0, fades header, body, title and icon to
        // the open colors, then calls every other section's toggle method. Each toggle method
        // collapses only an expanded section, so the others end closed and sections already closed
        // are left alone.
        nameHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (nameExpandable.isExpanded()) {
                    toggleName();

                } else if (!nameExpandable.isExpanded()) {
                    nameExpandable.setExpanded(true);
                    animateRotation(nameIcon, 300, 0);

                    animateLayoutColor(nameHeader,
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                            InvidyoApplication.instance.getResources().getColor(R.color.White));

                    animateLayoutColor(nameExpandable,
                            InvidyoApplication.instance.getResources().getColor(R.color.White),
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));

                    updateTextContent(nameTitle,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    );

                    ColorAnimators.imageMultiplyColorAnimator(nameIcon,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    ).start();

                    toggleNightVision();
                    toggleNotification();
                    toggleSensitivity();
                    toggleSummary();
                    toggleWireless();
                    toggleQuality();
                    toggleTurnOff();
                    toggleLullaby();
                    toggleFlip();
                }
            }
        });
        // Quality opens through expandQuality, which runs the same open-and-collapse-others
        // sequence and is also used by the needsRefresh path.
        qualityHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (qualityExpandable.isExpanded()) {
                    toggleQuality();
                } else {
                    expandQuality();
                }
            }
        });
        // Same open sequence as the name header; here the other sections are collapsed by their
        // toggle methods with quality last.
        flipHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (flipExpandable.isExpanded()) {
                    toggleFlip();

                } else if (!flipExpandable.isExpanded()) {
                    flipExpandable.setExpanded(true);

                    animateRotation(flipIcon, 300, 0);

                    animateLayoutColor(flipHeader,
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                            InvidyoApplication.instance.getResources().getColor(R.color.White));

                    animateLayoutColor(flipExpandable,
                            InvidyoApplication.instance.getResources().getColor(R.color.White),
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));

                    updateTextContent(flipTitle,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    );

                    ColorAnimators.imageMultiplyColorAnimator(flipIcon,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    ).start();

                    toggleNightVision();
                    toggleNotification();
                    toggleSensitivity();
                    toggleSummary();
                    toggleWireless();
                    toggleName();
                    toggleTurnOff();
                    toggleLullaby();
                    toggleQuality();
                }
            }
        });
        wirelessHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (wirelessExpandable.isExpanded()) {
                    toggleWireless();

                } else if (!wirelessExpandable.isExpanded()) {
                    wirelessExpandable.setExpanded(true);
                    animateRotation(wirelessIcon, 300, 0);

                    animateLayoutColor(wirelessHeader,
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                            InvidyoApplication.instance.getResources().getColor(R.color.White));

                    animateLayoutColor(wirelessExpandable,
                            InvidyoApplication.instance.getResources().getColor(R.color.White),
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));

                    updateTextContent(wirelessTitle,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    );

                    ColorAnimators.imageMultiplyColorAnimator(wirelessIcon,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    ).start();

                    toggleNightVision();
                    toggleNotification();
                    toggleSensitivity();
                    toggleSummary();
                    toggleName();
                    toggleQuality();
                    toggleTurnOff();
                    toggleLullaby();
                    toggleFlip();
                }
            }
        });
        // Same sequence for notifications; opening this section does not reload the switches,
        // which change only through NotificationSettingsTask or the user.
        notificationHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (notificationExpandable.isExpanded()) {
                    toggleNotification();

                } else if (!notificationExpandable.isExpanded()) {
                    notificationExpandable.setExpanded(true);
                    animateRotation(notificationIcon, 300, 0);

                    animateLayoutColor(notificationHeader,
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                            InvidyoApplication.instance.getResources().getColor(R.color.White));
                    animateLayoutColor(notificationExpandable,
                            InvidyoApplication.instance.getResources().getColor(R.color.White),
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));

                    updateTextContent(notificationTitle,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    );

                    ColorAnimators.imageMultiplyColorAnimator(notificationIcon,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    ).start();

                    toggleWireless();
                    toggleNightVision();
                    toggleSensitivity();
                    toggleSummary();
                    toggleName();
                    toggleQuality();
                    toggleTurnOff();
                    toggleLullaby();
                    toggleFlip();
                }
            }
        });
        // Unlike the other headers, the icon is rotated to 0 after the color animations with a
        // direct animate() call instead of animateRotation; the end state is the same.
        nightVisionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (nightVisionExpandable.isExpanded()) {
                    toggleNightVision();

                } else if (!nightVisionExpandable.isExpanded()) {
                    nightVisionExpandable.setExpanded(true);

                    animateLayoutColor(nightVisionHeader,
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                            InvidyoApplication.instance.getResources().getColor(R.color.White));
                    animateLayoutColor(nightVisionExpandable,
                            InvidyoApplication.instance.getResources().getColor(R.color.White),
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));

                    updateTextContent(nightVisionTitle,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    );

                    ColorAnimators.imageMultiplyColorAnimator(nightVisionIcon,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    ).start();

                    nightVisionIcon.animate()
                            .setDuration(300)
                            .rotation(0)
                            .start();

                    toggleWireless();
                    toggleNotification();
                    toggleSensitivity();
                    toggleSummary();
                    toggleName();
                    toggleQuality();
                    toggleTurnOff();
                    toggleLullaby();
                    toggleFlip();
                }
            }
        });
        sensitivityHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                if (sensitivityExpandable.isExpanded()) {
                    toggleSensitivity();

                } else if (!sensitivityExpandable.isExpanded()) {
                    sensitivityExpandable.setExpanded(true);
                    animateRotation(sensitivityIcon, 300, 0);

                    animateLayoutColor(sensitivityHeader,
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                            InvidyoApplication.instance.getResources().getColor(R.color.White));
                    animateLayoutColor(sensitivityExpandable,
                            InvidyoApplication.instance.getResources().getColor(R.color.White),
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));

                    updateTextContent(sensitivityTitle,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    );

                    ColorAnimators.imageMultiplyColorAnimator(sensitivityIcon,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    ).start();

                    toggleWireless();
                    toggleNightVision();
                    toggleNotification();
                    toggleSummary();
                    toggleName();
                    toggleQuality();
                    toggleTurnOff();
                    toggleLullaby();
                    toggleFlip();
                }
            }
        });
        summaryHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                if (summaryExpandable.isExpanded()) {
                    toggleSummary();

                } else if (!summaryExpandable.isExpanded()) {
                    summaryExpandable.setExpanded(true);

                    animateRotation(summaryIcon, 300, 0);

                    animateLayoutColor(summaryHeader,
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                            InvidyoApplication.instance.getResources().getColor(R.color.White));
                    animateLayoutColor(summaryExpandable,
                            InvidyoApplication.instance.getResources().getColor(R.color.White),
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));

                    updateTextContent(summaryTitle,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    );

                    ColorAnimators.imageMultiplyColorAnimator(summaryIcon,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    ).start();

                    toggleWireless();
                    toggleNightVision();
                    toggleNotification();
                    toggleSensitivity();
                    toggleName();
                    toggleQuality();
                    toggleTurnOff();
                    toggleLullaby();
                    toggleFlip();
                }
            }
        });
        turnOffHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (turnOffExpandable.isExpanded()) {
                    toggleTurnOff();

                } else if (!turnOffExpandable.isExpanded()) {
                    turnOffExpandable.setExpanded(true);

                    animateRotation(turnOffIcon, 300, 0);

                    animateLayoutColor(turnOffHeader,
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                            InvidyoApplication.instance.getResources().getColor(R.color.White));
                    animateLayoutColor(turnOffExpandable,
                            InvidyoApplication.instance.getResources().getColor(R.color.White),
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));

                    updateTextContent(turnOffTitle,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    );

                    ColorAnimators.imageMultiplyColorAnimator(turnOffIcon,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    ).start();

                    toggleNightVision();
                    toggleNotification();
                    toggleSensitivity();
                    toggleSummary();
                    toggleWireless();
                    toggleQuality();
                    toggleName();
                    toggleLullaby();
                    toggleFlip();
                }
            }
        });
        lullabyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (lullabyExpandable.isExpanded()) {
                    toggleLullaby();

                } else if (!lullabyExpandable.isExpanded()) {
                    lullabyExpandable.setExpanded(true);

                    animateRotation(lullabyIcon, 300, 0);

                    animateLayoutColor(lullabyHeader,
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                            InvidyoApplication.instance.getResources().getColor(R.color.White));
                    animateLayoutColor(lullabyExpandable,
                            InvidyoApplication.instance.getResources().getColor(R.color.White),
                            InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));

                    updateTextContent(lullabyTitle,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    );

                    ColorAnimators.imageMultiplyColorAnimator(lullabyIcon,
                            InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                            InvidyoApplication.instance.getResources().getColor(R.color.Black)
                    ).start();

                    toggleNightVision();
                    toggleNotification();
                    toggleSensitivity();
                    toggleSummary();
                    toggleName();
                    toggleQuality();
                    toggleTurnOff();
                    toggleWireless();
                    toggleFlip();
                }
            }
        });
        // Notification switches bound here get their listeners only when NotificationSettingsTask
        // finishes.
        motionSwitch = (ShSwitchView) rootView.findViewById(R.id.motion_notification_switch);
        audioSwitch = (ShSwitchView) rootView.findViewById(R.id.audio_notification_switch);
        faceSwitch = (ShSwitchView) rootView.findViewById(R.id.face_notification_switch);
        smileSwitch = (ShSwitchView) rootView.findViewById(R.id.smile_notification_switch);
        crySwitch = (ShSwitchView) rootView.findViewById(R.id.cry_notification_switch);
        coughSwitch = (ShSwitchView) rootView.findViewById(R.id.cough_notification_switch);
        sleepSwitch = (ShSwitchView) rootView.findViewById(R.id.sleep_notification_switch);
        summarySwitch = (ShSwitchView) rootView.findViewById(R.id.summary_notification_switch);
        connectionSwitch = (ShSwitchView) rootView.findViewById(R.id.connection_notification_switch);
        emailSwitch = (ShSwitchView) rootView.findViewById(R.id.email_notification_switch);
        airQualitySwitch = (ShSwitchView) rootView.findViewById(R.id.air_quality_notification_switch);
        temperatureSwitch = (ShSwitchView) rootView.findViewById(R.id.temperature_notification_switch);
        humiditySwitch = (ShSwitchView) rootView.findViewById(R.id.humidity_notification_switch);
        faceDetectionSwitch = (ShSwitchView) rootView.findViewById(R.id.face_detection_switch);
        coughDetectionSwitch = (ShSwitchView) rootView.findViewById(R.id.cough_detection_switch);
        cryDetectionSwitch = (ShSwitchView) rootView.findViewById(R.id.cry_detection_switch);
        humidityRangeText = (TextView) rootView.findViewById(R.id.hum_range_text);
        temperatureRangeText = (TextView) rootView.findViewById(R.id.temp_range_text);

        motionSeekBar = (IndicatorSeekBar) rootView.findViewById(R.id.motion_seek_bar);
        audioSeekBar = (IndicatorSeekBar) rootView.findViewById(R.id.audio_seek_bar);
        nightVisionSeekBar = (IndicatorSeekBar) rootView.findViewById(R.id.night_vision_seekbar);
        threeValuesSeekBar = (IndicatorSeekBar) rootView.findViewById(R.id.video_quality_seekbar_three_values);
        fourValuesSeekBar = (IndicatorSeekBar) rootView.findViewById(R.id.video_quality_seekbar_four_values);

        threeValuesContainer = rootView.findViewById(R.id.video_quality_seekbar_values);
        fourValuesContainer = rootView.findViewById(R.id.video_quality_seekbar_values_4);

        // Each notification row is hidden when its flag on currentResource is false: scaled hides
        // cough, cached hides face, buffering hides crying and verbose hides summary.
        if (!((WatchCameraActivity) getActivity()).currentResource.scaled) {
            rootView.findViewById(R.id.cough_notification_wrapper).setVisibility(View.GONE);
        }

        if (!((WatchCameraActivity) getActivity()).currentResource.cached) {
            rootView.findViewById(R.id.face_notification_wrapper).setVisibility(View.GONE);
        }

        if (!((WatchCameraActivity) getActivity()).currentResource.buffering) {
            rootView.findViewById(R.id.crying_notification_wrapper).setVisibility(View.GONE);
        }

        if (!((WatchCameraActivity) getActivity()).currentResource.verbose) {
            rootView.findViewById(R.id.summary_notification_wrapper).setVisibility(View.GONE);
        }

        editNameText = rootView.findViewById(R.id.edit_name_text);
        String headerTitle = getResources().getString(R.string.settings);

        // The back action returns the host to its watch view; if the host activity is unavailable,
        // the tap does nothing.
        showBackButton(new Runnable() {
            @Override
            public final void run() {
                try {
                    ((WatchCameraActivity) getHostActivity()).showWatch();
                } catch (LoadException e) {

                }
            }
        }, headerTitle);

        wirelessButton = rootView.findViewById(R.id.change_wireless_button);
        timeRangeContainer = rootView.findViewById(R.id.time_range_container);
        LinearLayout lullabyContainer = rootView.findViewById(R.id.lullaby_container);
        // Starts the setup activity in reset mode with this camera's model. CLEAR_TOP with
        // NEW_TASK clears activities above an existing instance in its task, and NO_ANIMATION
        // skips the transition.
        wirelessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InvidyoApplication.logEvent("ChangeWirelessClick", ((BaseActivity) getActivity()));

                Intent intent = new Intent(getActivity(), SetupV2Activity.class);
                Bundle b = new Bundle();
                b.putString("mode", "reset");
                b.putString("setupModel", ((WatchCameraActivity) getActivity()).currentResource.model);
                intent.putExtras(b);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
        });

        // When currentResource.fullscreen is true, the button offers turning on, with the green
        // background; otherwise it offers turning off. The same StreamToggleListener handles the
        // tap in both states.
        if (((WatchCameraActivity) getActivity()).currentResource.fullscreen) {
            turnOffButton.setText(getResources().getString(R.string.turnOn));
            turnOnOffText.setText(getResources().getString(R.string.cam_turnned_off_text));
            turnOffButton.setBackground(getResources().getDrawable(R.drawable.green_button_v2_bg));
        } else {
            turnOffButton.setText(getResources().getString(R.string.turnOff));
            turnOnOffText.setText(getResources().getString(R.string.cam_turnned_on_text));
            turnOffButton.setBackground(getResources().getDrawable(R.drawable.account_delete_bg));
        }
        turnOffButton.setOnClickListener(new StreamToggleListener(this));

        // Starts the notification load, which fills the notification switches and wires their
        // listeners when it returns.
        loadNotificationSettings(((WatchCameraActivity) getActivity()).currentResource.category,
                settings.getString("registration_id_synced", ""));

        Settings resource = ((WatchCameraActivity) getActivity()).currentResource;
        // Values 0 to 3 set the visible quality bar and highlight the matching label; any other
        // value leaves the bar at its layout default. Each findQualitySeekBar call also shows the
        // bar and labels for this model and hides the other pair.
        switch (resource.videoQuality) {
            case 3:
                findQualitySeekBar(resource).setProgress(3);
                setQualityColors(3, resource);
                break;
            case 2:
                findQualitySeekBar(resource).setProgress(2);
                setQualityColors(2, resource);
                break;
            case 1:
                findQualitySeekBar(resource).setProgress(1);
                setQualityColors(1, resource);
                break;
            case 0:
                findQualitySeekBar(resource).setProgress(0);
                setQualityColors(0, resource);
                break;
        }

        // Disabled motion shows as progress -1, with the first label highlighted and the off
        // notice visible. Enabled levels 0 to 2 map to progress 0 to 2. An enabled level outside 0
        // to 2 leaves the bar and colors untouched but still hides the off notice.
        if (resource.motionEnabled) {
            rootView.findViewById(R.id.motion_turned_off).setVisibility(View.GONE);
            switch (resource.motionLevel) {
                case 2:
                    motionSeekBar.setProgress(2);
                    setMotionColors(2);
                    break;
                case 1:
                    motionSeekBar.setProgress(1);
                    setMotionColors(1);
                    break;
                case 0:
                    motionSeekBar.setProgress(0);
                    setMotionColors(0);
                    break;
            }
        } else {
            motionSeekBar.setProgress(-1);
            setMotionColors(-1);
            rootView.findViewById(R.id.motion_turned_off).setVisibility(View.VISIBLE);
        }

        // Audio follows the same mapping as motion: -1 when disabled, 0 to 2 when enabled.
        if (resource.audioEnabled) {
            rootView.findViewById(R.id.audio_turned_off).setVisibility(View.GONE);
            switch (resource.audioLevel) {
                case 2:
                    audioSeekBar.setProgress(2);
                    setAudioColors(2);
                    break;
                case 1:
                    audioSeekBar.setProgress(1);
                    setAudioColors(1);
                    break;
                case 0:
                    audioSeekBar.setProgress(0);
                    setAudioColors(0);
                    break;
            }
        } else {
            audioSeekBar.setProgress(-1);
            setAudioColors(-1);
            rootView.findViewById(R.id.audio_turned_off).setVisibility(View.VISIBLE);
        }

        // Night vision has no off position: only levels 0 to 2 are applied, and other values leave
        // the bar and labels as laid out.
        switch (resource.nightVisionLevel) {
            case 2:
                nightVisionSeekBar.setProgress(2);
                setNightVisionColors(2);
                break;
            case 1:
                nightVisionSeekBar.setProgress(1);
                setNightVisionColors(1);
                break;
            case 0:
                nightVisionSeekBar.setProgress(0);
                setNightVisionColors(0);
                break;
        }

        
        // The detection switches copy faceEnabled, buffering and scaled before this method
        // attaches their listeners further down.
        if (resource.faceEnabled) {
            faceDetectionSwitch.setOn(true);
        } else {
            faceDetectionSwitch.setOn(false);
        }

        if (resource.buffering) {
            cryDetectionSwitch.setOn(true);
        } else {
            cryDetectionSwitch.setOn(false);
        }

        if (resource.scaled) {
            coughDetectionSwitch.setOn(true);
        } else {
            coughDetectionSwitch.setOn(false);
        }

        // Seek listeners are attached after all restored progress values. Only the quality bar
        // chosen for this model gets one, and night vision gets its own listener below.
        motionSeekBar.setOnSeekChangeListener(seekListener);
        findQualitySeekBar(resource).setOnSeekChangeListener(seekListener);
        audioSeekBar.setOnSeekChangeListener(seekListener);

        // The name field is filled from currentResource.title before the text watcher below is
        // attached.
        editNameText.setText(resource.title);

        saveNameButton.setOnClickListener(new SubmitClickListener(CameraSettingsFragment.this, resource));

        editNameText.setOnFocusChangeListener(new FocusTintListener(CameraSettingsFragment.this));

        editNameText.addTextChangedListener(new NotesTextWatcher(CameraSettingsFragment.this, resource));

        // The save button starts disabled when the field still shows the stored title. A null
        // title leaves the field empty, and "".equals(null) is false, so the button then starts
        // enabled.
        if (editNameText.getText().toString().equals(
                resource.title)) {
            saveNameButton.setEnabled(false);
        } else {
            saveNameButton.setEnabled(true);
        }

        // Each detection switch gets its listener only when its flag is true; otherwise its enable
        // row is hidden and the switch gets no listener here.
        if (resource.cached) {
            faceDetectionSwitch.setOnSwitchStateChangeListener(new FaceDetectionSwitchListener(this));
        } else {
            rootView.findViewById(R.id.enable_face).setVisibility(View.GONE);
        }

        if (resource.scaled) {
            coughDetectionSwitch.setOnSwitchStateChangeListener(new CoughDetectionSwitchListener(this));
        } else {
            rootView.findViewById(R.id.enable_cough).setVisibility(View.GONE);
        }

        if (resource.buffering) {
            cryDetectionSwitch.setOnSwitchStateChangeListener(new CryDetectionSwitchListener(this));
        } else {
            rootView.findViewById(R.id.enable_cry).setVisibility(View.GONE);
        }

        nightVisionSeekBar.setOnSeekChangeListener(new NightVisionListener(CameraSettingsFragment.this));

        String serial = ((WatchCameraActivity) getActivity()).currentResource.category;
        LottieAnimationView loadingAnimation = ((BaseActivity) getActivity()).loadingAnimation;
        // Starts RangeLoadTask for this serial and then the summary clip load; both run on the
        // thread pool executor, so they can proceed in parallel.
        new RangeLoadTask(this, serial)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loadSummaryClips();

        // Humidity and air quality rows are hidden for cameras that match either of these two
        // model checks.
        if (ApiConstants.isInv300(((WatchCameraActivity) getActivity()).currentResource)) {
            rootView.findViewById(R.id.humidity_detection_wrapper).setVisibility(View.GONE);
            rootView.findViewById(R.id.air_detection_wrapper).setVisibility(View.GONE);
        }

        if (ApiConstants.isInv310(((WatchCameraActivity) getActivity()).currentResource)) {
            rootView.findViewById(R.id.humidity_detection_wrapper).setVisibility(View.GONE);
            rootView.findViewById(R.id.air_detection_wrapper).setVisibility(View.GONE);
        }

        // For supported devices, the flip selector is shown and its four radio buttons are
        // unchecked, given the radio_button drawable and padded before the stored mode is checked.
        if (ApiConstants.isSupportedDevice(((WatchCameraActivity) getActivity()).currentResource)) {
            try {
                flipSelector.setVisibility(View.VISIBLE);
                ((RadioButton) rootView.findViewById(R.id.vid_normal)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.vid_vertical_flip)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.vid_horizontal_flip)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.vid_diagonal_flip)).setChecked(false);

                ((RadioButton) rootView.findViewById(R.id.vid_normal)).setButtonDrawable(getResources().getDrawable(R.drawable.radio_button));
                ((RadioButton) rootView.findViewById(R.id.vid_vertical_flip)).setButtonDrawable(getResources().getDrawable(R.drawable.radio_button));
                ((RadioButton) rootView.findViewById(R.id.vid_horizontal_flip)).setButtonDrawable(getResources().getDrawable(R.drawable.radio_button));
                ((RadioButton) rootView.findViewById(R.id.vid_diagonal_flip)).setButtonDrawable(getResources().getDrawable(R.drawable.radio_button));

                ((RadioButton) rootView.findViewById(R.id.vid_normal)).setPadding(
                        getResources().getDimensionPixelSize(R.dimen.margin_small), 0, getResources().getDimensionPixelSize(R.dimen.margin_small), 0);

                ((RadioButton) rootView.findViewById(R.id.vid_vertical_flip)).setPadding(
                        getResources().getDimensionPixelSize(R.dimen.margin_small), 0, getResources().getDimensionPixelSize(R.dimen.margin_small), 0);

                ((RadioButton) rootView.findViewById(R.id.vid_horizontal_flip)).setPadding(
                        getResources().getDimensionPixelSize(R.dimen.margin_small), 0, getResources().getDimensionPixelSize(R.dimen.margin_small), 0);

                ((RadioButton) rootView.findViewById(R.id.vid_diagonal_flip)).setPadding(
                        getResources().getDimensionPixelSize(R.dimen.margin_small), 0, getResources().getDimensionPixelSize(R.dimen.margin_small), 0);

                // A mode outside 1 to 3 falls through to normal. The stored mode is checked before
                // the change listeners are attached below, so restoring it does not reach them.
                int videoFlipMode = ((WatchCameraActivity) getInvidyoActivity()).currentResource.flipMode;
                /*
                 * Flip = 0 = NORMAL
                 * Flip = 1 = VERTICAL
                 * Flip = 2 = HORIZONTAL
                 * Flip = 3 = DIAGONAL*/
                switch (videoFlipMode) {
                    case 1:
                        ((RadioButton) rootView.findViewById(R.id.vid_vertical_flip)).setChecked(true);
                        break;
                    case 2:
                        ((RadioButton) rootView.findViewById(R.id.vid_horizontal_flip)).setChecked(true);
                        break;
                    case 3:
                        ((RadioButton) rootView.findViewById(R.id.vid_diagonal_flip)).setChecked(true);
                        break;
                    case 0:
                    default:
                        ((RadioButton) rootView.findViewById(R.id.vid_normal)).setChecked(true);
                        break;
                }

                ((RadioButton) rootView.findViewById(R.id.vid_normal)).setOnCheckedChangeListener(new NormalModeListener(CameraSettingsFragment.this));
                ((RadioButton) rootView.findViewById(R.id.vid_vertical_flip)).setOnCheckedChangeListener(new VerticalFlipListener(CameraSettingsFragment.this));
                ((RadioButton) rootView.findViewById(R.id.vid_horizontal_flip)).setOnCheckedChangeListener(new HorizontalFlipListener(CameraSettingsFragment.this));
                ((RadioButton) rootView.findViewById(R.id.vid_diagonal_flip)).setOnCheckedChangeListener(new DiagonalFlipListener(CameraSettingsFragment.this));

                // When quality labels exist, the warning is filled with the first two, so a
                // non-null array must hold at least two entries. Without labels the warning is
                // INVISIBLE and still takes its space.
                String[] qualities = ((WatchCameraActivity) getHostActivity()).currentResource.getQualityLabels();
                if (qualities != null) {
                    rootView.findViewById(R.id.quality_warning_long_text).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.quality_warning_long_text))
                            .setText(getResources().getString(R.string.quality_warning_long_text,
                                    qualities[0], qualities[1]));
                } else {
                    rootView.findViewById(R.id.quality_warning_long_text).setVisibility(View.INVISIBLE);

                }
            } catch (LoadException e) {
            }
        }
        // needsRefresh is consumed here: the quality section opens once and the flag resets to
        // false.
        if (needsRefresh) {
            needsRefresh = false;
            expandQuality();
        }

        return rootView;
    }

    /**
     * Hides the host's camera settings button, bottom menu and smile buttons while this screen
     * shows, then applies the default colors. A failure in either block is ignored, and a failure
     * in the first does not stop the second.
     */
    @Override
    public final void onContentShown() {
        try {
            ((WatchCameraActivity) getActivity()).hideCamSettingsButton();
            ((WatchCameraActivity) getActivity()).hideBottomMenu();
            ((WatchCameraActivity) getActivity()).hideSmileButtons();
        } catch (Exception e) {

        }

        try {
            applyDefaultColors();
        } catch (Exception e) {

        }
    }

    /**
     * Registers the task with the host before starting it on the thread pool, so the host's task
     * list holds it while it runs; the task calls removeTask from its onPostExecute.
     */
    public final void loadNotificationSettings(String serial, String regId) {
        BaseAsyncTask task = new NotificationSettingsTask(serial, regId);
        ((BaseActivity) getActivity()).addTask(task);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same registration pattern for the summary clips; SummaryClipsTask removes itself only after
     * a load that returned a list.
     */
    public final void loadSummaryClips() {
        BaseAsyncTask task = new SummaryClipsTask();
        ((BaseActivity) getActivity()).addTask(task);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Turns the section icon to the given angle (0 open, 180 closed) over durationMs. */
    public final void animateRotation(ImageView icon, int durationMs, int degrees) {
        icon.animate().setDuration(durationMs).rotation(degrees).start();
    }

    /** Fades the background of a section header or body from startColor to endColor. */
    public final void animateLayoutColor(ViewGroup layout, int startColor, int endColor) {
        ColorAnimators.groupColorAnimator(layout, startColor, endColor).start();
    }

    /** Fades the text color of a section title from startColor to endColor. */
    public final void updateTextContent(TextView title, int startColor, int endColor) {
        ColorAnimators.textColorAnimator(title, startColor, endColor).start();
    }

    /**
     * Collapse-only despite the name. When the section is open, it closes it, rotates the icon to
     * 180 and runs the header, body, title and icon fades in reverse of opening. When the section
     * is closed, it does nothing, which lets the header listeners call it unconditionally.
     */
    public final void toggleSummary() {
        if (summaryExpandable.isExpanded()) {
            summaryExpandable.setExpanded(false);
            animateRotation(summaryIcon, 300, 180);

            animateLayoutColor(summaryHeader,
                    InvidyoApplication.instance.getResources().getColor(R.color.White),
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            animateLayoutColor(summaryExpandable,
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                    InvidyoApplication.instance.getResources().getColor(R.color.White));

            updateTextContent(summaryTitle,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            );

            ColorAnimators.imageMultiplyColorAnimator(summaryIcon,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            ).start();
        }
    }

    /**
     * Same collapse-only behavior for the sensitivity section, which holds the motion and audio
     * bars.
     */
    public final void toggleSensitivity() {
        if (sensitivityExpandable.isExpanded()) {
            sensitivityExpandable.setExpanded(false);
            animateRotation(sensitivityIcon, 300, 180);

            animateLayoutColor(sensitivityHeader,
                    InvidyoApplication.instance.getResources().getColor(R.color.White),
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            animateLayoutColor(sensitivityExpandable,
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                    InvidyoApplication.instance.getResources().getColor(R.color.White));

            updateTextContent(sensitivityTitle,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            );

            ColorAnimators.imageMultiplyColorAnimator(sensitivityIcon,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            ).start();
        }
    }

    /**
     * Same collapse-only behavior for night vision; its header opens the section with a direct
     * icon animation, but closing uses animateRotation to 180 like the rest.
     */
    public final void toggleNightVision() {
        if (nightVisionExpandable.isExpanded()) {
            nightVisionExpandable.setExpanded(false);
            animateRotation(nightVisionIcon, 300, 180);

            animateLayoutColor(nightVisionHeader,
                    InvidyoApplication.instance.getResources().getColor(R.color.White),
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            animateLayoutColor(nightVisionExpandable,
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                    InvidyoApplication.instance.getResources().getColor(R.color.White));

            updateTextContent(nightVisionTitle,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            );

            ColorAnimators.imageMultiplyColorAnimator(nightVisionIcon,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            ).start();
        }

    }

    /**
     * Same collapse-only behavior for the wireless section.
     */
    public final void toggleWireless() {
        if (wirelessExpandable.isExpanded()) {
            wirelessExpandable.setExpanded(false);
            animateRotation(wirelessIcon, 300, 180);

            animateLayoutColor(wirelessHeader,
                    InvidyoApplication.instance.getResources().getColor(R.color.White),
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            animateLayoutColor(wirelessExpandable,
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                    InvidyoApplication.instance.getResources().getColor(R.color.White));

            updateTextContent(wirelessTitle,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            );

            ColorAnimators.imageMultiplyColorAnimator(wirelessIcon,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            ).start();
        }

    }

    /**
     * Same collapse-only behavior for the notification section.
     */
    public final void toggleNotification() {
        if (notificationExpandable.isExpanded()) {
            notificationExpandable.setExpanded(false);
            animateRotation(notificationIcon, 300, 180);

            animateLayoutColor(notificationHeader,
                    InvidyoApplication.instance.getResources().getColor(R.color.White),
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            animateLayoutColor(notificationExpandable,
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                    InvidyoApplication.instance.getResources().getColor(R.color.White));

            updateTextContent(notificationTitle,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            );

            ColorAnimators.imageMultiplyColorAnimator(notificationIcon,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            ).start();
        }
    }

    /**
     * Same collapse-only behavior for the name section.
     */
    public final void toggleName() {
        if (nameExpandable.isExpanded()) {
            nameExpandable.setExpanded(false);
            animateRotation(nameIcon, 300, 180);

            animateLayoutColor(nameHeader,
                    InvidyoApplication.instance.getResources().getColor(R.color.White),
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            animateLayoutColor(nameExpandable,
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                    InvidyoApplication.instance.getResources().getColor(R.color.White));
            updateTextContent(nameTitle,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            );
            ColorAnimators.imageMultiplyColorAnimator(nameIcon,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            ).start();
        }
    }

    /**
     * Same collapse-only behavior for the lullaby section.
     */
    public final void toggleLullaby() {
        if (lullabyExpandable.isExpanded()) {
            lullabyExpandable.setExpanded(false);
            animateRotation(lullabyIcon, 300, 180);

            animateLayoutColor(lullabyHeader,
                    InvidyoApplication.instance.getResources().getColor(R.color.White),
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            animateLayoutColor(lullabyExpandable,
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                    InvidyoApplication.instance.getResources().getColor(R.color.White));

            updateTextContent(lullabyTitle,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            );

            ColorAnimators.imageMultiplyColorAnimator(lullabyIcon,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            ).start();
        }

    }

    /**
     * Same collapse-only behavior for the flip section.
     */
    public final void toggleFlip() {
        if (flipExpandable.isExpanded()) {
            flipExpandable.setExpanded(false);
            animateRotation(flipIcon, 300, 180);

            animateLayoutColor(flipHeader,
                    InvidyoApplication.instance.getResources().getColor(R.color.White),
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            animateLayoutColor(flipExpandable,
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                    InvidyoApplication.instance.getResources().getColor(R.color.White));

            updateTextContent(flipTitle,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            );

            ColorAnimators.imageMultiplyColorAnimator(flipIcon,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            ).start();
        }
    }

    /**
     * Same collapse-only behavior for the turn-off section.
     */
    public final void toggleTurnOff() {
        if (turnOffExpandable.isExpanded()) {
            turnOffExpandable.setExpanded(false);
            animateRotation(turnOffIcon, 300, 180);

            animateLayoutColor(turnOffHeader,
                    InvidyoApplication.instance.getResources().getColor(R.color.White),
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            animateLayoutColor(turnOffExpandable,
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                    InvidyoApplication.instance.getResources().getColor(R.color.White));

            updateTextContent(turnOffTitle,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            );

            ColorAnimators.imageMultiplyColorAnimator(turnOffIcon,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            ).start();
        }
    }

    /**
     * Collapse-only counterpart of expandQuality: when the quality section is closed, it does
     * nothing.
     */
    public final void toggleQuality() {
        if (qualityExpandable.isExpanded()) {
            qualityExpandable.setExpanded(false);
            animateRotation(qualityIcon, 300, 180);

            animateLayoutColor(qualityHeader,
                    InvidyoApplication.instance.getResources().getColor(R.color.White),
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            animateLayoutColor(qualityExpandable,
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                    InvidyoApplication.instance.getResources().getColor(R.color.White));


            updateTextContent(qualityTitle,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            );

            ColorAnimators.imageMultiplyColorAnimator(qualityIcon,
                    InvidyoApplication.instance.getResources().getColor(R.color.Black),
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)
            ).start();
        }
    }

    /**
     * Open-only counterpart for quality. It does nothing when the section is already open.
     * Otherwise it opens the section and collapses every other one through its toggle method, as
     * the header listeners do for their own sections.
     */
    public final void expandQuality() {
        if (!qualityExpandable.isExpanded()) {
            qualityExpandable.setExpanded(true);

            animateRotation(qualityIcon, 300, 0);

            animateLayoutColor(qualityHeader,
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg),
                    InvidyoApplication.instance.getResources().getColor(R.color.White));
            animateLayoutColor(qualityExpandable,
                    InvidyoApplication.instance.getResources().getColor(R.color.White),
                    InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));


            updateTextContent(qualityTitle,
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                    InvidyoApplication.instance.getResources().getColor(R.color.Black)
            );

            ColorAnimators.imageMultiplyColorAnimator(qualityIcon,
                    InvidyoApplication.instance.getResources().getColor(R.color.text_color_1),
                    InvidyoApplication.instance.getResources().getColor(R.color.Black)
            ).start();

            toggleNightVision();
            toggleNotification();
            toggleSensitivity();
            toggleSummary();
            toggleWireless();
            toggleName();
            toggleTurnOff();
            toggleLullaby();
            toggleFlip();
        }
    }

    /**
     * Rebinds videoQuality0Text on each call to the four-value or three-value label, depending on
     * the model check, and returns it. setQualityColors relies on this to color the label set that
     * findQualitySeekBar made visible.
     */
    public final TextView findVideoQuality0View(final Settings resource) {
        if (ApiConstants.isInv300(resource)) {
            videoQuality0Text = rootView.findViewById(R.id.video_quality_0_four_values);
        } else {
            videoQuality0Text = rootView.findViewById(R.id.video_quality_0_three_values);
        }

        return videoQuality0Text;
    }

    /**
     * Same model-dependent rebinding for the second quality label.
     */
    public final TextView findVideoQuality1View(final Settings resource) {
        if (ApiConstants.isInv300(resource)) {
            videoQuality1Text = rootView.findViewById(R.id.video_quality_1_four_values);
        } else {
            videoQuality1Text = rootView.findViewById(R.id.video_quality_1_three_values);
        }

        return videoQuality1Text;
    }

    /**
     * Same model-dependent rebinding for the third quality label.
     */
    public final TextView findVideoQuality2View(final Settings resource) {
        if (ApiConstants.isInv300(resource)) {
            videoQuality2Text = rootView.findViewById(R.id.video_quality_2_four_values);
        } else {
            videoQuality2Text = rootView.findViewById(R.id.video_quality_2_three_values);
        }

        return videoQuality2Text;
    }

    /**
     * Returns the quality bar for this model. As a side effect, it shows that bar with its labels
     * and hides the other pair, so every call in this class also fixes which set is visible.
     */
    public final IndicatorSeekBar findQualitySeekBar(final Settings resource) {
        if (ApiConstants.isInv300(resource)) {
            threeValuesSeekBar.setVisibility(View.GONE);
            fourValuesSeekBar.setVisibility(View.VISIBLE);
            threeValuesContainer.setVisibility(View.GONE);
            fourValuesContainer.setVisibility(View.VISIBLE);

            return fourValuesSeekBar;
        } else {
            threeValuesSeekBar.setVisibility(View.VISIBLE);
            fourValuesSeekBar.setVisibility(View.GONE);
            threeValuesContainer.setVisibility(View.VISIBLE);
            fourValuesContainer.setVisibility(View.GONE);

            return threeValuesSeekBar;
        }
    }

    /**
     * Resets all four labels to text_color_2, then highlights one. Progress -1 highlights
     * audio0Text, and levels 0 to 2 highlight the next label, so 1 highlights audio2Text. Any
     * other value leaves every label unhighlighted.
     */
    public final void setAudioColors(final int value) {
        audio0Text.setTextColor(getResources().getColor(R.color.text_color_2));
        audio1Text.setTextColor(getResources().getColor(R.color.text_color_2));
        audio2Text.setTextColor(getResources().getColor(R.color.text_color_2));
        audio3Text.setTextColor(getResources().getColor(R.color.text_color_2));

        if (value == -1) {
            audio0Text.setTextColor(ApiConstants.getWatchBlueLineColor());
        } else if (value == 0) {
            audio1Text.setTextColor(ApiConstants.getWatchBlueLineColor());
        } else if (value == 1) {
            audio2Text.setTextColor(ApiConstants.getWatchBlueLineColor());
        } else if (value == 2) {
            audio3Text.setTextColor(ApiConstants.getWatchBlueLineColor());
        }
    }

    /**
     * Same shifted mapping as setAudioColors: -1 marks motion0Text and 2 marks motion3Text.
     */
    public final void setMotionColors(final int value) {
        motion0Text.setTextColor(getResources().getColor(R.color.text_color_2));
        motion1Text.setTextColor(getResources().getColor(R.color.text_color_2));
        motion2Text.setTextColor(getResources().getColor(R.color.text_color_2));
        motion3Text.setTextColor(getResources().getColor(R.color.text_color_2));

        if (value == -1) {
            motion0Text.setTextColor(ApiConstants.getWatchBlueLineColor());
        } else if (value == 0) {
            motion1Text.setTextColor(ApiConstants.getWatchBlueLineColor());
        } else if (value == 1) {
            motion2Text.setTextColor(ApiConstants.getWatchBlueLineColor());
        } else if (value == 2) {
            motion3Text.setTextColor(ApiConstants.getWatchBlueLineColor());
        }
    }

    /**
     * Three labels and no off position: value n highlights the label with the same number, and -1
     * or any other value highlights none.
     */
    public final void setNightVisionColors(final int value) {
        nightVision0Text.setTextColor(getResources().getColor(R.color.text_color_2));
        nightVision1Text.setTextColor(getResources().getColor(R.color.text_color_2));
        nightVision2Text.setTextColor(getResources().getColor(R.color.text_color_2));

        if (value == 0) {
            nightVision0Text.setTextColor(ApiConstants.getWatchBlueLineColor());
        } else if (value == 1) {
            nightVision1Text.setTextColor(ApiConstants.getWatchBlueLineColor());
        } else if (value == 2) {
            nightVision2Text.setTextColor(ApiConstants.getWatchBlueLineColor());
        }
    }

    /**
     * Labels 0 to 2 come from the model-specific finders, while videoQuality3Text is always the
     * four-value label bound in onCreateView. Value 3 therefore highlights a label that only the
     * four-value row contains.
     */
    public final void setQualityColors(final int value, final Settings resource) {
        findVideoQuality0View(resource).setTextColor(getResources().getColor(R.color.text_color_2));
        findVideoQuality1View(resource).setTextColor(getResources().getColor(R.color.text_color_2));
        findVideoQuality2View(resource).setTextColor(getResources().getColor(R.color.text_color_2));
        videoQuality3Text.setTextColor(getResources().getColor(R.color.text_color_2));

        if (value == 0) {
            findVideoQuality0View(resource).setTextColor(ApiConstants.getWatchBlueLineColor());
        } else if (value == 1) {
            findVideoQuality1View(resource).setTextColor(ApiConstants.getWatchBlueLineColor());
        } else if (value == 2) {
            findVideoQuality2View(resource).setTextColor(ApiConstants.getWatchBlueLineColor());
        } else if (value == 3) {
            videoQuality3Text.setTextColor(ApiConstants.getWatchBlueLineColor());
        }

    }

    /**
     * Posts one camera setting change on the thread pool. If the reply's first parsed item is
     * success, it mirrors the new value into settings and into the matching resource from the
     * host's findResource. How the value is encoded depends on the action, with -1 meaning off for
     * the on/off actions.
     */
    public final void sendCameraAction(final String action,
                                    final Integer value,
                                    final Settings settings) {
            LottieAnimationView loadingAnimation = ((BaseActivity) getActivity()).loadingAnimation;
            BaseAsyncTask task = new BaseAsyncTask() {
                @Override
                public final Object doInBackground(Object[] objects) {
                    String serial = settings.category;
                    BaseActivity activity = (BaseActivity) getActivity();
                    // Parameters alternate name and value. Example: motion_detection with 2 sends
                    // serial, action=motion_detection, value=true, sensitivity=2, and with -1 it
                    // sends value=false. video_quality and night_vision send the number itself.
                    // face_detection, cry_detection and cough_detection send true for anything
                    // except -1.
                    ArrayList<String> params = new ArrayList<>(6);
                    params.add("serial");
                    params.add(serial);
                    params.add("action");
                    params.add(action);
                    if (action.equals("video_quality")) {
                        params.add("value");
                        params.add(Integer.toString(value));
                    } else if (action.equals("face_detection")) {
                        params.add("value");
                        params.add(value != -1 ? "true" : "false");
                    } else if (action.equals("cry_detection")) {
                        params.add("value");
                        params.add(value != -1 ? "true" : "false");
                    } else if (action.equals("cough_detection")) {
                        params.add("value");
                        params.add(value != -1 ? "true" : "false");
                    } else if (action.equals("night_vision")) {
                        params.add("value");
                        params.add(String.valueOf(value));
                    } else if (value == -1) {
                        params.add("value");
                        params.add("false");
                    } else {
                        params.add("value");
                        params.add("true");
                        params.add("sensitivity");
                        params.add(Integer.toString(value));
                    }
                    return HttpHelper.sendPost(activity, "https://api.example/vms/mobile/camerarequest",
                            null,
                            null,
                            params.toArray(new String[params.size()]));
                }

                @Override
                public final void onPostExecute(Object o) {
                    String xml = (String) o;
                    super.onPostExecute(xml);
                    // A null reply leaves settings and the host's resources unchanged.
                    if (xml != null) {
                        try {
                            List<String> list =
                                    (List<String>) XmlResponseParser.parseResponse(0, xml, (BaseActivity) getHostActivity());
                            // Local state changes only on success: the parsed list must be
                            // non-empty and its first element must equal success. Any other reply
                            // leaves settings as they were.
                            if (list != null && list.size() > 0 && list.get(0) != null && list.get(0).equals("success")) {

                                // video_quality updates only settings, not the resource returned
                                // by findResource.
                                if (action.equals("video_quality")) {
                                    settings.videoQuality = value;
                                } else if (action.equals("motion_detection")) {
                                    // Turning motion off keeps the stored motionLevel. Turning it
                                    // on sets motionEnabled and motionLevel on settings, but only
                                    // the level on the found resource. findResource can return
                                    // null, and then only settings changes.
                                    if (value == -1) {
                                        settings.motionEnabled = false;

                                        MediaSource r = ((WatchCameraActivity) getHostActivity()).findResource(settings);

                                        if (r != null) {
                                            r.motionEnabled = false;
                                        }

                                    } else {
                                        settings.motionEnabled = true;
                                        settings.motionLevel = value;
                                        MediaSource r = ((WatchCameraActivity) getHostActivity()).findResource(settings);

                                        if (r != null) {
                                            r.motionLevel = value;
                                        }
                                    }
                                } else if (action.equals("audio_detection")) {
                                    // Audio follows the motion pattern: off keeps audioLevel, and
                                    // on updates both flag and level on settings but only the
                                    // level on the found resource.
                                    if (value == -1) {
                                        settings.audioEnabled = false;
                                        MediaSource r = ((WatchCameraActivity) getHostActivity()).findResource(settings);

                                        if (r != null) {
                                            r.audioEnabled = false;
                                        }
                                    } else {
                                        settings.audioEnabled = true;
                                        settings.audioLevel = value;
                                        MediaSource r = ((WatchCameraActivity) getHostActivity()).findResource(settings);

                                        if (r != null) {
                                            r.audioLevel = value;
                                        }
                                    }
                                } else if (action.equals("face_detection")) {
                                    // face_detection sets faceEnabled on both settings and the
                                    // found resource, false for -1 and true otherwise.
                                    if (value == -1) {
                                        settings.faceEnabled = false;
                                        MediaSource r = ((WatchCameraActivity) getHostActivity()).findResource(settings);

                                        if (r != null) {
                                            r.faceEnabled = false;
                                        }
                                    } else {
                                        settings.faceEnabled = true;
                                        MediaSource r = ((WatchCameraActivity) getHostActivity()).findResource(settings);

                                        if (r != null) {
                                            r.faceEnabled = true;
                                        }
                                    }
                                } else if (action.equals("cry_detection")) {
                                    // cry_detection and cough_detection store into buffering and
                                    // scaled. onCreateView reads these same fields for the cry and
                                    // cough detection switches and for the visibility of their
                                    // rows.
                                    if (value == -1) {
                                        settings.buffering = false;
                                        Settings r = ((WatchCameraActivity) getHostActivity()).findResource(settings);

                                        if (r != null) {
                                            r.buffering = false;
                                        }
                                    } else {
                                        settings.buffering = true;
                                        Settings r = ((WatchCameraActivity) getHostActivity()).findResource(settings);

                                        if (r != null) {
                                            r.buffering = true;
                                        }
                                    }
                                } else if (action.equals("cough_detection")) {
                                    if (value == -1) {
                                        settings.scaled = false;
                                        Settings r = ((WatchCameraActivity) getHostActivity()).findResource(settings);

                                        if (r != null) {
                                            r.scaled = false;
                                        }
                                    } else {
                                        settings.scaled = true;
                                        Settings r = ((WatchCameraActivity) getHostActivity()).findResource(settings);

                                        if (r != null) {
                                            r.scaled = true;
                                        }
                                    }
                                } else if (action.equals("night_vision")) {
                                    // night_vision stores the level on both settings and the found
                                    // resource.
                                    settings.nightVisionLevel = value;
                                    MediaSource r = ((WatchCameraActivity) getHostActivity()).findResource(settings);

                                    if (r != null) {
                                        r.nightVisionLevel = value;
                                    }
                                }
                            }
                            ((BaseActivity) getHostActivity()).removeTask(this);
                        } catch (LoadException e) {
                        }
                    }
                }
            };

        // Registers the task before starting it. If the host activity is unavailable, the task is
        // neither registered nor started.
        try {
            ((BaseActivity) getHostActivity()).addTask(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (LoadException e) {
        }
    }
}
