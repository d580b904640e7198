/*
 * Brings the security provider up to date through Google Play services at launch, logging any
 * failure, then sets the splash layout and starts StartupActivity.
 */
package tr.com.obbetec.invidyo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public class SplashActivity
        extends AppCompatActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        try
        {
            // installIfNeeded runs synchronously; both failure types are only logged, so startup
            // goes on with the provider already present.
            ProviderInstaller.installIfNeeded( InvidyoApplication.instance );
        }
        catch( GooglePlayServicesRepairableException ex )
        {
            InvidyoApplication.logException( ex );
        }
        catch( GooglePlayServicesNotAvailableException ex )
        {
            InvidyoApplication.logException( ex );
        }
        setContentView( R.layout.activity_splash );
        // StartupActivity is started right after the layout is set, with no delay.
        Intent intent = new Intent( this, StartupActivity.class );
        startActivity( intent );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
