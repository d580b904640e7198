package tr.com.obbetec.invidyo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.fragment.StepFragment;
import tr.com.obbetec.invidyo.activity.fragment.setup.ChooseCamFragment;
import tr.com.obbetec.invidyo.activity.fragment.setup.LocationFragment;
import tr.com.obbetec.invidyo.activity.fragment.setup.NameFragment;
import tr.com.obbetec.invidyo.activity.fragment.setup.PowerFragment;
import tr.com.obbetec.invidyo.activity.fragment.setup.QrFragment;
import tr.com.obbetec.invidyo.activity.fragment.setup.QrInfoFragment;
import tr.com.obbetec.invidyo.activity.fragment.setup.ResetFragment;
import tr.com.obbetec.invidyo.activity.fragment.setup.StatusFragment;
import tr.com.obbetec.invidyo.activity.fragment.setup.WifiFragment;
import tr.com.obbetec.invidyo.utils.AppException;
import tr.com.obbetec.invidyo.utils.Logger;

/**
 * Hosts the camera setup flow as fragments in R.id.content. currentStep holds the tag of the step
 * last shown, and backStepTask and onBackPressed decide what Back does from it.
 */
public class SetupActivity
        extends BaseActivity
        implements StepFragment.StepListener
{
    TextView                camTitleText;
    LocationFragment        locationFragment;
    PowerFragment           powerFragment;
    QrFragment              qrFragment;
    QrInfoFragment          qrInfoFragment;
    ResetFragment           resetFragment;
    StatusFragment          statusFragment;
    WifiFragment            wifiFragment;
    ChooseCamFragment       chooseCamFragment;
    NameFragment            nameFragment;
    private WifiScanReceiver scanReceiver;
    public  boolean          resetMode;
    public  boolean          setupFlag;
    public  String           pendingName      = null;
    public  String           pendingSetupName = null;
    public  String           pendingType      = null;
    public  CamModel         setupModel;

    /**
     * Constants are looked up by name from the "setupModel" extra with valueOf, so renaming one
     * breaks any caller that passes the old name.
     */
    public enum CamModel
    {
        InvidyoCam,
        INV300,
        INV310,
    }


    /**
     * Each provider is queried in its own try so an exception from one counts as disabled without
     * hiding the other. Returns true if either GPS or network location is on.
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
     * not missed. Each call replaces scanReceiver, and onPause only unregisters the latest one.
     */
    public void startWifiScan()
    {
        scanReceiver = new WifiScanReceiver();
        registerReceiver( scanReceiver, new IntentFilter( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION ) );
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService( Context.WIFI_SERVICE );
        if( ! wifiManager.isWifiEnabled() )
            wifiManager.setWifiEnabled( true );
        wifiManager.startScan();
    }


    /**
     * camTitleText is only looked up at the end of onCreate, after the first step is shown, so
     * calls before that are dropped.
     */
    public void setCamTitle( String title )
    {
        if( null == camTitleText )
            return;
        camTitleText.setText( title );
    }

    /**
     * The guard looks only at the first fragment the manager lists, so a repeated call, such as
     * the one from onResume, does not rebuild the step while it is first. The tag must match the
     * one backStepTask looks up.
     */
    public void showChooseCamStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof ChooseCamFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            chooseCamFragment = ChooseCamFragment.newInstance();
            chooseCamFragment.setFlowType( flowType );
            for( Fragment f : fm.getFragments() )
                ft.m( f );
            ft.b( R.id.content, chooseCamFragment, "setup_choose_cam" );
            // Set before the transaction runs. Back navigation reads this string, so it must equal
            // the tag above.
            currentStep = "setup_choose_cam";
            ft.h();
        }
    }

    /**
     * Shown first when a model is known but location services are off.
     */
    public void showLocationStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof LocationFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            locationFragment = LocationFragment.newInstance();
            locationFragment.setFlowType( flowType );
            for( Fragment f : fm.getFragments() )
                ft.m( f );
            ft.b( R.id.content, locationFragment, "setup_location" );
            currentStep = "setup_location";
            ft.h();
        }
    }

    public void showNameStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof NameFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            nameFragment = NameFragment.newInstance();
            nameFragment.setFlowType( flowType );
            for( Fragment f : fm.getFragments() )
                ft.m( f );
            ft.b( R.id.content, nameFragment, "setup_name" );
            currentStep = "setup_name";
            ft.h();
        }
    }

    public void showPowerStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof PowerFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            powerFragment = PowerFragment.newInstance();
            powerFragment.setFlowType( flowType );
            for( Fragment f : fm.getFragments() )
                ft.m( f );
            ft.b( R.id.content, powerFragment, "setup_power" );
            currentStep = "setup_power";
            ft.h();
        }
    }

    public void showQrStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof QrFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            qrFragment = QrFragment.newInstance();
            qrFragment.setFlowType( flowType );
            for( Fragment f : fm.getFragments() )
                ft.m( f );
            ft.b( R.id.content, qrFragment, "setup_qr" );
            currentStep = "setup_qr";
            ft.h();
        }
    }

    public void showQrInfoStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof QrInfoFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            qrInfoFragment = QrInfoFragment.newInstance();
            qrInfoFragment.setFlowType( flowType );
            for( Fragment f : fm.getFragments() )
                ft.m( f );
            ft.b( R.id.content, qrInfoFragment, "setup_qr_info" );
            currentStep = "setup_qr_info";
            ft.h();
        }
    }

    public void showResetStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof ResetFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            resetFragment = ResetFragment.newInstance();
            resetFragment.setFlowType( flowType );
            for( Fragment f : fm.getFragments() )
                ft.m( f );
            ft.b( R.id.content, resetFragment, "setup_reset" );
            currentStep = "setup_reset";
            ft.h();
        }
    }

    public void showStatusStep( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof StatusFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            statusFragment = StatusFragment.newInstance();
            statusFragment.setFlowType( flowType );
            for( Fragment f : fm.getFragments() )
                ft.m( f );
            ft.b( R.id.content, statusFragment, "setup_status" );
            currentStep = "setup_status";
            ft.h();
        }
    }

    /**
     * onCreate passes an empty networkName when starting in reset mode.
     */
    public void showWifiStep( final int flowType,
                              final String networkName )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof WifiFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            wifiFragment = WifiFragment.newInstance( networkName );
            wifiFragment.setFlowType( flowType );
            for( Fragment f : fm.getFragments() )
                ft.m( f );
            ft.b( R.id.content, wifiFragment, "setup_wifi" );
            currentStep = "setup_wifi";
            ft.h();
        }
    }

    /**
     * The returned task only stores backStepTask in pendingTask. It does not run it.
     */
    @Override
    protected Runnable getPendingTask()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                pendingTask = backStepTask;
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
            // where the flow starts at wifi. A null step also closes the activity.
            if( currentStep == null
                || currentStep.equals( "setup_location" )
                || currentStep.equals( "setup_choose_cam" )
                || ( currentStep.equals( "setup_wifi" ) && resetMode ) )
            {
                finish();
                return;
            }

            FragmentTransaction ft = fm.beginTransaction();
            StepFragment        fragment;
            // Back map: name to choose-cam, wifi to name, reset or power to wifi, qr_info to reset
            // or power depending on the mode, qr to qr_info, status to qr. The earlier step must
            // still be in the manager under its tag. Steps shown again get flowType 4, while
            // onCreate uses 3.
            if( currentStep.equals( "setup_name" ) && ! resetMode )
            {
                fragment = (StepFragment) fm.findFragmentByTag( "setup_choose_cam" );
                fragment.setFlowType( 4 );
                for( Fragment f : fm.getFragments() )
                    ft.m( f );
                ft.t( fragment );
                currentStep = "setup_choose_cam";
            }
            else if( currentStep.equals( "setup_wifi" ) && ! resetMode )
            {
                fragment = (StepFragment) fm.findFragmentByTag( "setup_name" );
                fragment.setFlowType( 4 );
                for( Fragment f : fm.getFragments() )
                    ft.m( f );
                ft.t( fragment );
                currentStep = "setup_name";
            }
            else if( currentStep.equals( "setup_reset" ) )
            {
                fragment = (StepFragment) fm.findFragmentByTag( "setup_wifi" );
                fragment.setFlowType( 4 );
                for( Fragment f : fm.getFragments() )
                    ft.m( f );
                ft.t( fragment );
                currentStep = "setup_wifi";
            }
            else if( currentStep.equals( "setup_power" ) )
            {
                fragment = (StepFragment) fm.findFragmentByTag( "setup_wifi" );
                fragment.setFlowType( 4 );
                for( Fragment f : fm.getFragments() )
                    ft.m( f );
                ft.t( fragment );
                currentStep = "setup_wifi";
            }
            else if( currentStep.equals( "setup_qr_info" ) )
            {
                if( resetMode )
                    fragment = (StepFragment) fm.findFragmentByTag( "setup_reset" );
                else
                    fragment = (StepFragment) fm.findFragmentByTag( "setup_power" );
                fragment.setFlowType( 4 );
                for( Fragment f : fm.getFragments() )
                    ft.m( f );
                ft.t( fragment );
                if( resetMode )
                    currentStep = "setup_reset";
                else
                    currentStep = "setup_power";
            }
            else if( currentStep.equals( "setup_qr" ) )
            {
                fragment = (StepFragment) fm.findFragmentByTag( "setup_qr_info" );
                for( Fragment f : fm.getFragments() )
                    ft.m( f );
                fragment.setFlowType( 4 );
                ft.t( fragment );
                currentStep = "setup_qr_info";
            }
            else if( currentStep.equals( "setup_status" ) )
            {
                QrFragment qrStep = (QrFragment) fm.findFragmentByTag( "setup_qr" );
                for( Fragment f : fm.getFragments() )
                    ft.m( f );
                qrStep.setFlowType( 4 );
                ft.t( qrStep );
                // Returning from status to the QR step also calls reactivate on it.
                qrStep.reactivate();
                currentStep = "setup_qr";
            }
            // For a step not matched above, such as name in reset mode, the screen and currentStep
            // stay as they are.
            ft.h();
        }
    };

    /**
     * Only the wifi step intercepts Back. Every other step goes through the base class.
     */
    @Override
    public void onBackPressed()
    {
        FragmentManager fm = getSupportFragmentManager();
        if( currentStep != null &&
            currentStep.equals( "setup_wifi" ) )
        {
            // The wifi step handles back itself unless it is on its first page in reset mode
            WifiFragment fragment = (WifiFragment) fm.findFragmentByTag( "setup_wifi" );
            if( resetMode && fragment.currentPage == 1 )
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
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_setup );
        // A value of 0 clears any system UI visibility flags set on the window.
        getWindow().getDecorView().setSystemUiVisibility( 0 );
        toolbarView = findViewById( R.id.toolbar );
        try
        {
            loadingAnimationView = toolbarView.findViewById( R.id.menu_loading_anim );
        }
        catch( Exception ex )
        {
            Logger.d( ex );
        }
        setSupportActionBar( toolbarView );
        Bundle extras = getIntent().getExtras();
        // Only the exact value "reset" turns on reset mode. Any other value, or no extra, leaves
        // it false.
        if( extras != null &&
            extras.get( "mode" ) != null &&
            extras.get( "mode" ).equals( "reset" ) )
            resetMode = true;

        if( extras != null &&
            extras.get( "setupModel" ) != null )
        {
            // The extra must be a String naming a CamModel constant. Otherwise the cast or valueOf
            // throws and creation fails.
            setupModel = CamModel.valueOf(
                    (String) extras.get( "setupModel" ) );
        }

        // First step: choose-cam without a model, location when it is off, wifi in reset mode, and
        // name otherwise. All start with flowType 3.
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

        initCommonViews();
        // Looked up after the first step is shown. See setCamTitle.
        camTitleText = findViewById( R.id.cam_title_text );
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The receiver is not cleared after unregistering, so a second pause without a new scan
        // makes unregisterReceiver throw IllegalArgumentException. The catch only logs that.
        if( scanReceiver != null )
        {
            try
            {
                unregisterReceiver( scanReceiver );
            }
            catch( Exception ex )
            {
                Logger.d( ex );
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // While no model is chosen, choose-cam is shown again on every resume. The guard in
        // showChooseCamStep keeps it from being rebuilt while it is first.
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
            try
            {
                // Read once so the null check and the call use the same reference.
                WifiFragment w = wifiFragment;
                if( w != null )
                    w.updateNetworks( false );

            }
            catch( AppException ignore )
            {
            }
        }
    }
}
