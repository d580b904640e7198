/*
 * Builds an account settings screen of collapsible panels for account info, sharing, cameras,
 * memory quota and account deletion, and keeps it in step with the server through background
 * tasks. onCreate wires the views, then starts three loads at once: the profile fills the
 * temperature and time zone controls, the shares fill three lists, and the cameras fill the
 * deletion list and, when any camera is seekable, start a quota load. Each task makes its network
 * calls in doInBackground, stores results in activity fields, and applies them to views in
 * onPostExecute on the UI thread. Share, camera and profile changes go through tasks that post to
 * the server and then reload the affected list, and the delete account button is re-evaluated
 * whenever shares or cameras finish loading.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.m_2;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.airbnb.lottie.LottieAnimationView;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.sevenheaven.iosswitch.ShSwitchView;

import app.api.BaseAsyncTask;
import app.api.ApiConstants;
import app.api.ColorAnimators;
import app.api.InvidyoApi;
import app.auth.SignInActivity;
import app.http.HttpHelper;
import app.http.TemperatureUnit;
import app.http.XmlResponseParser;
import app.model.NamedItem;
import app.model.Settings;
import app.model.SessionRecord;
import app.model.SyncSettings;
import app.model.WeatherReport;
import app.reactions.ReactionHelper;
import app.ui.BaseFragment;
import adapter.CameraDeleteAdapter;
import adapter.ShareListAdapter;

import github.nisrulz.stackedhorizontalprogressbar.StackedHorizontalProgressBar;

import java.util.ArrayList;
import java.util.Objects;

import net.cachapa.expandablelayout.ExpandableLayout;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

/**
 * Each header click that expands a panel first runs collapseAll, so at most one panel is open at a
 * time. The list fields below are written on worker threads and read on the UI thread. Since
 * several tasks can run at once, a field may still hold its initial empty list when another task
 * reads it.
 */
public class AccountActivity extends SignInActivity implements BaseFragment.FragmentListener {

    /**
     * Its radio buttons get ids 0, 1 and so on, equal to their index. LoadProfileTask checks one
     * of them by child position, taken from the profile's temperature unit.
     */
    public RadioGroup temperatureUnitGroup;
    /**
     * Has no adapter until LoadProfileTask finishes and fills it from the profile's entries.
     */
    public Spinner timeZoneSpinner;
    /**
     * Starts a LogoutTask on click. UpdateTimezoneTask also makes it visible after a successful
     * time zone update.
     */
    public Button logoutButton;


    public TextView deleteAccountTitle;
    /**
     * Each panel pairs one of these layouts with the header, arrow and title of the same name
     * below. The expand and collapse code animates all four together.
     */
    public ExpandableLayout accountInfoLayout, sharingLayout, camerasLayout, memoryQuotaLayout, deleteAccountLayout;
    public RelativeLayout accountInfoHeader, sharingHeader, camerasHeader, memoryQuotaHeader, deleteAccountHeader;
    public ImageView accountInfoArrow, sharingArrow, camerasArrow, memoryQuotaArrow, deleteAccountArrow;
    public TextView accountInfoTitle, sharingTitle, camerasTitle, memoryQuotaTitle;

    /**
     * These three fields are replaced wholesale in LoadSharesTask.doInBackground on every reload,
     * with null server results turned into empty lists. domainUsers is also read by
     * updateDeleteAccountButton.
     */
    public ArrayList sharedList = new ArrayList();        // actually: ArrayList<SessionRecord>
    public ArrayList sharedWithOthers = new ArrayList();  // actually: ArrayList<SessionRecord>
    public ArrayList domainUsers = new ArrayList();       // actually: ArrayList<SessionRecord>
    /**
     * These three final lists are cleared and refilled from the fields above in
     * LoadSharesTask.onPostExecute, then each is handed to a new ShareListAdapter. Their contents
     * are therefore only meaningful after a reload has finished.
     */
    public final ArrayList invitations = new ArrayList();       // actually: ArrayList<SessionRecord>
    public final ArrayList incomingShares = new ArrayList();    // actually: ArrayList<SessionRecord>
    public final ArrayList outgoingShares = new ArrayList();    // actually: ArrayList<SessionRecord>

    /**
     * Replaced with a non-null list by LoadCamerasTask and DeleteCameraTask. Together with
     * domainUsers, its size decides whether account deletion is offered.
     */
    public ArrayList cameras = new ArrayList();           // ArrayList<Settings>

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_account);

        setupMenuListeners();

        temperatureUnitGroup = findViewById(R.id.temp_unit_spinner);
        timeZoneSpinner = findViewById(R.id.time_zone);

        // Adds one radio button per entry of temp_units_arr. setId(i) makes each id equal its
        // index, which is what lets LoadProfileTask check child 0 or 1 by position.
        for (int i = 0; i < getResources().getStringArray(R.array.temp_units_arr).length; i++) {
            AppCompatRadioButton button = new AppCompatRadioButton(this, null);
            button.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_small), 0,
                    getResources().getDimensionPixelSize(R.dimen.margin_small), 0);
            button.setText(getResources().getStringArray(R.array.temp_units_arr)[i]);
            button.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button));
            button.setId(i);
            temperatureUnitGroup.addView(button);
        }
        TextView accountNameText = findViewById(R.id.account_name_text);
        accountNameText.setText(InvidyoApplication.getUsername());

        logoutButton = findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LottieAnimationView animation = loadingAnimation;
                // Passes false here, whereas DeleteAccountTask passes true after a successful
                // deletion.
                LogoutTask logoutTask = AccountActivity.this.new LogoutTask(false);
                logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Records the logout click as an analytics event with no extra data.
                trackEvent("AccountLogoutClick", null);
            }
        });
        //Expandable layout collapse and expand

        accountInfoLayout = findViewById(R.id.expandable_layout_accountinfo);
        sharingLayout = findViewById(R.id.expandable_layout_sharing);
        memoryQuotaLayout = findViewById(R.id.expandable_layout_memory_quota);
        camerasLayout = findViewById(R.id.expandable_layout_cameras);
        deleteAccountLayout = findViewById(R.id.expandable_layout_delete_account);
        // Every panel uses 300 ms, the same duration as the arrow rotations below, so the layout
        // and arrow animations end together.
        accountInfoLayout.setDuration(300);
        sharingLayout.setDuration(300);
        memoryQuotaLayout.setDuration(300);
        camerasLayout.setDuration(300);
        deleteAccountLayout.setDuration(300);
        accountInfoHeader = findViewById(R.id.expandable_layout_accountinfo_header);
        sharingHeader = findViewById(R.id.expandable_layout_sharing_header);
        memoryQuotaHeader = findViewById(R.id.expandable_layout_memory_quota_header);
        camerasHeader = findViewById(R.id.expandable_layout_cameras_header);
        deleteAccountHeader = findViewById(R.id.expandable_layout_delete_account_header);

        accountInfoArrow = findViewById(R.id.list_item_expand_button_accountinfo_settings);
        sharingArrow = findViewById(R.id.list_item_expand_button_sharing_settings);
        memoryQuotaArrow = findViewById(R.id.list_item_expand_button_memory_quota_settings);
        camerasArrow = findViewById(R.id.list_item_expand_button_cameras_settings);
        deleteAccountArrow = findViewById(R.id.list_item_expand_button_delete_account);

        accountInfoTitle = findViewById(R.id.list_item_title_accountinfo_settings);
        sharingTitle = findViewById(R.id.list_item_title_sharing_settings);
        memoryQuotaTitle = findViewById(R.id.list_item_title_memory_quota_settings);
        camerasTitle = findViewById(R.id.list_item_title_cameras_settings);
        deleteAccountTitle = findViewById(R.id.list_item_title_delete_account);

        // Only the account info arrow is reset here. The other arrows keep whatever rotation they
        // start with until their panel is first toggled.
        accountInfoArrow.setRotation(0);
        //Expand account info settings panel
        accountInfoHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on an expanded panel collapses it. Otherwise collapseAll closes
                // whichever panel is open, and this one is expanded. The expand path rotates the
                // arrow to 0 degrees and passes the colors in the reverse order of
                // collapseAccountInfo: White then settings_bg for the header, and text_color_1
                // then Black for the title and arrow.
                if (accountInfoLayout.isExpanded()) {
                    collapseAccountInfo();
                } else if (!accountInfoLayout.isExpanded()) {
                    collapseAll(); // This collapses all layouts before expanding current item
                    accountInfoLayout.setExpanded(true);
                    accountInfoArrow.animate().setDuration(300).rotation(0).start();
                    ColorAnimators.groupColorAnimator(accountInfoHeader, InvidyoApplication.instance.getResources().getColor(R.color.White), InvidyoApplication.instance.getResources().getColor(R.color.settings_bg)).start();
                    m_2.q(InvidyoApplication.instance, R.color.settings_bg, accountInfoLayout, InvidyoApplication.instance.getResources().getColor(R.color.White));
                    ColorAnimators.textColorAnimator(accountInfoTitle, InvidyoApplication.instance.getResources().getColor(R.color.text_color_1), InvidyoApplication.instance.getResources().getColor(R.color.Black)).start();
                    ColorAnimators.imageMultiplyColorAnimator(accountInfoArrow, InvidyoApplication.instance.getResources().getColor(R.color.text_color_1), InvidyoApplication.instance.getResources().getColor(R.color.Black)).start();
                }
            }
        });

        //Expand sharing settings panel
        sharingHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the account info header, applied to the sharing panel.
                if (sharingLayout.isExpanded()) {
                    collapseSharing();
                } else if (!sharingLayout.isExpanded()) {
                    collapseAll(); // This collapses all layouts before expanding current item
                    sharingLayout.setExpanded(true);
                    ColorAnimators.groupColorAnimator(sharingHeader, InvidyoApplication.instance.getResources().getColor(R.color.White), InvidyoApplication.instance.getResources().getColor(R.color.settings_bg)).start();
                    m_2.q(InvidyoApplication.instance, R.color.settings_bg, sharingLayout, InvidyoApplication.instance.getResources().getColor(R.color.White));
                    ColorAnimators.textColorAnimator(sharingTitle, InvidyoApplication.instance.getResources().getColor(R.color.text_color_1), InvidyoApplication.instance.getResources().getColor(R.color.Black)).start();
                    ColorAnimators.imageMultiplyColorAnimator(sharingArrow, InvidyoApplication.instance.getResources().getColor(R.color.text_color_1), InvidyoApplication.instance.getResources().getColor(R.color.Black)).start();
                    sharingArrow.animate().setDuration(300).rotation(0).start();
                }
            }
        });

        //Expand memory quota settings panel
        memoryQuotaHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the account info header, applied to the memory quota panel. That
                // header may already be hidden by LoadCamerasTask or LoadQuotaTask.
                if (memoryQuotaLayout.isExpanded()) {
                    collapseMemoryQuota();
                } else if (!memoryQuotaLayout.isExpanded()) {
                    collapseAll(); // This collapses all layouts before expanding current item
                    memoryQuotaLayout.setExpanded(true);
                    ColorAnimators.groupColorAnimator(memoryQuotaHeader, InvidyoApplication.instance.getResources().getColor(R.color.White), InvidyoApplication.instance.getResources().getColor(R.color.settings_bg)).start();
                    m_2.q(InvidyoApplication.instance, R.color.settings_bg, memoryQuotaLayout, InvidyoApplication.instance.getResources().getColor(R.color.White));
                    ColorAnimators.textColorAnimator(memoryQuotaTitle, InvidyoApplication.instance.getResources().getColor(R.color.text_color_1), InvidyoApplication.instance.getResources().getColor(R.color.Black)).start();
                    ColorAnimators.imageMultiplyColorAnimator(memoryQuotaArrow, InvidyoApplication.instance.getResources().getColor(R.color.text_color_1), InvidyoApplication.instance.getResources().getColor(R.color.Black)).start();
                    memoryQuotaArrow.animate().setDuration(300).rotation(0).start();
                }
            }
        });

        //Expand cameras settings panel
        camerasHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the account info header, applied to the cameras panel.
                if (camerasLayout.isExpanded()) {
                    collapseCameras();
                } else if (!camerasLayout.isExpanded()) {
                    collapseAll(); // This collapses all layouts before expanding current item
                    camerasLayout.setExpanded(true);

                    ColorAnimators.groupColorAnimator(camerasHeader, InvidyoApplication.instance.getResources().getColor(R.color.White), InvidyoApplication.instance.getResources().getColor(R.color.settings_bg)).start();
                    m_2.q(InvidyoApplication.instance, R.color.settings_bg, camerasLayout, InvidyoApplication.instance.getResources().getColor(R.color.White));
                    ColorAnimators.textColorAnimator(camerasTitle, InvidyoApplication.instance.getResources().getColor(R.color.text_color_1), InvidyoApplication.instance.getResources().getColor(R.color.Black)).start();
                    ColorAnimators.imageMultiplyColorAnimator(camerasArrow, InvidyoApplication.instance.getResources().getColor(R.color.text_color_1), InvidyoApplication.instance.getResources().getColor(R.color.Black)).start();
                    camerasArrow.animate().setDuration(300).rotation(0).start();
                }
            }
        });

        //Expand delete account settings panel
        deleteAccountHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the account info header, applied to the delete account panel.
                if (deleteAccountLayout.isExpanded()) {
                    collapseDeleteAccount();
                } else if (!deleteAccountLayout.isExpanded()) {
                    collapseAll(); // This collapses all layouts before expanding current item
                    deleteAccountLayout.setExpanded(true);
                    ColorAnimators.groupColorAnimator(deleteAccountHeader, InvidyoApplication.instance.getResources().getColor(R.color.White), InvidyoApplication.instance.getResources().getColor(R.color.settings_bg)).start();
                    m_2.q(InvidyoApplication.instance, R.color.settings_bg, deleteAccountLayout, InvidyoApplication.instance.getResources().getColor(R.color.White));
                    ColorAnimators.textColorAnimator(deleteAccountTitle, InvidyoApplication.instance.getResources().getColor(R.color.text_color_1), InvidyoApplication.instance.getResources().getColor(R.color.Black)).start();
                    ColorAnimators.imageMultiplyColorAnimator(deleteAccountArrow, InvidyoApplication.instance.getResources().getColor(R.color.text_color_1), InvidyoApplication.instance.getResources().getColor(R.color.Black)).start();
                    deleteAccountArrow.animate().setDuration(300).rotation(0).start();
                }
            }
        });
        // The profile, shares and cameras loads run in parallel on the thread pool and may finish
        // in any order. updateDeleteAccountButton runs when either shares or cameras finish, so
        // the button reflects both once both are done.
        new LoadProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        reloadShares();
        new LoadCamerasTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //Add share button
        View addShareButton = findViewById(R.id.add_share_button);
        // ShareButtonListener opens a dialog whose share button starts an AddShareTask on this
        // activity.
        addShareButton.setOnClickListener(new ShareButtonListener(this));

        //Top header text
        TextView selectedCamText = findViewById(R.id.cam_title_text);
        // The shared top header shows the account title on this screen.
        selectedCamText.setText(R.string.account);

        Integer timeout = ApiConstants.requestTimeout;

        ShSwitchView shSwitchView = findViewById(R.id.play_audio_background_switch);
        // Defaults to on when the preference has never been written. SwitchStateListener saves
        // every change under the same key.
        shSwitchView.setOn(PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance).getBoolean("playAudioInBackground", true));
        shSwitchView.setOnSwitchStateChangeListener(new SwitchStateListener());

        final RadioGroup darkModeGroup = findViewById(R.id.dark_mode_radio);

        // Dark mode is only enabled for Android 10 and newer
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Both the group and its label are hidden and no listener is attached, so the stored
            // darkModePreference is never changed from this screen on older versions.
            darkModeGroup.setVisibility(View.GONE);
            findViewById(R.id.dark_mode_label).setVisibility(View.GONE);
        } else {
            // Dark light and auto
            for (int i = 0; i < 3; i++) {
                String currentElement;
                // Index 0 is system decide, 1 is light and 2 is dark. The listener below relies on
                // this order to map a checked button back to a night mode.
                switch (i) {
                    case 1:
                        currentElement = getResources().getString(R.string.light);
                        break;
                    case 2:
                        currentElement = getResources().getString(R.string.dark);
                        break;
                    default:
                        currentElement = getResources().getString(R.string.system_decide);
                        break;
                }

                AppCompatRadioButton button = new AppCompatRadioButton(this, null);
                button.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_small), 0,
                        getResources().getDimensionPixelSize(R.dimen.margin_small), 0);
                button.setText(currentElement);
                button.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button));
                // Unlike the temperature buttons, these get no explicit id. The code below
                // therefore reads ids through getChildAt instead of assuming they equal the index.
                darkModeGroup.addView(button);
            }


            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance);
            // The stored values match AppCompatDelegate's constants: 1 is MODE_NIGHT_NO, 2 is
            // MODE_NIGHT_YES and -1 is MODE_NIGHT_FOLLOW_SYSTEM. When nothing is stored, the
            // default 1 checks the light button. A stored -1, or any other value, checks the
            // system button at child 0.
            int currentMode = sharedPreferences.getInt("darkModePreference", 1);
            switch (currentMode) {
                default:
                    darkModeGroup.check(darkModeGroup.getChildAt(0).getId());
                    break;
                case AppCompatDelegate.MODE_NIGHT_NO:
                    darkModeGroup.check(darkModeGroup.getChildAt(1).getId());
                    break;
                case AppCompatDelegate.MODE_NIGHT_YES:
                    darkModeGroup.check(darkModeGroup.getChildAt(2).getId());
                    break;
            }
            // Attached after the initial check, so that programmatic check does not trigger a save
            // and a restart.
            darkModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    Intent mIntent = getIntent();

                    // Scans the children to find the one with the checked id. Its index is the
                    // only thing that tells which mode was chosen.
                    for(int j = 0; j < darkModeGroup.getChildCount(); j++){
                        if (darkModeGroup.getChildAt(j).getId() == i) {
                            switch (j) {
                                case 1:
                                    // Saves the choice, applies it app-wide, then finishes and
                                    // restarts this screen with its original intent so it is drawn
                                    // again in the new theme.
                                    sharedPreferences.edit().putInt("darkModePreference", 1).apply();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

                                    finish();
                                    startActivity(mIntent);

                                    break;
                                case 2:
                                    sharedPreferences.edit().putInt("darkModePreference", 2).apply();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

                                    finish();
                                    startActivity(mIntent);

                                    break;
                                default:
                                    // Index 0 is stored as -1, so on the next start the switch
                                    // above falls to its default case and checks child 0 again.
                                    sharedPreferences.edit().putInt("darkModePreference", -1).apply();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

                                    finish();
                                    startActivity(mIntent);
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * LoadProfileTask - loads the profile from the server on a background thread
     * and then constructs the timezone-setting spinner on the main/UI thread.
     */
    public final class LoadProfileTask extends BaseAsyncTask<Void, Void, WeatherReport> {
        /**
         * Reference to the enclosing activity, reachable from the task instance that onPostExecute
         * hands to the spinner and radio listeners.
         */
        public final AccountActivity activity = AccountActivity.this;

        @Override
        public final void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public final WeatherReport doInBackground(Void... voids) {
            // Any exception is swallowed and InvidyoApplication.profile keeps its earlier value.
            // That shared value is returned either way.
            try {
                InvidyoApplication.profile = InvidyoApi.getProfile(AccountActivity.this);
            } catch (Exception ignored) {
            }

            return InvidyoApplication.profile;
        }

        @Override
        public final void onPostExecute(WeatherReport profile) {
            super.onPostExecute(profile);

            // Ordinal 0 checks the second radio button and ordinal 1 the first, so the enum order
            // is the reverse of temp_units_arr. Any other ordinal leaves the group as it is.
            switch (profile.unit.ordinal()) {
                case 0:
                    temperatureUnitGroup.check(temperatureUnitGroup.getChildAt(1).getId());
                    break;
                case 1:
                    temperatureUnitGroup.check(temperatureUnitGroup.getChildAt(0).getId());
                    break;
            }

            //Time zone spinner adapter
            NamedItem[] array;
            ArrayAdapter<NamedItem> adapter;
            // Copies the profile's entries into an array, so the adapter shows them in list order.
            array = new NamedItem[profile.entries.size()];
            profile.entries.toArray(array);


            //Fill the time zone spinner
            adapter = new ArrayAdapter<>(AccountActivity.this, android.R.layout.simple_spinner_item, array);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeZoneSpinner.setAdapter(adapter);

            // Selects the entry whose size equals profile.maxTemp. If several entries match, the
            // last one wins. If none match, the spinner keeps its default first position.
            for (NamedItem item : array) {
                if (item.size.equals(profile.maxTemp)) {
                    timeZoneSpinner.setSelection(adapter.getPosition(item));
                }
            }
            // Both listeners receive this task. The radio listener is attached only after the
            // group has been checked, so that programmatic check does not reach
            // TemperatureUnitListener.
            timeZoneSpinner.setOnItemSelectedListener(new AccountSpinnerSelectionListener(this));
            temperatureUnitGroup.setOnCheckedChangeListener(new TemperatureUnitListener(this));

        }
    }

    /**
     * Called at startup and after every share change task. Each call creates a new LoadSharesTask,
     * because an AsyncTask instance can be executed only once.
     */
    public final void reloadShares() {
        LoadSharesTask loadSharesTask = new LoadSharesTask();
        loadSharesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * LoadSharesTask - loads the list of incoming and outgoing shares from the
     * server and then constructs the lists.
     */
    public final class LoadSharesTask extends BaseAsyncTask<Void, Void, String> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(Void... voids) {
            // The three requests run one after another on this worker thread. The two domainShare
            // posts differ only in their type value and the parser code passed with them.
            ArrayList shared = InvidyoApi.getSharedWithMe(AccountActivity.this);
            ArrayList others = XmlResponseParser.parseResponse(28,
                    HttpHelper.sendPost(AccountActivity.this, "https://camera-cloud.example/vms/mobile/domainShare", null, null,
                            "action", "list", "type", "sharedWithOthers"), AccountActivity.this);
            ArrayList users = XmlResponseParser.parseResponse(29,
                    HttpHelper.sendPost(AccountActivity.this, "https://camera-cloud.example/vms/mobile/domainShare", null, null,
                            "action", "list", "type", "usersInMyDomain"), AccountActivity.this);
            // Null results become empty lists, so onPostExecute can iterate and test sizes without
            // null checks.
            if (shared == null) {
                shared = new ArrayList();
            }
            if (others == null) {
                others = new ArrayList();
            }
            if (users == null) {
                users = new ArrayList();
            }
            // Assigned here on the worker thread and read in onPostExecute, which AsyncTask runs
            // on the UI thread after this method returns.
            sharedList = shared;
            sharedWithOthers = others;
            domainUsers = users;
            return null;
        }

        @Override
        public final void onPostExecute(String response) {
            super.onPostExecute(response);
            // Cleared before refilling, so a reload replaces the previous results instead of
            // adding to them.
            invitations.clear();
            incomingShares.clear();
            outgoingShares.clear();
            // Remove yourself from the list
            SessionRecord toRemove = null;
            // If several entries match the current user, the last match is removed. If none match,
            // remove(null) leaves the list unchanged unless it holds a null entry.
            for (SessionRecord user : (ArrayList<SessionRecord>) domainUsers) {
                if (user.body.equals(InvidyoApplication.getUsername())) {
                    toRemove = user;
                }
            }
            domainUsers.remove(toRemove);

            incomingShares.clear();
            outgoingShares.clear();
            SessionRecord record;
            // Records of kind 3 go to the incoming shares; every other kind goes to the
            // invitations list.
            for (int i = 0; i < sharedList.size(); i++) {
                record = (SessionRecord) sharedList.get(i);

                if (record.kind == 3) {
                    incomingShares.add(record);
                } else {
                    invitations.add(record);
                }
            }

            // Everything shared with others is outgoing. Domain users are then split: enabled ones
            // join incoming and disabled ones join outgoing. For example, two kind 3 records, one
            // kind 1 record and one enabled domain user give 1 invitation and 3 incoming entries.
            outgoingShares.addAll(sharedWithOthers);

            for (SessionRecord record1 : (ArrayList<SessionRecord>) domainUsers) {

                // Enabled domain users
                if (record1.enabled) {
                    incomingShares.add(record1);
                } else {
                    outgoingShares.add(record1);
                }
            }

            // Each list view gets a new adapter over its backing list on every reload.
            ExpandableHeightListView listView = findViewById(R.id.share_invitation_list);
            listView.setAdapter(new ShareListAdapter(AccountActivity.this, invitations, 1));
            listView = findViewById(R.id.incoming_share_list);
            listView.setAdapter(new ShareListAdapter(AccountActivity.this, incomingShares, 2));
            listView = findViewById(R.id.outgoing_share_list);
            listView.setAdapter(new ShareListAdapter(AccountActivity.this, outgoingShares, 3));
            // Only the incoming and outgoing lists have empty-state views. The invitations list
            // just shows no rows when it is empty.
            if (outgoingShares.isEmpty())
                findViewById(R.id.outgoing_share_list_empty).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.outgoing_share_list_empty).setVisibility(View.GONE);
            if (incomingShares.isEmpty())
                findViewById(R.id.incoming_share_list_empty).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.incoming_share_list_empty).setVisibility(View.GONE);

            // Runs after the current user has been removed from domainUsers, so the decision sees
            // only the remaining entries.
            updateDeleteAccountButton();
        }
    }

    /** Offers to delete the account only when it has no camera and no other user in its domain. */
    public final void updateDeleteAccountButton() {
        // For example, 0 cameras and a single remaining domain user still enable deletion, while 1
        // camera, or 2 remaining users, disable it. Before the shares or cameras load finishes,
        // the matching list is still the initial empty one.
        if (cameras.size() > 0 || domainUsers.size() > 1) {
            disableDeleteAccountButton(this);
        } else {
            enableDeleteAccountButton(this);
        }
    }

    /**
     * Swaps in the active background and a DeleteAccountClickListener. After either this call or
     * disableDeleteAccountButton, the button carries one of the two listeners.
     */
    public static void enableDeleteAccountButton(final AccountActivity context) {
        context.findViewById(R.id.delete_account_btn).setBackground(context.getResources().getDrawable(R.drawable.account_delete_bg));
        context.findViewById(R.id.delete_account_btn).setOnClickListener(new DeleteAccountClickListener(context));
    }

    /**
     * Keeps the button clickable but sends its clicks to DeleteAccountDisabledClickListener
     * instead of the delete flow.
     */
    public static void disableDeleteAccountButton(final AccountActivity context) {
        context.findViewById(R.id.delete_account_btn).setBackground(context.getResources().getDrawable(R.drawable.account_delete_disabled_bg));
        context.findViewById(R.id.delete_account_btn).setOnClickListener(new DeleteAccountDisabledClickListener(context));
    }

    /**
     * LoadCamerasTask - loads the list of cameras from the server and populates
     * the camera deletion list.
     */
    public final class LoadCamerasTask extends BaseAsyncTask<Void, Void, String> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(Void... voids) {
            ArrayList fetched = InvidyoApi.getStreamList(false, true, false, false, false, AccountActivity.this);
            // A null result becomes an empty list, so cameras is non-null once this step has run.
            if (fetched == null) {
                fetched = new ArrayList();
            }
            cameras = fetched;
            return null;
        }

        @Override
        public final void onPostExecute(String response) {
            super.onPostExecute(response);
            boolean recordingSupport = false;
            if (cameras != null) {

                ExpandableHeightListView listView = findViewById(R.id.delete_cam_list);
                listView.setAdapter(new CameraDeleteAdapter(AccountActivity.this, cameras));

                // One seekable camera is enough to fetch the quota. With none, the quota header
                // and its separator are hidden and no quota request is made.
                for (Settings cam : (ArrayList<Settings>) cameras) {
                    if (cam.seekable) {
                        recordingSupport = true;
                        break;
                    }
                }
                if (!recordingSupport) {
                    findViewById(R.id.expandable_layout_memory_quota_header).setVisibility(View.GONE);
                    findViewById(R.id.memory_separator).setVisibility(View.GONE);
                } else {
                    // The quota load is only ever started from here, after the cameras have
                    // loaded.
                    new LoadQuotaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            super.onPostExecute(response);

            // Re-evaluated here because the camera count is one of the two inputs to the delete
            // account decision.
            updateDeleteAccountButton();
        }
    }

    /**
     * LoadQuotaTask - loads the memory quota from the server and shows it
     * in the quota panel.
     */
    public final class LoadQuotaTask extends BaseAsyncTask<Void, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute. It stays null when getMemoryQuota
         * returns null.
         */
        public SyncSettings quota;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(Void... voids) {
            quota = InvidyoApi.getMemoryQuota(AccountActivity.this);
            return null;
        }

        @Override
        public final void onPostExecute(String response) {
            super.onPostExecute(response);
            // refreshInterval is the ms used, syncInterval the quota. Requiring syncInterval > 0
            // keeps the division below from dividing by zero. A missing quota hides the panel.
            if (quota != null && quota.syncInterval > 0) {
                StackedHorizontalProgressBar indicator = findViewById(R.id.memory_quota_indicator);

                indicator.setVisibility(View.VISIBLE);
                // Both values are divided by 1000 before being cast to int. For example,
                // syncInterval 3,600,000 gives a bar maximum of 3600.
                indicator.setMax((int) (quota.syncInterval / 1000));
                indicator.setProgress((int) (quota.refreshInterval / 1000));

                TextView percentageText = findViewById(R.id.quota_panel_text_1);
                // The percentage is refreshInterval * 100 / syncInterval truncated to an int. For
                // example, 900,000 used of 3,600,000 gives 25.
                percentageText.setText(getResources().getString(R.string.remaining_quota_title_percentage, String.valueOf((int) (quota.refreshInterval * 100 / quota.syncInterval))));

                TextView minutesText = findViewById(R.id.quota_panel_text_2);
                // The undivided values are passed to ReactionHelper.formatDuration, not the values
                // divided by 1000 that feed the bar.
                minutesText.setText(getResources().getString(R.string.remaining_quota, ReactionHelper.formatDuration(quota.refreshInterval), ReactionHelper.formatDuration(quota.syncInterval)));
            } else {
                findViewById(R.id.expandable_layout_memory_quota_header).setVisibility(View.GONE);
                findViewById(R.id.memory_separator).setVisibility(View.GONE);
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Each collapse method does nothing for a panel that is not expanded. The call order therefore
     * has no effect, and calling this when every panel is closed changes nothing.
     */
    public final void collapseAll() {
        collapseSharing();
        collapseCameras();
        collapseAccountInfo();
        collapseMemoryQuota();
        collapseDeleteAccount();
    }

    public final void collapseAccountInfo() {
        // Collapsing rotates the arrow to 180 degrees and runs the color animators with
        // settings_bg then White for the header, and Black then text_color_1 for the title and
        // arrow. This is the reverse of the expand path in onCreate.
        if (accountInfoLayout.isExpanded()) {
            accountInfoLayout.setExpanded(false);
            accountInfoArrow.animate().setDuration(300).rotation(180).start();
            ColorAnimators.groupColorAnimator(accountInfoHeader, InvidyoApplication.instance.getResources().getColor(R.color.settings_bg), InvidyoApplication.instance.getResources().getColor(R.color.White)).start();
            m_2.q(InvidyoApplication.instance, R.color.White, accountInfoLayout, InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            ColorAnimators.textColorAnimator(accountInfoTitle, InvidyoApplication.instance.getResources().getColor(R.color.Black), InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)).start();
            ColorAnimators.imageMultiplyColorAnimator(accountInfoArrow, InvidyoApplication.instance.getResources().getColor(R.color.Black), InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)).start();
        }
    }

    public final void collapseSharing() {
        // Same collapse as collapseAccountInfo, applied to the sharing panel.
        if (sharingLayout.isExpanded()) {
            sharingLayout.setExpanded(false);
            sharingArrow.animate().setDuration(300).rotation(180).start();
            ColorAnimators.groupColorAnimator(sharingHeader, InvidyoApplication.instance.getResources().getColor(R.color.settings_bg), InvidyoApplication.instance.getResources().getColor(R.color.White)).start();
            m_2.q(InvidyoApplication.instance, R.color.White, sharingLayout, InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            ColorAnimators.textColorAnimator(sharingTitle, InvidyoApplication.instance.getResources().getColor(R.color.Black), InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)).start();
            ColorAnimators.imageMultiplyColorAnimator(sharingArrow, InvidyoApplication.instance.getResources().getColor(R.color.Black), InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)).start();
        }
    }

    public final void collapseMemoryQuota() {
        // Same collapse as collapseAccountInfo, applied to the memory quota panel.
        if (memoryQuotaLayout.isExpanded()) {
            memoryQuotaLayout.setExpanded(false);
            memoryQuotaArrow.animate().setDuration(300).rotation(180).start();
            ColorAnimators.groupColorAnimator(memoryQuotaHeader, InvidyoApplication.instance.getResources().getColor(R.color.settings_bg), InvidyoApplication.instance.getResources().getColor(R.color.White)).start();
            m_2.q(InvidyoApplication.instance, R.color.White, memoryQuotaLayout, InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            ColorAnimators.textColorAnimator(memoryQuotaTitle, InvidyoApplication.instance.getResources().getColor(R.color.Black), InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)).start();
            ColorAnimators.imageMultiplyColorAnimator(memoryQuotaArrow, InvidyoApplication.instance.getResources().getColor(R.color.Black), InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)).start();
        }
    }

    public final void collapseCameras() {
        // Same collapse as collapseAccountInfo, applied to the cameras panel.
        if (camerasLayout.isExpanded()) {
            camerasLayout.setExpanded(false);
            camerasArrow.animate().setDuration(300).rotation(180).start();
            ColorAnimators.groupColorAnimator(camerasHeader, InvidyoApplication.instance.getResources().getColor(R.color.settings_bg), InvidyoApplication.instance.getResources().getColor(R.color.White)).start();
            m_2.q(InvidyoApplication.instance, R.color.White, camerasLayout, InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            ColorAnimators.textColorAnimator(camerasTitle, InvidyoApplication.instance.getResources().getColor(R.color.Black), InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)).start();
            ColorAnimators.imageMultiplyColorAnimator(camerasArrow, InvidyoApplication.instance.getResources().getColor(R.color.Black), InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)).start();
        }
    }

    public final void collapseDeleteAccount() {
        // Same collapse as collapseAccountInfo, applied to the delete account panel.
        if (deleteAccountLayout.isExpanded()) {
            deleteAccountLayout.setExpanded(false);
            deleteAccountArrow.animate().setDuration(300).rotation(180).start();
            ColorAnimators.groupColorAnimator(deleteAccountHeader, InvidyoApplication.instance.getResources().getColor(R.color.settings_bg), InvidyoApplication.instance.getResources().getColor(R.color.White)).start();
            m_2.q(InvidyoApplication.instance, R.color.White, deleteAccountLayout, InvidyoApplication.instance.getResources().getColor(R.color.settings_bg));
            ColorAnimators.textColorAnimator(deleteAccountTitle, InvidyoApplication.instance.getResources().getColor(R.color.Black), InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)).start();
            ColorAnimators.imageMultiplyColorAnimator(deleteAccountArrow, InvidyoApplication.instance.getResources().getColor(R.color.Black), InvidyoApplication.instance.getResources().getColor(R.color.text_color_1)).start();
        }
    }

    /**
     * AddShareTask - starts a task in the background to share the domain
     * with the given e-mail address, then reloads the shares.
     */
    public final class AddShareTask extends BaseAsyncTask<Void, Void, String> {


        /**
         * Must be set before execution. ShareDialogOkListener sets it from the dialog's text
         * field.
         */
        public String email;


        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(Void... args) {
            // The server reply is passed on, but onPostExecute does not inspect it and reloads the
            // shares either way.
            return InvidyoApi.shareDomainByEmail(email,
                    AccountActivity.this);
        }

        @Override
        public final void onPostExecute(String response) {

            super.onPostExecute(response);

            reloadShares();
        }
    }

    /**
     * SharePermissionTask - runs in the background and sends a response with
     * the given permission for a domain share, then reloads the shares.
     */
    public final class SharePermissionTask extends BaseAsyncTask<Void, Void, String> {

        public SessionRecord share;
        public int permission;

        /**
         * Sets both fields and starts the task in one step, so each instance serves a single call,
         * since an AsyncTask runs at most once.
         */
        public final void updatePermission(SessionRecord share, int permission) {
            this.share = share;
            this.permission = permission;
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public final String doInBackground(Void... args) {
            return InvidyoApi.respondToDomainShare(share, permission, AccountActivity.this);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final void onPostExecute(String response) {

            super.onPostExecute(response);

            // Reloads regardless of the reply, so the lists show the server's state after the
            // change.
            reloadShares();
        }
    }

    /**
     * Asks the server to remove the signed-in account. On success it logs out; otherwise it shows
     * an error dialog.
     */
    public final class DeleteAccountTask extends BaseAsyncTask<Void, Void, String> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(Void... args) {
            ArrayList response = XmlResponseParser.parseResponse(0,
                    HttpHelper.sendRequest(AccountActivity.this,
                            "https://camera-cloud.example/vms/mobile/removeSelf", null,
                            null, 20, null, new String[0]), AccountActivity.this);
            // Only a non-empty reply whose first element equals success counts as success. A null
            // or empty reply, or any other first element, maps to failure.
            return response != null && response.size() > 0 && "success".equals(response.get(0)) ? "success" : "failure";
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            if ("success".equals(result)) {
                trackEvent("DeleteUser", null);
                String userDeletedStr = getResources().getString(R.string.account_deleted);
                Toast.makeText(InvidyoApplication.instance, userDeletedStr, Toast.LENGTH_LONG).show();
                // After a successful deletion the logout runs with true, unlike the false passed
                // from the logout button.
                AccountActivity.this.new LogoutTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
                String unableToDeleteStr = getResources().getString(R.string.unable_to_delete_account);
                builder.setMessage(unableToDeleteStr);
                builder.setPositiveButton(getString(R.string.OK), new DialogDismissListener());
                // Skips the dialog when the activity is already finishing, because showing a
                // dialog on a finishing activity's window can fail.
                if (!isFinishing())
                    builder.create().show();
            }
        }
    }

    /**
     * RemoveShareTask - starts a task in the background to remove a domain
     * share on the server, then reloads the shares.
     */
    public final class RemoveShareTask extends BaseAsyncTask<Void, Void, String> {

        /**
         * Must be set before execution. removeDomainShare receives it as the share to remove.
         */
        public SessionRecord share;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(Void... args) {
            return InvidyoApi.removeDomainShare(share, AccountActivity.this);
        }

        @Override
        public final void onPostExecute(String response) {

            super.onPostExecute(response);

            reloadShares();
        }
    }

    /**
     * RemoveInvitationTask - starts a task in the background to remove a
     * domain share invitation on the server, then reloads the shares.
     */
    public final class RemoveInvitationTask extends BaseAsyncTask<Void, Void, String> {

        /**
         * Must be set before execution. The background call is the same removeDomainShare request
         * that RemoveShareTask makes.
         */
        public SessionRecord share;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(Void... args) {
            return InvidyoApi.removeDomainShare(share, AccountActivity.this);
        }

        @Override
        public final void onPostExecute(String response) {

            super.onPostExecute(response);

            reloadShares();
        }
    }

    /**
     * Sends the chosen temperature unit to the profile endpoint and updates the cached profile
     * only when the server answers success.
     */
    public final class UpdateTemperatureTask extends BaseAsyncTask<Void, Void, String> {


        /**
         * Must be non-null before execution, because its enum name() is the value sent as
         * temperatureMetric.
         */
        public TemperatureUnit temperatureMetric;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(Void... args) {
            ArrayList responseObject = XmlResponseParser.parseResponse(0,
                    HttpHelper.sendPost(AccountActivity.this, "https://camera-cloud.example/vms/mobile/profile", null,
                            null, "action", "update",
                            "temperatureMetric", temperatureMetric.name()), AccountActivity.this);
            // Returns the first reply element as is, or failure when the reply is null or empty.
            return responseObject != null && responseObject.size() != 0 ? (String) responseObject.get(0) : "failure";

        }

        @Override
        public final void onPostExecute(String response) {
            super.onPostExecute(response);
            Objects.toString(temperatureMetric);
            if ("success".equals(response)) {
                // Keeps InvidyoApplication.profile in step with the server only on success. On any
                // other reply the local unit is left unchanged.
                InvidyoApplication.profile.unit = temperatureMetric;
            }
        }
    }

    /**
     * Sends the selected time zone id to the profile endpoint.
     */
    public final class UpdateTimezoneTask extends BaseAsyncTask<Void, Void, String> {


        /**
         * Must be set before execution, because doInBackground calls toString() on it to build the
         * timezoneid parameter.
         */
        public Long timezoneId;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(Void... args) {
            ArrayList responseObject = XmlResponseParser.parseResponse(0,
                    HttpHelper.sendPost(AccountActivity.this, "https://camera-cloud.example/vms/mobile/profile", null,
                            null, "action", "update",
                            "timezoneid", timezoneId.toString()), AccountActivity.this);

            // Returns null for a null or empty reply, which onPostExecute treats as not
            // successful.
            return responseObject == null || responseObject.size() == 0
                    ? null
                    : (String) responseObject.get(0);
        }

        @Override
        public final void onPostExecute(String response) {
            super.onPostExecute(response);
            if ("success".equals(response)) {
                // Only a success reply shows the logout button; any other reply leaves its
                // visibility unchanged.
                logoutButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Deletes one camera by serial, then refetches the camera list and redraws the deletion list.
     */
    public final class DeleteCameraTask extends BaseAsyncTask<Void, Void, String> {

        public final String cameraSerial;
        public final boolean removeSubscription;

        /**
         * The serial and the subscription flag are fixed at construction and sent as the serial
         * and remove_subscription parameters.
         */
        public DeleteCameraTask(String cameraSerial, boolean removeSubscription) {
            this.cameraSerial = cameraSerial;
            this.removeSubscription = removeSubscription;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(Void... args) {
            // A null or empty parse result gives a null response.
            ArrayList parsed = XmlResponseParser.parseResponse(0,
                    HttpHelper.sendPost(AccountActivity.this, "https://camera-cloud.example/vms/mobile/camerainfo", null,
                            null, "action", "delete",
                            "serial", cameraSerial,
                            "remove_subscription", String.valueOf(removeSubscription)), AccountActivity.this);
            String response = parsed != null && parsed.size() > 0 ? (String) parsed.get(0) : null;
            // Refetches the list whatever the delete reply was, so the displayed cameras come from
            // the server instead of a local removal. A null result becomes an empty list.
            ArrayList fetched = InvidyoApi.getStreamList(false, false, false, false, false, AccountActivity.this);
            if (fetched == null) {
                fetched = new ArrayList();
            }
            cameras = fetched;

            return null;
        }

        @Override
        public final void onPostExecute(String response) {
            super.onPostExecute(response);
            ExpandableHeightListView listView = findViewById(R.id.delete_cam_list);
            // Rebuilds the adapter over the new list and re-evaluates deletion, since removing a
            // camera can bring the count to zero. The quota panel is not rechecked here.
            listView.setAdapter(new CameraDeleteAdapter(AccountActivity.this, cameras));
            super.onPostExecute(response);
            updateDeleteAccountButton();

        }
    }

}
