/*
 * Applies the saved night-mode preference, asks Google Play services to update the security
 * provider, shows the splash layout and then hands over to StartupV2Activity.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public class SplashV2Activity extends AppCompatActivity {

    @Override
    public final void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( InvidyoApplication.instance );
        // The mode is set before setContentView so the layout inflates with it; with no stored
        // value night mode stays off.
        AppCompatDelegate.setDefaultNightMode( sp.getInt( "darkModePreference", AppCompatDelegate.MODE_NIGHT_NO ) );

        try {
            // A failure to install the provider is ignored, so startup continues with the existing
            // provider.
            ProviderInstaller.installIfNeeded( InvidyoApplication.instance );
        } catch ( GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e ) {
            //IGNORE
        }

        setContentView( R.layout.activity_splash_v2 );
    }

    @Override
    public final void onResume( ) {
        super.onResume( );
        // Runs on every resume, not just the first, so returning to this screen launches
        // StartupV2Activity again.
        startActivity( new Intent( SplashV2Activity.this, StartupV2Activity.class ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION ) );
    }

}
