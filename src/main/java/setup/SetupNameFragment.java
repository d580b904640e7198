/*
 * Collects a camera name and, when the account had no child at first load, a baby's name,
 * birthday, gender and preterm week count. Each visible resume runs LoadBabyInfoTask, which
 * fetches the account's children off the main thread and then shows either the baby form,
 * prefilled from the first child, or a camera-name field. The tri-state noChildFlag set by that
 * first load picks the layout and is kept across recreation in the saved bundle. The next button
 * validates, may start SaveBabyInfoTask, stores the camera name on the setup activity and opens
 * the wifi or permission step.
 */
package setup;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import adapter.SpinnerAdapter;
import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.model.VideoQuality;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;

public class SetupNameFragment extends SetupBaseFragment {
    public EditText birthdayInput;
    public EditText nameInput;
    public EditText cameraNameInput;
    public ConstraintLayout babyInfoWrapper;
    public TextInputLayout cameraNameWrapper;
    public ImageView topImage;
    public ConstraintLayout boyButton;
    public ConstraintLayout girlButton;
    /**
     * Stays 0 until a gender button is pressed or a load selects one; selectGender sets 1 for the
     * boy button and 2 for the girl button, and the value is sent unchanged as the gender in the
     * create or update call.
     */
    public int genderSelection;
    public Spinner weekSpinner;
    /**
     * Null until the first LoadBabyInfoTask result or a restored bundle sets it; true keeps the
     * baby form and the save step, false shows only the camera-name field. It is only set while
     * still null, so a save that makes the children list non-empty does not switch the form away.
     */
    public Boolean noChildFlag = null;
    public CheckBox pretermSwitch;
    public TextView babyNameLabel;
    public TextView cameraNameTitle;
    public Button nextButton;
    /**
     * True from LoadBabyInfoTask.onPreExecute until its onPostExecute or onCancelled; the next
     * button does nothing while it is true.
     */
    public boolean loading;
    /**
     * Null until a load succeeds; a successful load stores the children, replacing a null result
     * with an empty list. Entries are read as VideoQuality objects and only the first one is ever
     * used.
     */
    public ArrayList existingBabies;

    /**
     * Starts with no gender, not loading and no children list; noChildFlag stays null until the
     * first load or a restored bundle decides it.
     */
    public SetupNameFragment() {
        new ArrayList<>();
        this.loading = false;
        this.existingBabies = null;
        this.genderSelection = 0;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the setup screen to portrait before any view is built.
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Restores the mode chosen earlier so a recreated fragment keeps the same form instead of
        // letting the next load decide it again.
        if (savedInstanceState != null && savedInstanceState.containsKey("noChildWhenStarted")) {
            this.noChildFlag = savedInstanceState.getBoolean("noChildWhenStarted");
        }
    }

    @Override
    public final void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on becoming visible; this path refreshes progress, title and button text but does
        // not reload the children, which happens in onResume.
        if (!hidden) {
            this.getSetupActivity().setProgressForFragment(1, "setup_name");
            // Null counts as false here, so before the first load finishes the camera-name title
            // and Continue text are shown.
            if (this.noChildFlag != null && this.noChildFlag) {
                ((SetupV2Activity) this.getActivity()).setTitle(this.getActivity().getResources().getString(R.string.enter_baby_information));
                this.nextButton.setText(this.getResources().getText(R.string.save_and_continue));
            } else {
                ((SetupV2Activity) this.getActivity()).setTitle(this.getActivity().getResources().getString(R.string.camera_name));
                this.nextButton.setText(this.getResources().getText(R.string.str_continue));
            }
            this.getSetupActivity().updateKeyboardLayout();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A hidden fragment does not load here, and onHiddenChanged does not start a load either.
        if (!this.isHidden()) {
            (new LoadBabyInfoTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            this.getSetupActivity().setProgressForFragment(1, "setup_name");
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written while the mode is undecided, so a restore leaves noChildFlag null and
        // the next load decides it.
        if (outState != null && this.noChildFlag != null) {
            outState.putBoolean("noChildWhenStarted", this.noChildFlag);
        }
    }

    @Override
    public final void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reads the same key as onCreate; when the key is absent the flag keeps its current value.
        if (savedInstanceState != null && savedInstanceState.containsKey("noChildWhenStarted")) {
            this.noChildFlag = savedInstanceState.getBoolean("noChildWhenStarted");
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The anonymous listeners below read the view fields assigned from this layout when they
        // fire later.
        this.rootView = inflater.inflate(R.layout.fragment_setup_name_v2, container, false);
        this.nextButton = (Button) this.rootView.findViewById(R.id.next_button);
        this.cameraNameInput = (EditText) this.rootView.findViewById(R.id.camera_name_text);
        this.topImage = (ImageView) this.rootView.findViewById(R.id.top_image);
        this.pretermSwitch = (CheckBox) this.rootView.findViewById(R.id.preterm_switch);
        this.babyNameLabel = (TextView) this.rootView.findViewById(R.id.baby_name_to_camera_name);
        this.cameraNameTitle = (TextView) this.rootView.findViewById(R.id.name_camera_title);
        this.cameraNameWrapper = (TextInputLayout) this.rootView.findViewById(R.id.camera_name_wrapper);
        this.babyInfoWrapper = (ConstraintLayout) this.rootView.findViewById(R.id.baby_info_wrapper);
        this.weekSpinner = (Spinner) this.rootView.findViewById(R.id.week_input_spin);
        // Any selection change resets the selected entry's text to the normal colour, clearing the
        // red set by a failed validation.
        this.weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                ((TextView) weekSpinner.getSelectedView()).setTextColor(SetupNameFragment.this.getResources().getColor(R.color.text_color_1));
            }

            @Override
            public final void onNothingSelected(final AdapterView<?> parent) {
                ((TextView) weekSpinner.getSelectedView()).setTextColor(SetupNameFragment.this.getResources().getColor(R.color.text_color_1));
            }

        });
        // Position 0 is the make_a_selection prompt, 1 is dont_remember, and 2 through 13 hold
        // four_weeks through fifteen_weeks, so position p stands for p + 2 weeks; both tasks below
        // rely on this order.
        String[] weeks = new String[]{this.getResources().getString(R.string.make_a_selection), this.getResources().getString(R.string.dont_remember), this.getResources().getString(R.string.four_weeks), this.getResources().getString(R.string.five_weeks), this.getResources().getString(R.string.six_weeks), this.getResources().getString(R.string.seven_weeks), this.getResources().getString(R.string.eight_weeks), this.getResources().getString(R.string.nine_weeks), this.getResources().getString(R.string.tem_weeks), this.getResources().getString(R.string.eleven_weeks), this.getResources().getString(R.string.twelve_weeks), this.getResources().getString(R.string.thirteen_weeks), this.getResources().getString(R.string.fourteen_weeks), this.getResources().getString(R.string.fifteen_weeks)};
        SpinnerAdapter spinnerArrayAdapter = new SpinnerAdapter(this.getSetupActivity(), weeks);
        this.weekSpinner.setAdapter(spinnerArrayAdapter);
        this.nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                // Clicks are ignored while LoadBabyInfoTask is running.
                if (!SetupNameFragment.this.loading) {
                    boolean validInput;
                    // Baby fields are checked only in baby-form mode; a null flag counts as
                    // camera-name mode.
                    if (Boolean.TRUE.equals(SetupNameFragment.this.noChildFlag)) {
                        String name = nameInput.getText().toString();
                        String birthday = birthdayInput.getText().toString();
                        // A whitespace-only name or birthday counts as empty.
                        validInput = name.trim().length() > 0 && birthday.trim().length() > 0;
                        // Position 0 is the "make a selection" placeholder
                        if (pretermSwitch.isChecked() && weekSpinner.getSelectedItemPosition() <= 0) {
                            validInput = false;
                        }
                        // With valid input the save runs in the background and the click carries
                        // on to the camera-name step below without waiting for the save to finish.
                        if (validInput) {
                            (new SaveBabyInfoTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else {
                            // Each empty field gets its own error on its TextInputLayout; the text
                            // watchers below clear those errors as soon as the field changes.
                            if (name.trim().length() == 0) {
                                ((TextInputLayout) rootView.findViewById(R.id.name_input_wrapper)).setError(SetupNameFragment.this.getResources().getString(R.string.nameNeeded));
                            }

                            if (birthday.trim().length() == 0) {
                                ((TextInputLayout) rootView.findViewById(R.id.birthday_input_wrapper)).setError(SetupNameFragment.this.getResources().getString(R.string.birthdayNeeded));
                            }

                            // Colours the placeholder text with the delete_account colour; the
                            // spinner listener resets it on the next selection.
                            if (pretermSwitch.isChecked() && weekSpinner.getSelectedItemPosition() == 0) {
                                ((TextView) weekSpinner.getSelectedView()).setTextColor(SetupNameFragment.this.getResources().getColor(R.color.delete_account));
                            }

                            // Invalid baby input ends the click here, before the camera name is
                            // stored or any navigation happens.
                            return;
                        }
                    }

                    String cameraName = cameraNameInput.getText().toString();
                    // In baby-form mode the camera-name field is hidden, so the camera takes the
                    // trimmed baby name instead; a name with surrounding spaces becomes the same
                    // name without them.
                    if (cameraNameWrapper.getVisibility() != View.VISIBLE) {
                        cameraName = nameInput.getText().toString().trim();
                    }

                    // A blank camera name shows the error on the camera-name wrapper in either
                    // mode and stops the click.
                    if (cameraName.trim().equals("")) {
                        cameraNameWrapper.setError(SetupNameFragment.this.getResources().getString(R.string.cameraNameNotEmpty));
                    } else {
                        // Hides the soft keyboard before switching fragments; with no focused view
                        // there is no window token, so the step is skipped.
                        InputMethodManager inputManager = (InputMethodManager) SetupNameFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        View currentFocusedView = SetupNameFragment.this.getActivity().getCurrentFocus();
                        if (currentFocusedView != null) {
                            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        // Stores the name on the setup activity; this fragment does not read it
                        // back.
                        SetupNameFragment.this.getSetupActivity().cameraName = cameraName;
                        // validInput is reused here for location access: from API level 29 the
                        // check uses fine location, below it coarse location, and location
                        // services must also be on; if either fails the permission step opens
                        // instead of the wifi step.
                        validInput = ContextCompat.checkSelfPermission(getActivity(), Build.VERSION.SDK_INT >= 29 ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && SetupNameFragment.this.getSetupActivity().isLocationEnabled();
                        if (validInput) {
                            ((SetupV2Activity) SetupNameFragment.this.getActivity()).showWifiFragment();
                        } else {
                            ((SetupV2Activity) SetupNameFragment.this.getActivity()).showPermissionFragment();
                        }
                    }
                }

            }
        });
        // 6 is EditorInfo.IME_ACTION_DONE, so pressing Done in the camera-name field acts like
        // tapping the next button, provided that button is enabled.
        this.cameraNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (6 == actionId && SetupNameFragment.this.nextButton.isEnabled()) {
                    SetupNameFragment.this.nextButton.performClick();
                    return true;
                }

                return false;
            }

        });
        // getHostActivity can throw LoadException, which is printed while the view is still built;
        // a setupModel still at 0 is set to 2.
        try {
            SetupV2Activity hostActivity = (SetupV2Activity) this.getHostActivity();
            if (hostActivity.setupModel == 0) {
                hostActivity.setupModel = 2;
            }
        } catch (LoadException e) {
            e.printStackTrace();
        }

        // The title is set only when visible; onHiddenChanged and the load result set it again
        // once the mode is known.
        this.clearSubtitle();
        if (!this.isHidden()) {
            ((SetupV2Activity) this.getActivity()).setTitle(this.getActivity().getResources().getString(R.string.camera_name));
        }

        // Starts with the Continue text; baby-form mode later replaces it with save_and_continue.
        this.nextButton.setText(this.getResources().getText(R.string.str_continue));
        this.birthdayInput = (EditText) this.rootView.findViewById(R.id.birthday_input);
        this.nameInput = (EditText) this.rootView.findViewById(R.id.name_input);
        this.boyButton = (ConstraintLayout) this.rootView.findViewById(R.id.boy_button);
        this.girlButton = (ConstraintLayout) this.rootView.findViewById(R.id.girl_button);
        // Clears the name error on any edit, fills babyNameLabel with the baby_name_to_camera_name
        // text for the current name, and hides that label while the name is blank.
        this.nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(final CharSequence cs, final int i, final int i1, final int i2) {
                ((TextInputLayout) SetupNameFragment.this.rootView.findViewById(R.id.name_input_wrapper)).setError((CharSequence) null);
            }

            @Override
            public final void beforeTextChanged(final CharSequence cs, final int i, final int i1, final int i2) {
            }

            @Override
            public final void afterTextChanged(final Editable editable) {
                babyNameLabel.setText(SetupNameFragment.this.getResources().getString(R.string.baby_name_to_camera_name, editable.toString()));
                if (editable.toString().trim().equals("")) {
                    babyNameLabel.setVisibility(View.GONE);
                } else {
                    babyNameLabel.setVisibility(View.VISIBLE);
                }

            }
        });
        // Any edit of the birthday clears its required-field error.
        this.birthdayInput.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(final CharSequence cs, final int i, final int i1, final int i2) {
                ((TextInputLayout) SetupNameFragment.this.rootView.findViewById(R.id.birthday_input_wrapper)).setError((CharSequence) null);
            }

            @Override
            public final void beforeTextChanged(final CharSequence cs, final int i, final int i1, final int i2) {
            }

            @Override
            public final void afterTextChanged(final Editable editable) {
            }

        });
        // Any edit of the camera name clears its empty-name error.
        this.cameraNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(final CharSequence cs, final int i, final int i1, final int i2) {
                cameraNameWrapper.setError((CharSequence) null);
            }

            @Override
            public final void beforeTextChanged(final CharSequence cs, final int i, final int i1, final int i2) {
            }

            @Override
            public final void afterTextChanged(final Editable editable) {
            }

        });
        // With no key listener the birthday cannot be typed; it is only set by the date picker
        // below.
        this.birthdayInput.setKeyListener(null);
        // Opens a date picker at today, or at the birthday already in the field if it parses with
        // shortDateFormat; a parse failure silently falls back to today.
        this.birthdayInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                SetupNameFragment.this.nameInput.clearFocus();
                Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = null;
                int year = cal.get(Calendar.YEAR);
                // Calendar months are zero-based; keep month one-based like the parsed value below
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                if (!SetupNameFragment.this.birthdayInput.getText().toString().equals("")) {
                    try {
                        // Joda months are one-based like the month computed above, so both paths
                        // feed the same month - 1 conversion when the dialog is built.
                        DateTime date = new DateTime(BaseActivity.shortDateFormat.parse(SetupNameFragment.this.birthdayInput.getText().toString()));
                        day = date.get(DateTimeFieldType.dayOfMonth());
                        month = date.get(DateTimeFieldType.monthOfYear());
                        year = date.get(DateTimeFieldType.year());
                    } catch (ParseException ignored) {
                    }
                }

                try {
                    datePickerDialog = new DatePickerDialog(SetupNameFragment.this.getInvidyoActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public final void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
                            // The dialog reports a zero-based month, so it is shifted up for Joda;
                            // picking March arrives as 2, is built with month 3, and is written
                            // back in shortDateFormat.
                            Date initDate = (new DateTime()).withDate(year, month + 1, dayOfMonth).toDate();
                            birthdayInput.setText(BaseActivity.shortDateFormat.format(initDate));
                        }

                    }, year, month - 1, day);
                } catch (LoadException ignored) {
                    ;
                }

                datePickerDialog.setMessage(SetupNameFragment.this.getActivity().getResources().getString(R.string.baby_birthday_hint));
                datePickerDialog.show();
            }

        });
        // The boy button selects gender 1 and the girl button gender 2.
        this.boyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                SetupNameFragment.this.selectGender(1);
            }

        });
        this.girlButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                SetupNameFragment.this.selectGender(2);
            }

        });
        // The week explanation, hint and spinner are shown only while the preterm box is checked.
        this.pretermSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    SetupNameFragment.this.rootView.findViewById(R.id.week_info_exp).setVisibility(View.VISIBLE);
                    SetupNameFragment.this.rootView.findViewById(R.id.hint_text).setVisibility(View.VISIBLE);
                    SetupNameFragment.this.rootView.findViewById(R.id.week_input_spin).setVisibility(View.VISIBLE);
                } else {
                    SetupNameFragment.this.rootView.findViewById(R.id.week_info_exp).setVisibility(View.GONE);
                    SetupNameFragment.this.rootView.findViewById(R.id.hint_text).setVisibility(View.GONE);
                    SetupNameFragment.this.rootView.findViewById(R.id.week_input_spin).setVisibility(View.GONE);
                }

            }

        });
        return this.rootView;
    }

    /**
     * Records the gender and swaps the highlight between the two buttons; values other than 1 and
     * 2 change nothing and leave the previous selection and highlight in place.
     */
    public final void selectGender(final int gender) {
        switch(gender) {
        case 1:
            genderSelection = 1;
            this.unhighlightGender(girlButton);
            this.highlightGender(boyButton);
            break;
        case 2:
            genderSelection = 2;
            this.highlightGender(girlButton);
            this.unhighlightGender(boyButton);
        }

    }

    /**
     * Applies the selected background, an elevation of 1 and the primary blue colour to the
     * button's first child, which is cast to a TextView.
     */
    public final void highlightGender(final ConstraintLayout button) {
        button.setBackground(this.getActivity().getResources().getDrawable(R.drawable.baby_info_gender_selected_v2_bg));
        button.setElevation(1.0F);
        ((TextView) button.getChildAt(0)).setTextColor(this.getResources().getColor(R.color.v2_primary_blue));
    }

    /**
     * Reverses highlightGender: no background, no elevation and the normal text colour.
     */
    public final void unhighlightGender(final ConstraintLayout button) {
        button.setBackground((Drawable) null);
        button.setElevation(0.0F);
        ((TextView) button.getChildAt(0)).setTextColor(this.getResources().getColor(R.color.text_color_1));
    }

    /**
     * Fetches the children in the background and switches the layout on the main thread, holding
     * loading true while it runs.
     */
    public final class LoadBabyInfoTask extends BaseAsyncTask {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Hides the image, baby form and camera-name views until onPostExecute picks the
            // layout.
            SetupNameFragment.this.topImage.setVisibility(View.GONE);
            SetupNameFragment.this.babyInfoWrapper.setVisibility(View.GONE);
            SetupNameFragment.this.cameraNameWrapper.setVisibility(View.GONE);
            SetupNameFragment.this.cameraNameTitle.setVisibility(View.GONE);
            SetupNameFragment.this.loading = true;
        }

        @Override
        public final Object doInBackground(final Object[] objects) {
            try {
                // The stream list is requested first and its result discarded; only the children
                // list is kept.
                InvidyoApi.getStreamList(false, false, false, false, false, SetupNameFragment.this.getInvidyoActivity());
                // existingBabies is written on the background thread and read by onPostExecute on
                // the main thread after this returns.
                SetupNameFragment.this.existingBabies = InvidyoApi.getDomainChildren(SetupNameFragment.this.getInvidyoActivity());
                if (SetupNameFragment.this.existingBabies == null) {
                    SetupNameFragment.this.existingBabies = new ArrayList();
                }
            } catch (LoadException ignored) {
                // A LoadException leaves existingBabies as it was, null on a first load, so the
                // baby form is shown and SaveBabyInfoTask does nothing.
                ;
            }

            // Always returns null, so onPostExecute receives null.
            return null;
        }

        @Override
        public final void onCancelled() {
            super.onCancelled();
            // Clears loading so the next button works again after a cancel.
            SetupNameFragment.this.loading = false;
        }

        @Override
        public final void onPostExecute(final Object o) {
            String result = (String) o;
            try {
                super.onPostExecute(result);
                // When the fragment is detached no views are touched, but the finally block still
                // clears loading.
                if (SetupNameFragment.this.getActivity() != null) {
                    // A non-empty list makes an undecided mode camera-name only; an empty or
                    // missing list makes it the baby form.
                    if (SetupNameFragment.this.existingBabies != null && SetupNameFragment.this.existingBabies.size() != 0) {
                        if (SetupNameFragment.this.noChildFlag == null) {
                            SetupNameFragment.this.noChildFlag = false;
                        }

                        // Baby-form mode with a stored child: the form is prefilled from the first
                        // entry so saving updates it.
                        if (SetupNameFragment.this.noChildFlag) {
                            // A priority of -1 selects the dont_remember position; the block below
                            // selects it again.
                            if (((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).priority != null && ((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).priority == -1) {
                                SetupNameFragment.this.weekSpinner.setSelection(1);
                            }

                            // Any priority other than -2 checks the preterm box; 4 to 15 map back
                            // to position priority - 2 (7 weeks to position 5), 16 and above pick
                            // the last position, -1 picks position 1, and other values leave the
                            // spinner unchanged.
                            if (((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).priority != null && ((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).priority != -2) {
                                SetupNameFragment.this.pretermSwitch.setChecked(true);
                                if (((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).priority >= 4 && ((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).priority <= 15) {
                                    SetupNameFragment.this.weekSpinner.setSelection(((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).priority - 2);
                                } else if (((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).priority >= 16) {
                                    SetupNameFragment.this.weekSpinner.setSelection(SetupNameFragment.this.weekSpinner.getCount() - 1);
                                } else if (((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).priority == -1) {
                                    SetupNameFragment.this.weekSpinner.setSelection(1);
                                }
                            } else {
                                // A null or -2 priority leaves the box unchecked.
                                SetupNameFragment.this.pretermSwitch.setChecked(false);
                            }

                            SetupNameFragment.this.nameInput.setText(((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).label);
                            // The first entry's bitrate, height and width are passed as year,
                            // month and day to withDate, keeping the current time of day, and the
                            // result is shown in shortDateFormat.
                            DateTime birthday = (new DateTime()).withDate(((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).bitrate, ((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).height, ((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).width);
                            SetupNameFragment.this.birthdayInput.setText(BaseActivity.shortDateFormat.format(birthday.toDate()));
                            // quality is used as the gender code; only 1 or 2 change the
                            // selection.
                            SetupNameFragment.this.selectGender(((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).quality);
                            SetupNameFragment.this.babyInfoWrapper.setVisibility(View.VISIBLE);
                            SetupNameFragment.this.topImage.setImageDrawable(SetupNameFragment.this.getResources().getDrawable(R.drawable.baby_info));
                            SetupNameFragment.this.topImage.setVisibility(View.VISIBLE);
                            if (!SetupNameFragment.this.isHidden()) {
                                ((SetupV2Activity) SetupNameFragment.this.getActivity()).setTitle(SetupNameFragment.this.getActivity().getResources().getString(R.string.enter_baby_information));
                            }

                            SetupNameFragment.this.nextButton.setText(SetupNameFragment.this.getResources().getText(R.string.save_and_continue));
                            SetupNameFragment.this.cameraNameWrapper.setVisibility(View.GONE);
                            SetupNameFragment.this.cameraNameTitle.setVisibility(View.GONE);
                        } else {
                            // Camera-name mode: the baby form stays hidden and only the
                            // camera-name field and title are shown.
                            SetupNameFragment.this.babyInfoWrapper.setVisibility(View.GONE);
                            SetupNameFragment.this.topImage.setImageDrawable(SetupNameFragment.this.getResources().getDrawable(R.drawable.camera_name));
                            SetupNameFragment.this.topImage.setVisibility(View.VISIBLE);
                            SetupNameFragment.this.cameraNameWrapper.setVisibility(View.VISIBLE);
                            SetupNameFragment.this.cameraNameTitle.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // No children: an undecided mode becomes baby-form mode.
                        if (SetupNameFragment.this.noChildFlag == null) {
                            SetupNameFragment.this.noChildFlag = true;
                        }

                        SetupNameFragment.this.babyInfoWrapper.setVisibility(View.VISIBLE);
                        SetupNameFragment.this.topImage.setImageDrawable(SetupNameFragment.this.getResources().getDrawable(R.drawable.baby_info));
                        SetupNameFragment.this.topImage.setVisibility(View.VISIBLE);
                        // A fresh baby form starts with gender 2 selected, so genderSelection is
                        // not 0 on this path.
                        SetupNameFragment.this.selectGender(2);
                        if (!SetupNameFragment.this.isHidden()) {
                            ((SetupV2Activity) SetupNameFragment.this.getActivity()).setTitle(SetupNameFragment.this.getActivity().getResources().getString(R.string.enter_baby_information));
                        }

                        SetupNameFragment.this.nextButton.setText(SetupNameFragment.this.getResources().getText(R.string.save_and_continue));
                        SetupNameFragment.this.cameraNameWrapper.setVisibility(View.GONE);
                        SetupNameFragment.this.cameraNameTitle.setVisibility(View.GONE);
                    }

                    // Shows the main content and scroll view once the result has been applied.
                    SetupNameFragment.this.rootView.findViewById(R.id.all_info).setVisibility(View.VISIBLE);
                    SetupNameFragment.this.rootView.findViewById(R.id.setup_name_scroll).setVisibility(View.VISIBLE);
                }
            } finally {
                // Runs even when the fragment is detached or a view call throws.
                SetupNameFragment.this.loading = false;
            }

        }
    }

    /**
     * Sends the form to the server in the background and then reloads the children.
     */
    public final class SaveBabyInfoTask extends BaseAsyncTask {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final Object doInBackground(final Object[] objects) {
            // Does nothing until a load has produced the children list, since that list decides
            // between create and update.
            if (SetupNameFragment.this.existingBabies != null) {
                Integer day = null;
                Integer month = null;
                Integer year = null;
                DateTime date;
                Integer priority;
                // An empty or unparsable birthday leaves day, month and year null, and they are
                // passed on as null.
                if (!SetupNameFragment.this.birthdayInput.getText().toString().equals("")) {
                    try {
                        date = new DateTime(BaseActivity.shortDateFormat.parse(SetupNameFragment.this.birthdayInput.getText().toString()));
                        day = date.get(DateTimeFieldType.dayOfMonth());
                        month = date.get(DateTimeFieldType.monthOfYear());
                        year = date.get(DateTimeFieldType.year());
                    } catch (ParseException ignored) {
                    }
                }

                // -2: not preterm, -1: weeks not remembered, otherwise spinner index + 2 weeks
                priority = -2;
                // Preterm checked with position 5 gives priority 7; position 0 keeps -2, the same
                // as unchecked.
                if (SetupNameFragment.this.pretermSwitch.isChecked()) {
                    if (SetupNameFragment.this.weekSpinner.getSelectedItemPosition() == 1) {
                        priority = -1;
                    } else if (SetupNameFragment.this.weekSpinner.getSelectedItemPosition() > 1) {
                        priority = SetupNameFragment.this.weekSpinner.getSelectedItemPosition() + 2;
                    }
                }

                // A LoadException from either call is swallowed, and onPostExecute still reloads.
                try {
                    // An empty list creates a child; otherwise the first entry is updated through
                    // its presetId.
                    if (SetupNameFragment.this.existingBabies.size() == 0) {
                        InvidyoApi.createDomainChild(SetupNameFragment.this.nameInput.getText().toString(), day, month, year, SetupNameFragment.this.genderSelection, priority, SetupNameFragment.this.getInvidyoActivity());
                    } else {
                        InvidyoApi.updateDomainChild(((VideoQuality) SetupNameFragment.this.existingBabies.get(0)).presetId, SetupNameFragment.this.nameInput.getText().toString(), day, month, year, SetupNameFragment.this.genderSelection, priority, SetupNameFragment.this.getInvidyoActivity());
                    }
                } catch (LoadException ignored) {
                    ;
                }
            }

            return null;
        }

        @Override
        public final void onPostExecute(final Object o) {
            // Reloads so existingBabies holds the saved child and the form is refilled from it;
            // noChildFlag keeps its value.
            super.onPostExecute((String) o);
            (new LoadBabyInfoTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
