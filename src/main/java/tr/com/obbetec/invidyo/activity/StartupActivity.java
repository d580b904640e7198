package tr.com.obbetec.invidyo.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.fragment.InitialSignupFragment;
import tr.com.obbetec.invidyo.activity.fragment.LoginFragment;
import tr.com.obbetec.invidyo.activity.fragment.SignupFragment;
import tr.com.obbetec.invidyo.activity.fragment.StepFragment;

/**
 * Hosts the intro, login and signup fragments. currentStep is set to the tag of the fragment last
 * placed.
 */
public class StartupActivity
        extends BaseActivity
        implements StepFragment.StepListener
{
    ImageView logoImage;

    LoginFragment         loginFragment;
    SignupFragment        signupFragment;
    InitialSignupFragment initialSignupFragment;

    public void showInitialSignup( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();

        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof InitialSignupFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            initialSignupFragment = InitialSignupFragment.newInstance();
            initialSignupFragment.setFlowType( flowType );

            ft.p( R.id.content, initialSignupFragment, "initial_signup" );
            currentStep = "initial_signup";
            ft.h();
        }
    }

    /**
     * Never forces the form, so the intro is shown instead unless the stored skip flag is set.
     */
    public void showLogin( final int flowType )
    {
        showLoginOrSkipIntro( flowType, false );
    }

    /**
     * The intro is shown unless forceForm is true or the stored "invidyoSkipIntro" flag is true.
     * In both of those cases the login form is placed instead.
     */
    public void showLoginOrSkipIntro( final int flowType,
                                      boolean forceForm )
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( InvidyoApplication.instance );
        boolean           skipIntro   = false;
        // getBoolean throws ClassCastException when the key holds a String. The fallback reads it
        // as a string, and Boolean.valueOf gives true only for "true" in any case, with anything
        // else false.
        try
        {
            skipIntro = preferences.getBoolean( "invidyoSkipIntro", false );
        }
        catch( Exception ignore )
        {
            // The flag may have been stored as a string
            skipIntro = Boolean.valueOf( preferences.getString( "invidyoSkipIntro", "false" ) );
        }


        if( ! forceForm && ! skipIntro )
            showInitialSignup( flowType );
        else
        {
            FragmentManager fm = getSupportFragmentManager();
            // As with the other steps, only the first listed fragment is checked before a new
            // LoginFragment is built.
            if( fm.getFragments().size() == 0 ||
                ! ( fm.getFragments().get( 0 ) instanceof LoginFragment ) )
            {
                FragmentTransaction ft = fm.beginTransaction();
                loginFragment = LoginFragment.newInstance();
                loginFragment.setFlowType( flowType );

                ft.p( R.id.content, loginFragment, "login" );
                currentStep = "login";
                ft.h();
            }
        }
    }

    public void showSignup( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof SignupFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            signupFragment = SignupFragment.newInstance();
            signupFragment.setFlowType( flowType );

            ft.p( R.id.content, signupFragment, "signup" );
            currentStep = "signup";
            ft.h();
        }
    }

    @Override
    protected void onActivityResult( int requestCode,
                                     int resultCode,
                                     Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_startup );
        // Portrait is locked before the logo animation starts.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE );


        logoImage = findViewById( R.id.login_blurred_image );
        // The logo animation is built and started once in onCreate. onResume does not restart it.
        f.d.a.g_2 anim = f.d.a.g_2.e( logoImage );
        anim.u();
        anim.d( 1.0f );
        anim.o( 1000L );
        anim.p( new DecelerateInterpolator() );
        ObjectAnimator o = anim.i();
        AnimatorSet    a = new AnimatorSet();
        a.playTogether( o );
        a.start();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
