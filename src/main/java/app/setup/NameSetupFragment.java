/*
 * Collects the camera name and, when the account has no child record yet, the child's name,
 * birthday and gender. Each time the fragment is resumed while visible, LoadBabyTask fetches the
 * wireless camera list and the domain's children in the background. Its onPostExecute then shows
 * or hides the baby-info and camera-name inputs. The noChild, babies, wirelessCameras and loading
 * fields are shared by the click handlers and both tasks. When Next is tapped, a missing child is
 * saved through SaveBabyTask, which reloads the data afterwards. The setup then moves straight to
 * the Wi-Fi step with the trimmed camera name.
 */
package app.setup;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.auth.SetupActivity;
import app.model.VideoQuality;

import com.libizo.CustomEditText;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

import util.FlagUtils;

public class NameSetupFragment extends SetupBaseFragment {

    public ConstraintLayout boyButton;
    public ConstraintLayout girlButton;
    public RelativeLayout nextButton;
    public CustomEditText cameraNameInput;
    public CustomEditText nameInput;
    public CustomEditText birthdayInput;
    /**
     * Null until decided. It is set to true when the load finds no children, false when it finds
     * some, or restored from saved state. Once it is set, later loads keep it.
     */
    public Boolean noChild = null;
    /**
     * Replaced by the list that LoadBabyTask fetches. Its size decides whether the wireless camera
     * name input is shown.
     */
    public ArrayList wirelessCameras = new ArrayList();
    /**
     * True while LoadBabyTask runs, so Next taps are ignored until the inputs reflect the loaded
     * data.
     */
    public boolean loading = false;
    /**
     * Stays null until a load succeeds; a null list makes SaveBabyTask skip saving.
     */
    public ArrayList babies = null;
    /**
     * 0 means none chosen yet; setGender stores 1 for boy or 2 for girl.
     */
    public int gender = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Bundle.getBoolean returns false when the key is missing. The key is only written when
        // noChild was non-null, so a value that was never decided comes back as false.
        if (savedInstanceState != null) {
            noChild = savedInstanceState.getBoolean("noChildWhenStarted");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setup_name, container, false);
        this.nextButton = rootView.findViewById(R.id.setup_next_button);
        cameraNameInput = rootView.findViewById(R.id.wireless_camera_name_text);
        RelativeLayout cameraNameContainer = rootView.findViewById(R.id.camera_name_container);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before the load has finished are dropped without feedback.
                if (loading) {
                    return;
                }
                // The name and birthday are required only when the baby-info form is in use. For
                // example, a name of "  " trims to length 0 and shows the nameAndBirthdayNeeded
                // toast.
                if (Boolean.TRUE.equals(noChild)) {
                    String nameValue = nameInput.getText().toString();
                    String birthdayValue = birthdayInput.getText().toString();
                    boolean valid = nameValue.trim().length() > 0 && birthdayValue.trim().length() > 0;
                    if (!valid) {
                        Toast.makeText(getActivity(), R.string.nameAndBirthdayNeeded, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                String cameraName = cameraNameInput.getText().toString();
                // When the camera name field is hidden, the child's name doubles as the camera
                // name.
                if (cameraNameInput.getVisibility() != View.VISIBLE) {
                    cameraName = nameInput.getText().toString().trim();
                }
                // A name made only of spaces counts as empty.
                if (cameraName.trim().equals("")) {
                    Toast.makeText(getActivity(), R.string.cameraNameNotEmpty, Toast.LENGTH_SHORT).show();
                } else {
                    // The save runs in the background and is not awaited; the Wi-Fi step is shown
                    // straight away.
                    if (Boolean.TRUE.equals(noChild)) {
                        new SaveBabyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    ((SetupActivity) getActivity()).showWifiFragment(cameraName.trim());
                }
            }
        });

        try {
            final SetupActivity activity = (SetupActivity) getHostActivity();
            // no model chosen yet: fall back to model type 2
            if (activity.modelType == 0) {
                // The value is written back into the activity, so later steps see model type 2 as
                // well.
                activity.modelType = 2;
            }
            if (FlagUtils.matches(1, activity.modelType)) {
                ((ImageView) rootView.findViewById(R.id.name_icon)).setImageResource(R.drawable.ic_invidyo_cam_icon);
            } else {
                ((ImageView) rootView.findViewById(R.id.name_icon)).setImageResource(R.drawable.inv300_icon);
            }
        } catch (LoadException e) {
            e.printStackTrace();
        }

        resetTitle();
        ((SetupActivity) getActivity()).setCamTitle(getActivity().getResources().getString(R.string.camera_name));

        birthdayInput = (CustomEditText) rootView.findViewById(R.id.birthday_input);
        nameInput = (CustomEditText) rootView.findViewById(R.id.name_input);
        boyButton = rootView.findViewById(R.id.boy_button);
        girlButton = rootView.findViewById(R.id.girl_button);

        nameInput.addTextChangedListener(new NameTextWatcher());
        birthdayInput.addTextChangedListener(new BirthdayTextWatcher());
        // With no key listener the field cannot be typed into. The birthday can only be set
        // through the date picker opened by the click below.
        birthdayInput.setKeyListener(null);

        birthdayInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.clearFocus();
                DatePickerDialog datePickerDialog = null;
                Calendar today = Calendar.getInstance();
                int day = today.get(Calendar.DATE);
                // 1-based like the parsed monthOfYear below
                int month = today.get(Calendar.MONTH) + 1;
                int year = today.get(Calendar.YEAR);
                // An empty field starts the picker at today. Otherwise the current text is parsed
                // with shortDateFormat; if it cannot be parsed, the picker silently keeps today.
                if (!birthdayInput.getText().toString().equals("")) {
                    try {
                        DateTime date = new DateTime(BaseActivity.shortDateFormat.parse(birthdayInput.getText().toString()));
                        day = date.get(DateTimeFieldType.dayOfMonth());
                        month = date.get(DateTimeFieldType.monthOfYear());
                        year = date.get(DateTimeFieldType.year());
                    } catch (ParseException ignored) {
                    }
                }
                try {
                    // Months are held 1-based here, while the dialog expects 0-based ones, hence
                    // month - 1. For example, March gives Calendar.MONTH 2, so month becomes 3 and
                    // the dialog gets 2. If the user picks April, monthOfYear is 3 and withDate
                    // receives 4.
                    datePickerDialog = new DatePickerDialog(getInvidyoActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The current time of day is kept and only the date part is replaced.
                            // The date is then formatted back into the field with the same
                            // shortDateFormat that is used for parsing.
                            DateTime dateTime = new DateTime()
                                    .withDate(year, monthOfYear + 1, dayOfMonth);
                            birthdayInput.setText(BaseActivity.shortDateFormat.format(dateTime.toDate()));
                        }
                    }, year, month - 1, day);
                } catch (LoadException ignored) {
                }
                datePickerDialog.setMessage(getActivity().getResources().getString(R.string.baby_birthday_hint));
                datePickerDialog.show();
            }
        });
        // The gender buttons act as a radio pair: setGender highlights one and clears the other.
        boyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGender(1);
            }
        });
        girlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGender(2);
            }
        });
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A hidden fragment waits for onHiddenChanged rather than loading here.
        if (!isHidden()) {
            new LoadBabyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The title follows noChild. A null value counts as false, so the plain camera-name
            // title is shown until a load decides otherwise.
            if (noChild != null && noChild) {
                ((SetupActivity) getActivity()).setCamTitle(getActivity().getResources().getString(R.string.baby_info));
            } else {
                ((SetupActivity) getActivity()).setCamTitle(getActivity().getResources().getString(R.string.camera_name));
            }
            try {
                // Focus is set on the camera name input and the keyboard is opened for it each
                // time the fragment becomes visible.
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cameraNameInput.requestFocusFromTouch();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(cameraNameInput, 0);
                    }
                });
            } catch (LoadException ignored) {
            }
        }
    }

    /**
     * The button's first child is expected to be an ImageView and its second a TextView; other
     * layouts fail with a ClassCastException.
     */
    public final void highlightGender(ConstraintLayout button) {
        button.setBackground(getActivity().getResources().getDrawable(R.drawable.baby_info_gender_selected_bg));
        ((ImageView) button.getChildAt(0)).setColorFilter(getResources().getColor(R.color.text_on_picture));
        ((TextView) button.getChildAt(1)).setTextColor(getResources().getColor(R.color.text_on_picture));
    }

    public final void unhighlightGender(ConstraintLayout button) {
        button.setBackground(null);
        ((ImageView) button.getChildAt(0)).setColorFilter(null);
        ((TextView) button.getChildAt(1)).setTextColor(getResources().getColor(R.color.text_color_1));
    }

    /** 1 selects boy, 2 selects girl. */
    public final void setGender(int gender) {
        // Any value other than 1 or 2 leaves the field and both buttons unchanged. This includes a
        // gender value loaded from a child record.
        switch (gender) {
            case 1:
                this.gender = 1;
                unhighlightGender(girlButton);
                highlightGender(boyButton);
                ((ImageView) rootView.findViewById(R.id.name_icon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_baby_boy));
                break;
            case 2:
                this.gender = 2;
                highlightGender(girlButton);
                unhighlightGender(boyButton);
                ((ImageView) rootView.findViewById(R.id.name_icon)).setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_baby_girl));
                break;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // A null noChild is not saved, so restoring it later goes through the missing-key path.
        if (outstate != null && noChild != null) {
            outstate.putBoolean("noChildWhenStarted", noChild);
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The same key is also read in onCreate. Reading it again here gives the same result
            // after the view is rebuilt.
            noChild = savedInstanceState.getBoolean("noChildWhenStarted");
        }
    }

    public final class LoadBabyTask extends BaseAsyncTask<Void, Void, String> {

        /** Returns the fragment this task belongs to. */
        public NameSetupFragment getFragment() {
            return NameSetupFragment.this;
        }

        @Override
        public final String doInBackground(Void[] param) {
            try {
                // A LoadException from either call leaves the fields as they were. For example, a
                // failed first call keeps babies null, and onPostExecute then treats that as no
                // children.
                wirelessCameras = InvidyoApi.getStreamList(false, false, false, false, false, getInvidyoActivity());
                babies = InvidyoApi.getDomainChildren(getInvidyoActivity());
                // A successful load always leaves a non-null list, which later lets SaveBabyTask
                // decide between create and update.
                if (babies == null) {
                    babies = new ArrayList();
                }
            } catch (LoadException ignored) {
            }
            return null;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Cleared in both onCancelled and the finally block of onPostExecute, so Next is not
            // blocked forever.
            loading = true;
        }

        @Override
        public final void onCancelled() {
            super.onCancelled();
            loading = false;
        }

        @Override
        public final void onPostExecute(String param) {
            try {
                super.onPostExecute(param);
                // The fragment may have been detached during the load. The early return still
                // passes through the finally block that clears loading.
                if (getActivity() == null) {
                    return;
                }
                // Path with no children: the baby-info form is shown with girl preselected. The
                // camera name input appears only when at least one wireless camera exists.
                if (babies == null || babies.size() == 0) {
                    if (noChild == null) {
                        noChild = true;
                    }
                    nameInput.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.baby_name_text).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.baby_info_wrapper).setVisibility(View.VISIBLE);
                    setGender(2);
                    ((SetupActivity) getActivity()).setCamTitle(getActivity().getResources().getString(R.string.baby_info));
                    ((ImageView) rootView.findViewById(R.id.name_icon)).setImageResource(R.drawable.ic_baby_girl);
                    if (wirelessCameras != null && wirelessCameras.size() > 0) {
                        rootView.findViewById(R.id.wifi_text_1).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.wireless_camera_name_text).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.wifi_text_1).setVisibility(View.GONE);
                        rootView.findViewById(R.id.wireless_camera_name_text).setVisibility(View.GONE);
                    }
                } else {
                    // If noChild was true from saved state, it stays true even though children now
                    // exist. That case falls into the prefilled form below.
                    if (noChild == null) {
                        noChild = false;
                    }
                    if (noChild) {
                        nameInput.setText(((VideoQuality) babies.get(0)).label);
                        // The first entry's bitrate, height and width fields are read as year,
                        // month and day of the stored birthday. They are formatted into the input
                        // with shortDateFormat.
                        DateTime date = new DateTime().withDate(
                                ((VideoQuality) babies.get(0)).bitrate,
                                ((VideoQuality) babies.get(0)).height,
                                ((VideoQuality) babies.get(0)).width);
                        birthdayInput.setText(BaseActivity.shortDateFormat.format(date.toDate()));

                        nameInput.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.baby_name_text).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.baby_info_wrapper).setVisibility(View.VISIBLE);
                        ((SetupActivity) getActivity()).setCamTitle(getActivity().getResources().getString(R.string.baby_info));
                        ((ImageView) rootView.findViewById(R.id.name_icon)).setImageResource(R.drawable.ic_baby_girl);
                        // The stored value goes through setGender, so only 1 or 2 change the
                        // selection.
                        setGender(((VideoQuality) babies.get(0)).quality);
                        if (wirelessCameras != null && wirelessCameras.size() > 0) {
                            rootView.findViewById(R.id.wifi_text_1).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.wireless_camera_name_text).setVisibility(View.VISIBLE);
                        } else {
                            rootView.findViewById(R.id.wifi_text_1).setVisibility(View.GONE);
                            rootView.findViewById(R.id.wireless_camera_name_text).setVisibility(View.GONE);
                        }
                    } else {
                        // A child already exists, so only the camera name is asked for. The
                        // wifi_text_1 label is reworded as the prompt for it.
                        nameInput.setVisibility(View.GONE);

                        rootView.findViewById(R.id.baby_name_text).setVisibility(View.GONE);
                        rootView.findViewById(R.id.baby_info_wrapper).setVisibility(View.GONE);
                        ((TextView) rootView.findViewById(R.id.wifi_text_1)).setText(getActivity().getResources().getString(R.string.setup_enter_name));

                        // Focuses the camera name input and opens the keyboard once the layout has
                        // been switched.
                        getHostActivity().runOnUiThread(new ShowKeyboardRunnable(this));
                    }
                }
                // Both containers are made visible only after a load completes, whichever branch
                // ran.
                rootView.findViewById(R.id.all_info).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.setup_name_scroll).setVisibility(View.VISIBLE);

            } catch (LoadException ignored) {
            } finally {
                loading = false;
            }
        }
    }

    public final class SaveBabyTask extends BaseAsyncTask<Void, Void, String> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(Void[] param) {
            // If the last load failed, babies is still null and nothing is sent. The reload in
            // onPostExecute still runs.
            if (babies != null) {
                Integer birthDay;
                Integer birthMonth;
                Integer birthYear;
                // An empty or unparseable birthday sends null day, month and year rather than
                // aborting the save.
                if (birthdayInput.getText().toString().equals("")) {
                    birthDay = null;
                    birthMonth = null;
                    birthYear = null;
                } else {
                    try {
                        DateTime date = new DateTime(BaseActivity.shortDateFormat.parse(birthdayInput.getText().toString()));
                        birthDay = date.get(DateTimeFieldType.dayOfMonth());
                        birthMonth = date.get(DateTimeFieldType.monthOfYear());
                        birthYear = date.get(DateTimeFieldType.year());
                    } catch (ParseException e) {
                        birthDay = null;
                        birthMonth = null;
                        birthYear = null;
                    }
                }

                // An empty list creates a new child. Otherwise the first child is updated using
                // its presetId. API failures are swallowed either way.
                if (babies.size() == 0) {
                    try {
                        InvidyoApi.createDomainChild(nameInput.getText().toString(), birthDay, birthMonth, birthYear, gender, -2, getInvidyoActivity());
                    } catch (LoadException ignored) {
                    }
                } else {
                    try {
                        InvidyoApi.updateDomainChild(((VideoQuality) babies.get(0)).presetId, nameInput.getText().toString(), birthDay, birthMonth, birthYear, gender, -2, getInvidyoActivity());
                    } catch (LoadException ignored) {
                    }
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(String param) {
            super.onPostExecute(param);
            // Reloading after the save brings babies and the form in line with the server. It also
            // sets loading again while the reload runs.
            new LoadBabyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
