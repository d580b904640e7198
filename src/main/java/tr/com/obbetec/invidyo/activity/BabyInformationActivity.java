/*
 * Collects a baby's name, birthday, gender and, when marked preterm, a birth week, and saves them
 * as a child record through InvidyoApi. onCreate wires every input so that a change posts
 * refreshSaveState, then starts LoadBabyTask, which fetches the existing children and fills the
 * form from the first one. Pressing save runs SaveBabyTask, which creates a record when none was
 * loaded or updates the first loaded one, then reruns LoadBabyTask to show the result. babyRecords
 * is shared by the two background tasks and guarded by lock, and genderSelection carries the
 * chosen gender from the buttons to the save.
 */
package tr.com.obbetec.invidyo.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import adapter.SpinnerAdapter;
import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.auth.SignInActivity;
import app.auth.UpdateSaveStateRunnable;
import app.model.VideoQuality;
import app.ui.BaseFragment;
import tr.com.obbetec.invidyo.R;
import util.FlagUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

public class BabyInformationActivity extends SignInActivity implements BaseFragment.FragmentListener {
    /**
     * Gender codes stored in genderSelection and passed to createDomainChild or updateDomainChild;
     * the field starts at 0 until a button or the loaded record picks one.
     */
    private static final int FEMALE = 2;
    private static final int MALE = 1;

    public Button saveButton;
    public Spinner weekSpinner;
    public int genderSelection = 0;
    public EditText nameInput;
    public EditText birthdayInput;
    public CheckBox pretermCheck;
    public ConstraintLayout boyButton;
    public ConstraintLayout girlButton;
    /**
     * Null until LoadBabyTask finishes, after which it is never null, only empty when no child
     * exists; SaveBabyTask does nothing while it is still null.
     */
    public ArrayList babyRecords = null;
    /**
     * Remembers that the layout listener already hid the name icon, so repeated layout passes with
     * the keyboard open do not hide it again.
     */
    public boolean nameIconHidden = false;
    /**
     * Guards babyRecords between LoadBabyTask's write and SaveBabyTask's create-or-update choice,
     * both of which run on the thread pool.
     */
    public final Object lock = new Object();

    /**
     * Birth-week priority codes: TERM is sent when the preterm box is unchecked or no week is
     * chosen, NO_WEEK for the don't-remember entry; a chosen week is sent as its week number.
     */
    private static final class Priority {
        private static final int TERM = -2;
        private static final int NO_WEEK = -1;
    }

    @Override
    public final void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView( R.layout.activity_baby_information );

        setupMenuListeners();

        TextView titleText = findViewById( R.id.cam_title_text );
        titleText.setText( R.string.baby_info );

        birthdayInput = findViewById(R.id.birthday_input);
        nameInput = findViewById(R.id.name_input);
        boyButton = findViewById( R.id.boy_button);
        girlButton = findViewById(R.id.girl_button);
        saveButton = findViewById(R.id.save_btn);
        pretermCheck = findViewById( R.id.preterm_switch );
        TextView weekInfo = findViewById(R.id.week_info_exp);

        weekSpinner = findViewById( R.id.week_input_spin );
        weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> adapterView, View view, int i, long l ) {
                refreshSaveState( BabyInformationActivity.this );
            }

            @Override
            public void onNothingSelected( AdapterView<?> adapterView ) {
                refreshSaveState( BabyInformationActivity.this );
            }
        } );
        // Position 0 is the prompt, 1 is don't-remember, and positions 2 to 13 are 4 to 15 weeks,
        // so the save sends position + 2 and the load selects week - 2.
        String[] weekChoices = {getResources().getString( R.string.make_a_selection), getResources().getString( R.string.dont_remember), getResources().getString(R.string.four_weeks), getResources().getString(R.string.five_weeks), getResources().getString(R.string.six_weeks), getResources().getString(R.string.seven_weeks), getResources().getString(R.string.eight_weeks), getResources().getString(R.string.nine_weeks), getResources().getString(R.string.tem_weeks), getResources().getString(R.string.eleven_weeks), getResources().getString(R.string.twelve_weeks), getResources().getString(R.string.thirteen_weeks), getResources().getString(R.string.fourteen_weeks), getResources().getString(R.string.fifteen_weeks)};
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter<>( this, weekChoices );
        weekSpinner.setAdapter( spinnerAdapter );

        // Only shows or hides the week views; the spinner keeps its selection, which the save
        // ignores while the box is unchecked.
        pretermCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged( CompoundButton compoundButton, boolean b ) {

                if ( b ) {

                    findViewById( R.id.week_info_exp ).setVisibility( View.VISIBLE );
                    findViewById( R.id.hint_text ).setVisibility( View.VISIBLE );
                    findViewById( R.id.week_input_spin ).setVisibility( View.VISIBLE );
                } else {
                    findViewById( R.id.week_info_exp ).setVisibility( View.GONE );
                    findViewById( R.id.hint_text ).setVisibility( View.GONE );
                    findViewById( R.id.week_input_spin ).setVisibility( View.GONE );
                }
            }
        } );

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                refreshSaveState( BabyInformationActivity.this );
            }

            @Override
            public void afterTextChanged( Editable s ) {

            }
        });

        birthdayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                refreshSaveState( BabyInformationActivity.this );
            }

            @Override
            public void afterTextChanged( Editable editable ) {

            }
        });

        // With no key listener the field cannot be typed into, so its text comes only from the
        // date picker or the loaded record, both in shortDateFormat.
        birthdayInput.setKeyListener(null);
        birthdayInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameInput.clearFocus();
                Calendar myCalendar = Calendar.getInstance();
                int year = myCalendar.get(Calendar.YEAR);
                // Kept 1-based like the parsed date; the dialog gets month - 1
                int month = myCalendar.get(Calendar.MONTH) + 1;
                int day = myCalendar.get(Calendar.DAY_OF_MONTH);
                // Opens the dialog on the date already in the field; if the field is empty or
                // fails to parse, today's date is used.
                if( !birthdayInput.getText().toString().equals( "" ) ) {
                    try {
                        DateTime calendarDate = new DateTime( BaseActivity.shortDateFormat.parse( birthdayInput.getText().toString() ) );
                        day = calendarDate.get( DateTimeFieldType.dayOfMonth( ) );
                        month = calendarDate.get( DateTimeFieldType.monthOfYear( ) );
                        year = calendarDate.get( DateTimeFieldType.year( ) );
                    } catch ( ParseException exc ) {
                    }
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(BabyInformationActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month is 0-based and Joda's is 1-based, so picking 15 March
                        // arrives as month 2 and becomes withDate(year, 3, 15).
                        DateTime dateCalVar = new DateTime().withDate(year, month + 1, day);
                        birthdayInput.setText(BaseActivity.shortDateFormat.format(dateCalVar.toDate()));
                    }
                }, year, month - 1, day);
                datePickerDialog.setMessage(getResources().getString(R.string.baby_birthday_hint));
                datePickerDialog.show();
            }
        });

        boyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGender(MALE);
                refreshSaveState( BabyInformationActivity.this );
            }
        });

        girlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGender(FEMALE);
                refreshSaveState( BabyInformationActivity.this );
            }
        });

        saveButton.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View view ) {
                // Runs on the thread pool, so it can overlap a LoadBabyTask; their babyRecords
                // sections are serialised by lock.
                new SaveBabyTask().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
            }
        } );

        // Fills the form from the server; until it finishes babyRecords is null and a save does
        // nothing.
        new LoadBabyTask().executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );

        findViewById( R.id.content )
                .getViewTreeObserver( )
                .addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener( ) {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        findViewById( R.id.content ).getWindowVisibleDisplayFrame( r );
                        int screenHeight = getScreenHeight( );
                        // The keyboard counts as open when the visible frame is shorter than the
                        // screen by more than a quarter: with a 2000 px screen and a 1200 px
                        // frame, 800 > 500 hides the name icon.
                        int keypadHeight = screenHeight - ( r.bottom - r.top );
                        if ( keypadHeight > screenHeight / 4 ) {
                            if ( !nameIconHidden ) {
                                BabyInformationActivity.this.findViewById( R.id.name_icon ).setVisibility( View.GONE );
                                nameIconHidden = true;
                            }
                        } else {
                            BabyInformationActivity.this.findViewById( R.id.name_icon ).setVisibility( View.VISIBLE );
                            nameIconHidden = false;
                        }
                    }
                } );
    }

    @Override
    public final void onResume( ) {
        super.onResume( );
    }

    @Override
    public final void onActivityResult( int reqCode, int resCode, Intent data ) {
        super.onActivityResult( reqCode, resCode, data );
    }

    /**
     * Marks a gender button as chosen with the selected background, raised elevation and blue
     * label; the layout's first child must be a TextView for the cast to succeed.
     */
    public final void highlightGender( ConstraintLayout gender ) {
        gender.setBackground( getResources( ).getDrawable( R.drawable.baby_info_gender_selected_v2_bg ) );
        gender.setElevation( 1 );
        ( ( TextView ) gender.getChildAt( 0 ) ).setTextColor( getResources( ).getColor( R.color.v2_primary_blue ) );
    }

    public final void unhighlightGender( ConstraintLayout gender ) {
        gender.setBackground( null );
        gender.setElevation( 0 );
        ( ( TextView ) gender.getChildAt( 0 ) ).setTextColor( getResources( ).getColor( R.color.text_color_1 ) );
    }

    /**
     * Sets genderSelection, highlights the matching button and clears the other; any value other
     * than MALE or FEMALE changes nothing.
     */
    public final void selectGender( int selectedOption ) {
        switch ( selectedOption ) {
            case MALE:
                genderSelection = MALE;
                unhighlightGender(girlButton);
                highlightGender(boyButton);
                break;

            case FEMALE:
                genderSelection = FEMALE;
                highlightGender(girlButton);
                unhighlightGender(boyButton);
                break;
        }
    }

    /**
     * Called before each save and when no record was loaded, so a fresh form starts with saving
     * switched off.
     */
    public static void disableSaveButton(BabyInformationActivity ctx) {
        ctx.saveButton.setEnabled( false );
    }

    public final class LoadBabyTask extends BaseAsyncTask<Void, Void, String> {
        @Override
        public final void onPreExecute( ) {
            super.onPreExecute( );
        }

        @Override
        public final String doInBackground( Void... voids ) {
            synchronized ( lock ) {
                // Replaces the list with a fresh server result; a null result becomes an empty
                // list so later code can tell no child from not yet loaded.
                babyRecords = InvidyoApi.getDomainChildren( BabyInformationActivity.this );
                if (babyRecords == null) babyRecords = new ArrayList<>();
            }
            return null;
        }

        @Override
        public final void onPostExecute( final String result ) {
            super.onPostExecute( result );
            // Only the first record is shown and later updated; any further children are ignored.
            if ( babyRecords != null && babyRecords.size()!=0) {
                // The gender comes from the record's quality field: FEMALE when
                // FlagUtils.matches(quality, 2) holds, MALE otherwise.
                if ( FlagUtils.matches( ( ( VideoQuality )babyRecords.get( 0 ) ).quality, 2 ) ) {
                    selectGender( FEMALE );
                } else {
                    selectGender( MALE );
                }
                nameInput.setText(((VideoQuality)babyRecords.get(0)).label);
                // The birthday is rebuilt from bitrate, height and width as year, month and day,
                // keeping the current time of day, then formatted like the picker's output.
                DateTime dateCalVar = new DateTime().withDate( ( ( VideoQuality )babyRecords.get( 0 ) ).bitrate, ( ( VideoQuality )babyRecords.get( 0 ) ).height, ( ( VideoQuality )babyRecords.get( 0 ) ).width );
                birthdayInput.setText( BaseActivity.shortDateFormat.format( dateCalVar.toDate( ) ) );
                // A priority that is null or -2 leaves the box unchecked; -1 checks it and picks
                // don't-remember; 4 to 15 pick position priority - 2, so 6 selects position 4; 16
                // or more picks the last entry; any other value checks the box and leaves the
                // spinner as it was.
                if(((VideoQuality)babyRecords.get(0)).priority!=null && ((VideoQuality)babyRecords.get(0)).priority==-1){
                    weekSpinner.setSelection(1);
                }
                if(((VideoQuality)babyRecords.get(0)).priority!=null && ((VideoQuality)babyRecords.get(0)).priority!=-2){
                    pretermCheck.setChecked(true);
                    if(((VideoQuality)babyRecords.get(0)).priority>=4 && ((VideoQuality)babyRecords.get(0)).priority<=15) {
                        weekSpinner.setSelection(((VideoQuality)babyRecords.get(0)).priority - 2);
                    }
                    else if(((VideoQuality)babyRecords.get(0)).priority>=16){
                        weekSpinner.setSelection(weekSpinner.getCount() - 1);
                    }
                    else if(((VideoQuality)babyRecords.get(0)).priority==-1){
                        weekSpinner.setSelection(1);
                    }
                } else{
                    pretermCheck.setChecked(false);
                }
                // A loaded record switches the button to update mode; whether it is enabled is
                // left to refreshSaveState.
                saveButton.setText(getResources().getText(R.string.update));
                saveButton.setVisibility(View.VISIBLE);
            }else{
                // No child yet: default to FEMALE, keep saving off and label the button save.
                selectGender(FEMALE);
                disableSaveButton(BabyInformationActivity.this);
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText(getResources().getText(R.string.save));
            }
        }
    }

    public static void refreshSaveState( BabyInformationActivity ctx ) {
        // Posts UpdateSaveStateRunnable to the UI thread, so this may be called from any thread.
        ctx.runOnUiThread( new UpdateSaveStateRunnable( ctx ) );
    }

    public final class SaveBabyTask extends BaseAsyncTask<Void, Void, String> {
        @Override
        public final void onPreExecute( ) {
            super.onPreExecute( );
            // Disabling first stops a second tap from starting another save while this one runs.
            disableSaveButton(BabyInformationActivity.this );
        }

        @Override
        public final String doInBackground( Void... voids ) {
            if( babyRecords != null ) {
                Integer birthdayDay = null;
                Integer birthdayMonth = null;
                Integer birthdayYear = null;
                // Defaults used when nothing overrides them: null birthday parts when the field is
                // empty or unparsable, and TERM priority.
                Integer priority = Priority.TERM;
                if ( !birthdayInput.getText( ).toString( ).equals( "" ) ) {
                    try {
                        DateTime calendarDate = new DateTime( BaseActivity.shortDateFormat.parse( birthdayInput.getText( ).toString( ) )
                        );
                        birthdayDay = calendarDate.get( DateTimeFieldType.dayOfMonth( ) );
                        birthdayMonth = calendarDate.get( DateTimeFieldType.monthOfYear( ) );
                        birthdayYear = calendarDate.get( DateTimeFieldType.year( ) );
                    } catch ( ParseException exc ) {
                         //IGNORE
                    }
                }
                // With the box unchecked or the prompt at position 0 selected, priority stays TERM
                // (-2); position 1 gives NO_WEEK (-1); position 7 gives 9, the nine-weeks entry.
                if ( pretermCheck.isChecked() ) {
                    if ( weekSpinner.getSelectedItemPosition( ) == 1 ) {
                        priority = Priority.NO_WEEK;
                    } else if ( weekSpinner.getSelectedItemPosition( ) > 1 ) {
                        priority = weekSpinner.getSelectedItemPosition( ) + 2;
                    }
                }
                synchronized ( lock ) {
                    // The create-or-update choice reads babyRecords under lock, so it sees a
                    // complete LoadBabyTask result; updates target the first record's presetId,
                    // the record shown in the form.
                    if(babyRecords.size()==0) {
                        InvidyoApi.createDomainChild( nameInput.getText( ).toString( ), birthdayDay, birthdayMonth, birthdayYear, genderSelection, priority, BabyInformationActivity.this );
                    }else{
                        InvidyoApi.updateDomainChild( ((VideoQuality)babyRecords.get(0)).presetId, nameInput.getText( ).toString( ), birthdayDay, birthdayMonth, birthdayYear, genderSelection, priority, BabyInformationActivity.this );
                    }
                }
            }
            return null;
        }
        @Override
        public final void onPostExecute( final String result ) {
            super.onPostExecute( result );

            // Reloading after every save refreshes the form and babyRecords from the server, so
            // once a child exists later saves take the update branch.
            LoadBabyTask lBT = new LoadBabyTask();
            lBT.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
