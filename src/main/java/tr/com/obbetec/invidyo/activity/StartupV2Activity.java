/*
 * Hosts the welcome screen and animates its splash image and logo by changing their vertical bias
 * in the layout. animationProgress holds the bias the splash image was last sent to, so showLogo
 * moves it from there to 0.5 and fadeSplashImage from there to 0, each over 600 ms. The two
 * navigation methods hand off to the login and sign-up fragment tasks.
 */
package tr.com.obbetec.invidyo.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.auth.LoginFragmentTask;
import app.auth.SignInActivity;
import app.auth.SignupFragmentTask;
import app.ui.BaseFragment;
import tr.com.obbetec.invidyo.R;

public class StartupV2Activity extends SignInActivity implements BaseFragment.FragmentListener {
    public static final int INITIAL_STATE = 0;

    /**
     * Starts at 1, the bias the first animation begins from; each animation method updates it as
     * soon as its animation starts, not when it ends.
     */
    public Float animationProgress = INITIAL_STATE + 1f;
    public ImageView   bottomCurve;

    @Override
    public final void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_startup_v2 );

        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE );

        ConstraintLayout container = findViewById( R.id.splash_image );
        bottomCurve = findViewById( R.id.bottom_curve );
    }

    public final void showLogo() {
        bottomCurve.setVisibility( View.VISIBLE );

        // Each frame clones the container's constraints, sets the splash image's bias and applies
        // them again, because a ConstraintSet change only shows once it is applied.
        ValueAnimator anim = ValueAnimator.ofFloat( animationProgress, 0.5f );
        anim.setDuration( 600 );
        anim.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate( ValueAnimator animation) {
                ConstraintLayout container = findViewById( R.id.container );
                ConstraintSet set = new ConstraintSet(  );
                set.clone( container );
                float value = ( float )animation.getAnimatedValue();
                set.getConstraint( R.id.splash_image ).layout.verticalBias = value;
                set.applyTo( container );
            }
        } );
        anim.start();

        // Runs alongside the first animation and moves the logo from bias 0.5 to 0.7 through its
        // layout params rather than through a ConstraintSet.
        ValueAnimator animationLogo = ValueAnimator.ofFloat( 0.5f, 0.7f );
        animationLogo.setDuration( 600 );
        animationLogo.addUpdateListener( new ValueAnimator.AnimatorUpdateListener( ) {
            @Override
            public void onAnimationUpdate( ValueAnimator animation ) {
                ConstraintLayout.LayoutParams llp = ( ConstraintLayout.LayoutParams ) findViewById( R.id.splash_image_logo ).getLayoutParams( );
                llp.verticalBias = ( float ) animation.getAnimatedValue( );
                findViewById( R.id.splash_image_logo ).setLayoutParams( llp );
            }
        } );
        animationLogo.start();
        // Set right after starting, so a fadeSplashImage call made during this animation begins at
        // 0.5 rather than at the frame then on screen.
        animationProgress = 0.5f;

    }

    public final void fadeSplashImage() {

        ConstraintLayout container = findViewById( R.id.container );
        ConstraintSet set = new ConstraintSet(  );
        set.clone( container );

        // Moves the splash image from its last target bias to 0, the top; after showLogo this runs
        // from 0.5 to 0.
        ValueAnimator anim = ValueAnimator.ofFloat( animationProgress, 0f );
        anim.setDuration( 600 );
        anim.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate( ValueAnimator animation) {
                ConstraintLayout container = findViewById( R.id.container );
                ConstraintSet set = new ConstraintSet(  );
                set.clone( container );
                float value = ( float )animation.getAnimatedValue();
                set.getConstraint( R.id.splash_image ).layout.verticalBias = value;
                set.applyTo( container );
            }
        } );
        anim.start();

        animationProgress = 0f;

    }

    /**
     * The welcome screen's existing-user button: shows the login screen.
     */
    public final void goExistingUserLogin() {
        new LoginFragmentTask( this ).run();
    }

    /**
     * The welcome screen's new-user button: shows the sign-up screen.
     */
    public final void goNewUserOnboarding() {
        new SignupFragmentTask( this ).run();
    }

    @Override
    public final void onActivityResult( int i, int i1, Intent intent) {
        super.onActivityResult( i, i1, intent );
    }
}
