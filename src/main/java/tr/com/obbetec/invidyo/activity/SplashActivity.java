package tr.com.obbetec.invidyo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import f.f.a.d.d.g_2;
import f.f.a.d.d.h_2;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.utils.Logger;

public class SplashActivity
        extends AppCompatActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        try
        {
            // A failure here is only logged. The splash layout is still set and StartupActivity is
            // started either way.
            f.f.a.d.g.a.a( InvidyoApplication.instance );
        }
        catch( h_2 ex )
        {
            Logger.d( ex );
        }
        catch( g_2 ex )
        {
            Logger.d( ex );
        }
        setContentView( R.layout.activity_splash );
        // This activity does not finish itself, so it stays below StartupActivity in the back
        // stack.
        Intent intent = new Intent( this, StartupActivity.class );
        startActivity( intent );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
