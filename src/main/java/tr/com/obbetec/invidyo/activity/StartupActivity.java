/*
 * Runs the startup screens, where an intro, a login form and a signup form each replace whatever
 * fragment is in R.id.content. showLogin goes through showLoginOrSkipIntro, which reads the
 * invidyoSkipIntro preference and shows the intro in place of the login form unless the flag is
 * set or the form is forced. Each show method stores its flowType in the shared static
 * BaseFragment.pendingAnimation before committing. onCreate locks the screen to portrait and fades
 * the logo image in.
 */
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

import animation.AnimatorBuilder;

import app.ui.BaseFragment;
import app.ui.LoginFragment;
import app.ui.SignupFragment;
import app.ui.WelcomeFragment;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

/**
 * Hosts the intro, login and signup fragments. currentFragmentTag is set to the tag of the
 * fragment last placed.
 */
public class StartupActivity
        extends BaseActivity
        implements BaseFragment.FragmentListener
{
    ImageView logoImage;

    LoginFragment         loginFragment;
    SignupFragment        signupFragment;
    WelcomeFragment       initialSignupFragment;

    /**
     * Uses replace, so the previous fragment leaves the manager. Nothing happens when the first
     * listed fragment is already a WelcomeFragment, so a repeated call does not rebuild it.
     */
    public void showInitialSignup( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();

        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof WelcomeFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            initialSignupFragment = new WelcomeFragment();
            BaseFragment.pendingAnimation = flowType;

            ft.replace( R.id.content, initialSignupFragment, "initial_signup" );
            currentFragmentTag = "initial_signup";
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Never forces the form, so the intro is shown unless the skip flag is set.
     */
    public void showLogin( final int flowType )
    {
        showLoginOrSkipIntro( flowType, false );
    }

    /**
     * Example: forceForm false with the flag false shows the intro, while forceForm true or the
     * flag true shows a new LoginFragment unless one is already listed first.
     */
    public void showLoginOrSkipIntro( final int flowType,
                                      boolean forceForm )
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( InvidyoApplication.instance );
        boolean           skipIntro   = false;
        try
        {
            // getBoolean throws when the key holds another type; the fallback reads it as a
            // string, and Boolean.valueOf gives true only for "true" in any letter case.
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
            if( fm.getFragments().size() == 0 ||
                ! ( fm.getFragments().get( 0 ) instanceof LoginFragment ) )
            {
                FragmentTransaction ft = fm.beginTransaction();
                loginFragment = new LoginFragment();
                BaseFragment.pendingAnimation = flowType;

                ft.replace( R.id.content, loginFragment, "login" );
                currentFragmentTag = "login";
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Same replace-and-guard pattern as showInitialSignup, for the signup form.
     */
    public void showSignup( final int flowType )
    {
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getFragments().size() == 0 ||
            ! ( fm.getFragments().get( 0 ) instanceof SignupFragment ) )
        {
            FragmentTransaction ft = fm.beginTransaction();
            signupFragment = new SignupFragment();
            BaseFragment.pendingAnimation = flowType;

            ft.replace( R.id.content, signupFragment, "signup" );
            currentFragmentTag = "signup";
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult( int requestCode,
                                     int resultCode,
                                     Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_startup );
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE );


        logoImage = findViewById( R.id.login_blurred_image );
        // Fades logoImage to full alpha over 1000 ms on a decelerating curve; the ObjectAnimator
        // from the builder is played on its own in an AnimatorSet.
        AnimatorBuilder anim = new AnimatorBuilder( logoImage );
        anim.withLayer = true;
        anim.animate( View.ALPHA, 1.0f );
        anim.setDuration( 1000L );
        anim.interpolator = new DecelerateInterpolator();
        ObjectAnimator o = anim.build();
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
