/*
 * A login screen fragment. It inflates the layout and wires the Google, Facebook,
 * username/password, signup and reset-password controls. The login button stays enabled only while
 * both text fields hold text. Every time the view is created, the fragment empties the session tag
 * and user caches and zeroes five CameraRepository counters. A global-layout listener detects the
 * soft keyboard and shrinks or restores the top image. That listener is added in onCreateView and
 * removed in onDestroyView.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.atomic.AtomicLong;

import animation.AnimatorBuilder;
import app.api.LoadException;
import app.cache.SessionCache;
import app.http.CameraRepository;
import app.auth.SignupFragmentTask;
import app.task.LoginTask;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;

public class LoginFragment extends BaseFragment {
    public Button forgotPasswordButton;
    public ImageButton googleLoginButton;
    public ImageView topImage;
    /**
     * Holds the last detected keyboard state, so the image animates only when that state changes.
     */
    public boolean keyboardShown = false;
    public Button loginButton;
    public EditText passwordInput;
    public TextInputLayout passwordLayout;
    public ImageButton facebookLoginButton;
    public TextView signupButton;
    public EditText usernameInput;
    /**
     * Kept so that onDestroyView can unregister the same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Enables the button only when both fields are non-empty. For example, "ann" and "" gives
     * disabled, and "ann" and "x" gives enabled. Both text watchers call this on every edit. Until
     * the first edit, the button keeps the state declared in the layout.
     */
    public static void updateLoginButtonState(LoginFragment loginFragment) {
        if (loginFragment.usernameInput.getText().length() <= 0 || loginFragment.passwordInput.getText().length() <= 0) {
            loginFragment.loginButton.setEnabled(false);
        } else {
            loginFragment.loginButton.setEnabled(true);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets the orientation on the whole host activity, not only on this fragment.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_login_v2, container, false);
        this.loginButton = (Button) this.rootView.findViewById(R.id.girisButton);
        this.googleLoginButton = (ImageButton) this.rootView.findViewById(R.id.googleLoginButton);
        this.facebookLoginButton = (ImageButton) this.rootView.findViewById(R.id.facebookLoginButton);

        this.signupButton = (TextView) this.rootView.findViewById(R.id.signupFreeButton);
        this.forgotPasswordButton = (Button) this.rootView.findViewById(R.id.forgotPassword);
        this.passwordLayout = (TextInputLayout) this.rootView.findViewById(R.id.textPassword_layout);
        this.topImage = (ImageView) this.rootView.findViewById(R.id.top_image);
        this.googleLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All three login paths clear pendingLogin before they start.
                InvidyoApplication.pendingLogin = null;
                ((StartupV2Activity) LoginFragment.this.getActivity()).startGoogleSignIn();
            }
        });
        this.facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InvidyoApplication.pendingLogin = null;
                ((StartupV2Activity) LoginFragment.this.getActivity()).startFacebookLogin();
            }
        });
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText txtUsername = (EditText) LoginFragment.this.rootView.findViewById(R.id.textUsername);
                EditText txtPassword = (EditText) LoginFragment.this.rootView.findViewById(R.id.textPassword);
                // The credentials are read from fresh id lookups of the same two fields and stored
                // on the application before the task runs.
                InvidyoApplication.setUsername(txtUsername.getText().toString());
                InvidyoApplication.setPassword(txtPassword.getText().toString());
                // The host must be a StartupV2Activity for this cast to succeed.
                BaseActivity activity = (StartupV2Activity) LoginFragment.this.getActivity();
                InvidyoApplication.pendingLogin = null;
                BaseActivity baseActivity = (BaseActivity) LoginFragment.this.getActivity();
                LottieAnimationView loadingAnimation = baseActivity.loadingAnimation;
                TextInputLayout layout = LoginFragment.this.passwordLayout;
                // The password layout is handed to the task together with the activity.
                LoginTask loginTask = new LoginTask(baseActivity, layout);
                activity.addTask(loginTask);
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                // Clearing the password fires the password watcher. That disables the login button
                // until a password is typed again and clears both error messages.
                txtPassword.setText("");
            }
        });
        this.signupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseFragment fragment = LoginFragment.this;
                // If getHostActivity throws a LoadException, the tap does nothing.
                try {
                    StartupV2Activity activity = (StartupV2Activity) fragment.getHostActivity();
                    activity.runOnUiThread(new SignupFragmentTask(activity));
                } catch (LoadException e) {
                }
            }
        });
        this.forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The fragment may already be detached when the click arrives, so nothing is
                // launched without an activity.
                if (LoginFragment.this.getActivity() != null) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://camera-service.example/vms/responsive/resetPassword.htm"));
                    LoginFragment.this.getActivity().startActivity(intent);
                }
            }
        });
        this.passwordInput = (EditText) this.rootView.findViewById(R.id.textPassword);
        this.passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is IME_ACTION_DONE. Done submits only when the button is enabled; otherwise
                // false lets the default editor handling proceed.
                if (6 != actionId || !LoginFragment.this.loginButton.isEnabled()) {
                    return false;
                }
                LoginFragment.this.loginButton.performClick();
                return true;
            }
        });
        this.usernameInput = (EditText) this.rootView.findViewById(R.id.textUsername);
        // Copying the username typeface makes the password field use the same font.
        this.passwordInput.setTypeface(this.usernameInput.getTypeface());
        this.passwordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to either field clears the error messages on both layouts.
                LoginFragment.updateLoginButtonState(LoginFragment.this);
                ((TextInputLayout) LoginFragment.this.rootView.findViewById(R.id.textPassword_layout)).setError(null);
                ((TextInputLayout) LoginFragment.this.rootView.findViewById(R.id.textUsername_layout)).setError(null);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.usernameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LoginFragment.updateLoginButtonState(LoginFragment.this);
                ((TextInputLayout) LoginFragment.this.rootView.findViewById(R.id.textUsername_layout)).setError(null);
                ((TextInputLayout) LoginFragment.this.rootView.findViewById(R.id.textPassword_layout)).setError(null);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // ensureInitialized is called before store is touched, in both the tag cache and the user
        // cache.
        SessionCache tagCache = SessionCache.getInstance();
        tagCache.ensureInitialized();
        tagCache.store.tags.clear();
        SessionCache userCache = SessionCache.getInstance();
        userCache.ensureInitialized();
        userCache.store.users.clear();
        // Each static counter is set to 0 only if its field is non-null; a null one is skipped.
        AtomicLong sessionCounter = CameraRepository.sessionCounter;
        if (sessionCounter != null) {
            sessionCounter.set(0L);
        }
        AtomicLong cameraCacheTime = CameraRepository.cameraCacheTime;
        if (cameraCacheTime != null) {
            cameraCacheTime.set(0L);
        }
        AtomicLong requestCounter = CameraRepository.requestCounter;
        if (requestCounter != null) {
            requestCounter.set(0L);
        }
        AtomicLong retryCounter = CameraRepository.retryCounter;
        if (retryCounter != null) {
            retryCounter.set(0L);
        }
        AtomicLong videoListCacheTime = CameraRepository.videoListCacheTime;
        if (videoListCacheTime != null) {
            videoListCacheTime.set(0L);
        }
        this.keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                LoginFragment.this.rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = LoginFragment.this.rootView.getRootView().getHeight();
                // For example, a screen 2000 high with a visible bottom of 1200 gives a difference
                // of 800, which is above 300, so the keyboard counts as shown. A visible bottom of
                // 1900 gives 100, which counts as hidden.
                int heightDiff = screenHeight - r.bottom;
                // the keyboard counts as shown once it covers more than 15% of the screen
                if (((double) heightDiff) > ((double) screenHeight) * 0.15d) {
                    // The flag flips before the animation starts, so a failed animation is not
                    // retried on the next layout pass.
                    if (!LoginFragment.this.keyboardShown) {
                        LoginFragment.this.keyboardShown = true;
                        try {
                            AnimatorBuilder animator = new AnimatorBuilder(LoginFragment.this.topImage);
                            animator.withLayer = true;
                            // Over 300 ms, the image shrinks to the setup_mini_top_img_width
                            // dimension.
                            animator.setWidth(LoginFragment.this.getResources().getDimensionPixelSize(R.dimen.setup_mini_top_img_width));
                            animator.setDuration(300L);
                            animator.interpolator = new DecelerateInterpolator();
                            animator.build().start();
                        } catch (Exception e) {
                        }
                    }
                } else if (LoginFragment.this.keyboardShown) {
                    LoginFragment.this.keyboardShown = false;
                    try {
                        AnimatorBuilder animator = new AnimatorBuilder(LoginFragment.this.topImage);
                        animator.withLayer = true;
                        // The image returns to the parent's content width. For example, a parent
                        // 1080 wide with 48 padding on each side gives 984.
                        animator.setWidth(((View) LoginFragment.this.topImage.getParent()).getMeasuredWidth() - (((View) LoginFragment.this.topImage.getParent()).getPaddingLeft() + ((View) LoginFragment.this.topImage.getParent()).getPaddingRight()));
                        animator.setDuration(300L);
                        animator.interpolator = new DecelerateInterpolator();
                        animator.build().start();
                    } catch (Exception e2) {
                    }
                }
            }
        };
        // The listener is registered through rootView's observer while the view is being created.
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this.keyboardLayoutListener);
        return this.rootView;
    }

    public void onDestroyView() {
        // The view is already out of the window here, so the listener is removed from the
        // window's observer, where it was merged on attach.
        if (getActivity() != null && this.keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.keyboardLayoutListener);
        }
        // Nulling the field makes a second call skip the removal.
        this.keyboardLayoutListener = null;
        super.onDestroyView();
    }

    /**
     * Only delegates to the superclass.
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
