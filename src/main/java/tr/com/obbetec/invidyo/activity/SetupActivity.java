/*
 * Runs a camera setup wizard whose steps are stacked in one container: each step is added on top
 * and every other one is hidden, so earlier steps stay in the fragment manager and can be shown
 * again by tag. onCreate reads the reset mode and camera model from the intent extras and picks
 * the first step. The show methods move forward and record the step's tag, and backStepTask walks
 * back from that tag, with resetMode choosing between alternative previous steps. startWifiScan
 * registers a receiver whose broadcasts make the wifi step reload its list, and onPause
 * unregisters it. Every step change stores a value in the shared static
 * BaseFragment.pendingAnimation before committing.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.LoadException;
import app.auth.SignInActivity;
import app.setup.LocationSetupFragment;
import app.setup.NameSetupFragment;
import app.setup.PowerSetupFragment;
import app.setup.SetupQrFragment;
import app.setup.SetupQrInfoFragment;
import app.setup.SetupResetFragment;
import app.setup.SetupStatusFragment;
import app.setup.WifiSetupFragment;
import app.ui.BaseFragment;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.fragment.setup.ChooseCamFragment;

/**
 * Hosts the camera setup flow as fragments in R.id.content. currentFragmentTag holds the tag of the
 * step last shown, and backStepTask and onBackPressed decide what Back does from it.
 */
public class SetupActivity
        extends SignInActivity
        implements BaseFragment.FragmentListener
{
    TextView                camTitleText;
    /**
     * Each step field holds the instance made by the last call to its show method, and every such
     * call creates a new instance.
     */
    LocationSetupFragment   locationFragment;
    PowerSetupFragment      powerFragment;
    SetupQrFragment         qrFragment;
    SetupQrInfoFragment     qrInfoFragment;
    SetupResetFragment      resetFragment;
    SetupStatusFragment     statusFragment;
    WifiSetupFragment       wifiFragment;
    ChooseCamFragment       chooseCamFragment;
    NameSetupFragment       nameFragment;
    /**
     * The single receiver registered by startWifiScan; onPause unregisters it but leaves the field
     * set.
     */
    private WifiScanReceiver scanReceiver;
    /**
     * True only when the intent extra mode equals the string "reset"; it changes the first step
     * and several back targets.
     */
    public  boolean          resetMode;
    public  boolean          setupFlag;
    public  String           pendingName      = null;
    public  String           pendingSetupName = null;
    public  String           pendingType      = null;
    /**
     * Null until parsed from the setupModel extra; while it is null, onCreate and onResume show
     * the choose-cam step.
     */
    public  CamModel         setupModel;

    public enum CamModel
    {
        InvidyoCam,
        INV300,
        INV310,
    }


    /**
     * Reports whether the GPS or the network location provider is on. Each check has its own try,
     * so an exception in one counts as off without skipping the other; for example, GPS throwing
     * and network on gives true.
     */
    public boolean isLocationEnabled()
    {
        LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        boolean         gpsEnabled      = false;
        boolean         networkEnabled  = false;
        try
        {
            gpsEnabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        }
        catch( Exception ignore )
        {
        }
        try
        {
            networkEnabled = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
        }
        catch( Exception ignore )
        {
        }
        return gpsEnabled || networkEnabled;
    }

    /**
     * The receiver is registered before the scan is requested so results that arrive at once are
     * not missed. Each call unregisters and replaces scanReceiver, so only one is registered.
     */
    public void startWifiScan()
    {
        // unregisterReceiver throws when the receiver is not registered, as after onPause, which
        // is why that failure is ignored.
        if( scanReceiver != null )
        {
            try
            {
                unregisterReceiver( scanReceiver );
            }
            catch( Exception ignore )
            {
            }
        }
        scanReceiver = new WifiScanReceiver();
        registerReceiver( scanReceiver, new IntentFilter( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION ) );
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService( Context.WIFI_SERVICE );
        // Wi-Fi is switched on first when it is off, and the scan results come back through
        // WifiScanReceiver.
        if( ! wifiManager.isWifiEnabled() )
            wifiManager.setWifiEnabled( true );
        wifiManager.startScan();
    }


    public void setCamTitle( String title )
    {
        // camTitleText is looked up only at the end of onCreate, so calls made before then change
        // nothing.
        if( null == camTitleText )
            return;
        camTitleText.setText( title );
    }

    /**
     * Adds a new ChooseCamFragment over the hidden steps and makes it current. Nothing happens
     * when the first fragment the manager lists is already a ChooseCamFragment, which keeps
     * onResume from adding another once one is listed first.
     */
    public void showChooseCamStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof ChooseCamFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            chooseCamFragment = new ChooseCamFragment();
            BaseFragment.pendingAnimation = flowType;
            // Steps are hidden, not removed, so backStepTask can later find and show them by tag.
            for( Fragment f : fm.getFragments() )
                ft.hide( f );
            ft.add( R.id.content, chooseCamFragment, "setup_choose_cam" );
            currentFragmentTag = "setup_choose_cam";
            // commitAllowingStateLoss lets the change go through even after the activity state has
            // been saved, at the cost that it may be lost if the activity is restored.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Same add-and-hide pattern, for the step onCreate shows when no location provider is on.
     */
    public void showLocationStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof LocationSetupFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            locationFragment = new LocationSetupFragment();
            BaseFragment.pendingAnimation = flowType;
            for( Fragment f : fm.getFragments() )
                ft.hide( f );
            ft.add( R.id.content, locationFragment, "setup_location" );
            currentFragmentTag = "setup_location";
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Same pattern; this is the first step when a model is known, location is on and resetMode is
     * false.
     */
    public void showNameStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof NameSetupFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            nameFragment = new NameSetupFragment();
            BaseFragment.pendingAnimation = flowType;
            for( Fragment f : fm.getFragments() )
                ft.hide( f );
            ft.add( R.id.content, nameFragment, "setup_name" );
            currentFragmentTag = "setup_name";
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Same pattern; per backStepTask, Back from power leads to wifi and Back from qr_info leads to
     * power outside reset mode.
     */
    public void showPowerStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof PowerSetupFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            powerFragment = new PowerSetupFragment();
            BaseFragment.pendingAnimation = flowType;
            for( Fragment f : fm.getFragments() )
                ft.hide( f );
            ft.add( R.id.content, powerFragment, "setup_power" );
            currentFragmentTag = "setup_power";
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Same pattern for the QR step, which Back from status returns to.
     */
    public void showQrStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof SetupQrFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            qrFragment = new SetupQrFragment();
            BaseFragment.pendingAnimation = flowType;
            for( Fragment f : fm.getFragments() )
                ft.hide( f );
            ft.add( R.id.content, qrFragment, "setup_qr" );
            currentFragmentTag = "setup_qr";
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Same pattern; Back from qr and from status both lead back toward this step.
     */
    public void showQrInfoStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof SetupQrInfoFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            qrInfoFragment = new SetupQrInfoFragment();
            BaseFragment.pendingAnimation = flowType;
            for( Fragment f : fm.getFragments() )
                ft.hide( f );
            ft.add( R.id.content, qrInfoFragment, "setup_qr_info" );
            currentFragmentTag = "setup_qr_info";
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Same pattern; in reset mode this step sits between wifi and qr_info when walking back.
     */
    public void showResetStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof SetupResetFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            resetFragment = new SetupResetFragment();
            BaseFragment.pendingAnimation = flowType;
            for( Fragment f : fm.getFragments() )
                ft.hide( f );
            ft.add( R.id.content, resetFragment, "setup_reset" );
            currentFragmentTag = "setup_reset";
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Same pattern; Back from status shows the QR step again.
     */
    public void showStatusStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof SetupStatusFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            statusFragment = new SetupStatusFragment();
            BaseFragment.pendingAnimation = flowType;
            for( Fragment f : fm.getFragments() )
                ft.hide( f );
            ft.add( R.id.content, statusFragment, "setup_status" );
            currentFragmentTag = "setup_status";
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Unlike the other steps, this passes networkName into the fragment's cameraName before adding
     * it; onCreate passes an empty string in reset mode.
     */
    public void showWifiStep( final int flowType,
                              final String networkName )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof WifiSetupFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            wifiFragment = new WifiSetupFragment();
            wifiFragment.cameraName = networkName;
            BaseFragment.pendingAnimation = flowType;
            for( Fragment f : fm.getFragments() )
                ft.hide( f );
            ft.add( R.id.content, wifiFragment, "setup_wifi" );
            currentFragmentTag = "setup_wifi";
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The returned task only stores backStepTask in backPressRunnable. It does not run it.
     */
    @Override
    public Runnable createRefreshRunnable()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                backPressRunnable = backStepTask;
            }
        };
    }

    // Goes back one setup step, or closes the activity when there is no previous step.
    public Runnable backStepTask = new Runnable()
    {
        @Override
        public void run()
        {
            FragmentManager fm = getSupportFragmentManager();

            // These steps have nothing before them: location, choose-cam, and wifi in reset mode,
            // where the flow starts at wifi. A null step also closes the activity, as does name
            // when no choose-cam step was shown.
            if( currentFragmentTag == null
                || currentFragmentTag.equals( "setup_location" )
                || currentFragmentTag.equals( "setup_choose_cam" )
                || ( currentFragmentTag.equals( "setup_name" ) && ! resetMode
                     && fm.findFragmentByTag( "setup_choose_cam" ) == null )
                || ( currentFragmentTag.equals( "setup_wifi" ) && resetMode ) )
            {
                finish();
                return;
            }

            // Each branch below hides all fragments, shows the previous step found by its tag,
            // sets pendingAnimation to 4 and updates currentFragmentTag. The previous step must
            // still be held by the manager, as it is when it was added earlier by its show method.
            FragmentTransaction ft = fm.beginTransaction();
            BaseFragment        fragment;
            // Outside reset mode, Back goes from status to qr, qr_info, power, wifi, name and then
            // choose-cam; for example, Back from power shows wifi and Back from wifi shows name.
            if( currentFragmentTag.equals( "setup_name" ) && ! resetMode )
            {
                fragment = (BaseFragment) fm.findFragmentByTag( "setup_choose_cam" );
                BaseFragment.pendingAnimation = 4;
                for( Fragment f : fm.getFragments() )
                    ft.hide( f );
                ft.show( fragment );
                currentFragmentTag = "setup_choose_cam";
            }
            else if( currentFragmentTag.equals( "setup_wifi" ) && ! resetMode )
            {
                fragment = (BaseFragment) fm.findFragmentByTag( "setup_name" );
                BaseFragment.pendingAnimation = 4;
                for( Fragment f : fm.getFragments() )
                    ft.hide( f );
                ft.show( fragment );
                currentFragmentTag = "setup_name";
            }
            else if( currentFragmentTag.equals( "setup_reset" ) )
            {
                // Back from reset shows wifi whatever the mode.
                fragment = (BaseFragment) fm.findFragmentByTag( "setup_wifi" );
                BaseFragment.pendingAnimation = 4;
                for( Fragment f : fm.getFragments() )
                    ft.hide( f );
                ft.show( fragment );
                currentFragmentTag = "setup_wifi";
            }
            else if( currentFragmentTag.equals( "setup_power" ) )
            {
                fragment = (BaseFragment) fm.findFragmentByTag( "setup_wifi" );
                BaseFragment.pendingAnimation = 4;
                for( Fragment f : fm.getFragments() )
                    ft.hide( f );
                ft.show( fragment );
                currentFragmentTag = "setup_wifi";
            }
            else if( currentFragmentTag.equals( "setup_qr_info" ) )
            {
                // The step before qr_info depends on the mode: with resetMode true Back shows
                // setup_reset, and otherwise it shows setup_power.
                if( resetMode )
                    fragment = (BaseFragment) fm.findFragmentByTag( "setup_reset" );
                else
                    fragment = (BaseFragment) fm.findFragmentByTag( "setup_power" );
                BaseFragment.pendingAnimation = 4;
                for( Fragment f : fm.getFragments() )
                    ft.hide( f );
                ft.show( fragment );
                if( resetMode )
                    currentFragmentTag = "setup_reset";
                else
                    currentFragmentTag = "setup_power";
            }
            else if( currentFragmentTag.equals( "setup_qr" ) )
            {
                fragment = (BaseFragment) fm.findFragmentByTag( "setup_qr_info" );
                for( Fragment f : fm.getFragments() )
                    ft.hide( f );
                BaseFragment.pendingAnimation = 4;
                ft.show( fragment );
                currentFragmentTag = "setup_qr_info";
            }
            else if( currentFragmentTag.equals( "setup_status" ) )
            {
                // The cast needs the setup_qr tag to hold a SetupQrFragment, which showQrStep
                // ensures when it adds one.
                SetupQrFragment qrStep = (SetupQrFragment) fm.findFragmentByTag( "setup_qr" );
                for( Fragment f : fm.getFragments() )
                    ft.hide( f );
                BaseFragment.pendingAnimation = 4;
                ft.show( qrStep );
                // Returning from status to the QR step also calls showQrCode on it.
                qrStep.showQrCode();
                currentFragmentTag = "setup_qr";
            }
            // For a step not matched above, such as name in reset mode, the screen and
            // currentFragmentTag stay as they are.
            ft.commitAllowingStateLoss();
        }
    };

    @Override
    public void onBackPressed()
    {
        // Only the wifi step changes what Back does; a null tag and every other tag go straight to
        // the superclass implementation.
        FragmentManager fm = getSupportFragmentManager();
        if( currentFragmentTag != null &&
            currentFragmentTag.equals( "setup_wifi" ) )
        {
            // The wifi step handles back itself unless it is on its first page in reset mode
            WifiSetupFragment fragment = (WifiSetupFragment) fm.findFragmentByTag( "setup_wifi" );
            // For example, resetMode true with step 1 goes to the superclass, while step 2, or any
            // step outside reset mode, calls handleBack on the fragment.
            if( resetMode && fragment.step == 1 )
                super.onBackPressed();
            else
                fragment.handleBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_setup );
        // This clears any system UI visibility flags set on the window.
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
        toolbar = findViewById( R.id.toolbar );
        // If the loading view cannot be found, the exception is logged and setup continues without
        // it.
        try
        {
            loadingAnimation = toolbar.findViewById( R.id.menu_loading_anim );
        }
        catch( Exception ex )
        {
            InvidyoApplication.logException( ex );
        }
        setSupportActionBar( toolbar );
        Bundle extras = getIntent().getExtras();
        // The stored extra is compared with equals, so only a value equal to the string "reset"
        // turns reset mode on.
        if( extras != null &&
            extras.get( "mode" ) != null &&
            extras.get( "mode" ).equals( "reset" ) )
            resetMode = true;

        if( extras != null &&
            extras.get( "setupModel" ) != null )
        {
            // The extra must be a String that names a CamModel constant exactly, such as INV300;
            // another type throws ClassCastException, and an unknown name makes valueOf throw
            // IllegalArgumentException.
            setupModel = CamModel.valueOf(
                    (String) extras.get( "setupModel" ) );
        }

        // Picks the first step: no model gives choose-cam, location off gives location, otherwise
        // wifi with an empty network name in reset mode or name outside it. For example, model
        // INV310 with location on and mode reset shows the wifi step.
        if( setupModel == null )
            showChooseCamStep( 3 );
        else
        {
            if( ! isLocationEnabled() )
                showLocationStep( 3 );
            else
            {
                if( resetMode )
                    showWifiStep( 3, "" );
                else
                    showNameStep( 3 );
            }
        }

        setupMenuListeners();
        camTitleText = findViewById( R.id.cam_title_text );
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // scanReceiver is not cleared here, so the next startWifiScan tries to unregister it again
        // and ignores the exception that follows.
        if( scanReceiver != null )
        {
            try
            {
                unregisterReceiver( scanReceiver );
            }
            catch( Exception ex )
            {
                InvidyoApplication.logException( ex );
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Shows choose-cam again while no model is set; the guard in showChooseCamStep skips it
        // when the first listed fragment is already a ChooseCamFragment.
        if( setupModel == null )
        {
            showChooseCamStep( 3 );
        }
    }

    // Passes finished wifi scans on to the wifi step
    class WifiScanReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context,
                               Intent intent )
        {
            // A LoadException from the list reload is swallowed, so that broadcast has no further
            // effect.
            try
            {
                // The field is read once, so the null check and the call use the same reference;
                // it stays null until showWifiStep has run.
                WifiSetupFragment w = wifiFragment;
                if( w != null )
                    w.loadWifiList( false );

            }
            catch( LoadException ignore )
            {
            }
        }
    }
}
