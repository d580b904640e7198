/*
 * A sign-up screen: it collects an email and two password entries, recolours four password-rule
 * labels as the user types, and enables the sign-up button only once the password passes every
 * rule and all fields are filled. Clicking the button runs the full form checks in
 * SignupClickListener, then starts a BaseAsyncTask whose background step calls signUp. signUp
 * posts the form, parses the reply, stores user ids in InvidyoApplication and logs in with the new
 * credentials. View changes from that thread are posted back with runOnUiThread, and onPostExecute
 * restores the button. A layout listener shrinks or restores the top image as the soft keyboard
 * appears or goes.
 */
package app.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import animation.AnimatorBuilder;
import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.api.LoadException;
import app.auth.EmailConfirmationTask;
import app.auth.LoginFragmentTask;
import app.http.HttpHelper;
import app.http.XmlResponseParser;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.StartupV2Activity;
import util.FlagUtils;

public class SignupFragment extends BaseFragment {
    /**
     * View references are looked up once in onCreateView and then used by the listeners and the
     * static helpers below.
     */
    public EditText usernameField;
    public EditText passwordField;
    public EditText passwordRepeatField;
    public Button signupButton;
    public ImageButton googleLoginButton;
    public ImageButton facebookLoginButton;
    /**
     * Snapshotted from the views on each click, so signUp, which runs off the main thread, reads
     * fixed strings rather than live views.
     */
    public String username;
    public String password;
    public String passwordRepeat;

    public RelativeLayout loginButton;

    public ImageView topImage;
    /**
     * Holds the last detected keyboard state, so the top-image animation starts once per show or
     * hide and not on every layout pass.
     */
    public boolean keyboardVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the host activity to portrait as soon as this fragment is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signup_v2, container, false);

        signupButton = (Button) rootView.findViewById(R.id.signupButton);
        RelativeLayout signupWrapper = (RelativeLayout) rootView.findViewById(R.id.signup_wrapper);

        loginButton = (RelativeLayout) rootView.findViewById(R.id.login_button);

        usernameField = (EditText) rootView.findViewById(R.id.signupUsername);
        passwordField = (EditText) rootView.findViewById(R.id.signupPassword);

        passwordRepeatField = (EditText) rootView.findViewById(R.id.signupPasswordRepeat);
        googleLoginButton = (ImageButton) rootView.findViewById(R.id.googleLoginButton);
        facebookLoginButton = (ImageButton) rootView.findViewById(R.id.facebookLoginButton);

        topImage = (ImageView) rootView.findViewById(R.id.top_image);

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A failed cast or a detached fragment (null activity) throws here and is
                // swallowed, so the click then does nothing.
                try{
                    ((StartupV2Activity)SignupFragment.this.getActivity()).runOnUiThread(new LoginFragmentTask((StartupV2Activity)SignupFragment.this.getActivity()));
                } catch (Exception e) {}
            }
        });

        // Full validation and the network sign-up start from SignupClickListener; the button
        // itself is only enabled by updateSignupButton.
        signupButton.setOnClickListener(new SignupClickListener());

        passwordRepeatField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key acts as a sign-up click only while the button is enabled; returning
                // true consumes the action, while false lets the default handling run.
                if(EditorInfo.IME_ACTION_DONE == actionId && signupButton.isEnabled()){
                    signupButton.performClick();
                    return true;
                }
                return false;
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String passwordText = s.toString();

                // updatePasswordStrength recolours the rule labels and returns true only when all
                // four rules hold; the rule panel is hidden then and shown again as soon as one
                // rule fails.
                if(updatePasswordStrength(SignupFragment.this, passwordText)) {
                    rootView.findViewById(R.id.passwordProgressBar_wrapper).setVisibility(View.INVISIBLE);
                } else {
                    rootView.findViewById(R.id.passwordProgressBar_wrapper).setVisibility(View.VISIBLE);
                }

                updateSignupButton(SignupFragment.this);
                TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(R.id.signupPassword_layout);
                // Editing a field clears the error that the click validation set on its
                // TextInputLayout, so stale messages vanish as soon as the user types.
                wrapper.setError(null);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus with a valid password the panel is hidden and recolouring is
                // skipped. In every other case the labels are recoloured, and because
                // updatePasswordStrength checks focus, unmet rules switch from text_color_1 to
                // delete_account once focus has left.
                if(!hasFocus) {
                    if(isValidPassword()) {
                        rootView.findViewById(R.id.passwordProgressBar_wrapper).setVisibility(View.INVISIBLE);
                        return;
                    }
                }

                String passwordText = ((TextView)rootView.findViewById(R.id.signupPassword)).getText().toString();
                updatePasswordStrength(SignupFragment.this, passwordText);
            }
        });

        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Username edits only affect the button state; the email format is not checked
                // until the click.
                updateSignupButton(SignupFragment.this);
                TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(R.id.signupUsername_layout);
                wrapper.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordRepeatField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignupButton(SignupFragment.this);
                TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(R.id.signupPasswordRepeat_layout);
                wrapper.setError(null);

                // show the repeat password icon only while the repeat field is not empty and differs from the password, otherwise hide it
                String repeatedPasswordText = passwordRepeatField.getText().toString();
                if(repeatedPasswordText.equals("") ||
                   passwordField.getText().toString().equals(passwordRepeatField.getText().toString())) {
                    rootView.findViewById(R.id.pw_repeat_valid).setVisibility(View.INVISIBLE);
                } else {
                    rootView.findViewById(R.id.pw_repeat_valid).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordRepeatField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // hide the repeat password icon when losing focus and the repeat password field is empty
                    String repeatedPasswordText = passwordRepeatField.getText().toString();
                    if(repeatedPasswordText.equals("")) {
                        rootView.findViewById(R.id.pw_repeat_valid).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Fires on every layout of the tree, including layouts caused by the image animation
        // itself, so the keyboardVisible flag filters for real changes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout(){
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // Example: screenHeight 2000 and r.bottom 1100 give keypadHeight 900, above the
                // 300 threshold, so the keyboard counts as shown; with r.bottom 1950 the 50-pixel
                // gap counts as hidden.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    if(!keyboardVisible) {
                        keyboardVisible = true;
                        try {
                            // Animates the image width over 300 ms on a hardware layer, shrinking
                            // it to setup_mini_top_img_width while the keyboard is up; any
                            // exception, such as a resource lookup after detaching, is swallowed.
                            AnimatorBuilder animator = new AnimatorBuilder(topImage);
                            animator.withLayer = true;
                            animator.setWidth(getResources().getDimensionPixelSize(R.dimen.setup_mini_top_img_width));
                            animator.setDuration(300L);
                            animator.interpolator = new DecelerateInterpolator();
                            animator.build().start();
                        } catch(Exception e) { }
                    }
                }
                else {
                    if(keyboardVisible) {
                        keyboardVisible = false;
                        try {
                            // Restores the image to its parent's content width, the measured width
                            // minus left and right padding; e.g. 1080 minus 48 and 48 gives 984.
                            AnimatorBuilder animator = new AnimatorBuilder(topImage);
                            animator.withLayer = true;
                            animator.setWidth(((View)topImage.getParent()).getMeasuredWidth()
                                    - ((View)topImage.getParent()).getPaddingLeft()
                                    - ((View)topImage.getParent()).getPaddingRight());
                            animator.setDuration(300L);
                            animator.interpolator = new DecelerateInterpolator();
                            animator.build().start();
                        } catch(Exception e) { }
                    }
                }
            }
        });

        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pendingLogin is cleared before the provider sign-in starts; the Facebook button
                // below does the same.
                InvidyoApplication.pendingLogin = null;
                ((StartupV2Activity)getActivity()).startGoogleSignIn();
            }
        });

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvidyoApplication.pendingLogin = null;
                ((StartupV2Activity)getActivity()).startFacebookLogin();
            }
        });

        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Called after each keystroke and after a sign-up attempt. The password rules are checked
     * first, and only then must all three fields be non-empty. Email format and matching passwords
     * are left to the click handler, so the button can be enabled for input that the click still
     * rejects.
     */
    public static void updateSignupButton(SignupFragment fragment) {
        if(fragment.isValidPassword()) {
            TextView usernameView = fragment.usernameField;
            TextView passwordView = fragment.passwordField;
            TextView passwordRepeatView = fragment.passwordRepeatField;

            if(usernameView.getText().length() > 0
                    && passwordView.getText().length() > 0
                    && passwordRepeatView.getText().length() > 0) {
                fragment.signupButton.setEnabled(true);
            } else {
                fragment.signupButton.setEnabled(false);
            }
        } else {
            fragment.signupButton.setEnabled(false);
        }
    }

    // at least 8 characters, a special character, a digit and both letter cases
    private boolean isValidPassword() {
        // Applies the same four rules that updatePasswordStrength colours, but returns at the
        // first failure; e.g. "abcDEF1!" passes, while "abcdef1!" fails only the case rule.
        String passwordText = passwordField.getText().toString();

        if(passwordText.length() < 8) {
            return false;
        }

        boolean hasSpecialCharacter = false;
        for (int i = 0; i < passwordText.length(); i++) {
            // Anything that is not a letter or digit counts as special, including spaces and
            // punctuation.
            if(!Character.isLetterOrDigit(passwordText.charAt(i))) {
                hasSpecialCharacter = true;
                break;
            }
        }
        if(!hasSpecialCharacter) {
            return false;
        }

        boolean hasDigit = false;
        for(int i = 0; i < passwordText.length(); i++) {
            if(Character.isDigit(passwordText.charAt(i))) {
                hasDigit = true;
                break;
            }
        }

        return hasDigit && hasUpperAndLowerCase(passwordText);
    }

    /**
     * Runs every rule regardless of earlier failures, so each label gets its colour. A met rule
     * uses cry_insight_positive, and an unmet rule uses text_color_1 while the password field has
     * focus and delete_account once it has lost it. Returns true only when all four rules hold;
     * e.g. "Passw0rd" returns false because it has no special character.
     */
    public static boolean updatePasswordStrength(SignupFragment fragment, String passwordText) {
        boolean allRequirementsFulfilled = true;

        Boolean hasFocus = (Boolean)fragment.rootView.findViewById(R.id.signupPassword).hasFocus();
        if(passwordText.length() >= 8) {
            ((TextView) fragment.rootView.findViewById(R.id.pw_str_chars)).setTextColor(fragment.getResources().getColor(R.color.cry_insight_positive));
        } else {
            ((TextView) fragment.rootView.findViewById(R.id.pw_str_chars)).setTextColor(hasFocus ? fragment.getResources().getColor(R.color.text_color_1) : fragment.getResources().getColor(R.color.delete_account));
            allRequirementsFulfilled = false;
        }

        boolean hasDigit = false;
        for(int i = 0; i < passwordText.length(); i++) {
            if(Character.isDigit(passwordText.charAt(i))) {
                hasDigit = true;
                break;
            }
        }
        if(hasDigit) {
            ((TextView) fragment.rootView.findViewById(R.id.pw_str_numbers)).setTextColor(fragment.getResources().getColor(R.color.cry_insight_positive));
        } else {
            ((TextView) fragment.rootView.findViewById(R.id.pw_str_numbers)).setTextColor(hasFocus ? fragment.getResources().getColor(R.color.text_color_1) : fragment.getResources().getColor(R.color.delete_account));
            allRequirementsFulfilled = false;
        }

        boolean hasSpecialCharacter = false;
        for (int i = 0; i < passwordText.length(); i++) {
            if(!Character.isLetterOrDigit(passwordText.charAt(i))) {
                hasSpecialCharacter = true;
                break;
            }
        }
        if(hasSpecialCharacter) {
            ((TextView) fragment.rootView.findViewById(R.id.pw_str_special)).setTextColor(fragment.getResources().getColor(R.color.cry_insight_positive));
        } else {
            ((TextView) fragment.rootView.findViewById(R.id.pw_str_special)).setTextColor(hasFocus ? fragment.getResources().getColor(R.color.text_color_1) : fragment.getResources().getColor(R.color.delete_account));
            allRequirementsFulfilled = false;
        }

        if(hasUpperAndLowerCase(passwordText)) { // has lowercase and uppercase letters
            ((TextView) fragment.rootView.findViewById(R.id.pw_str_upper_lower)).setTextColor(fragment.getResources().getColor(R.color.cry_insight_positive));
        } else {
            ((TextView) fragment.rootView.findViewById(R.id.pw_str_upper_lower)).setTextColor(hasFocus ? fragment.getResources().getColor(R.color.text_color_1) : fragment.getResources().getColor(R.color.delete_account));
            allRequirementsFulfilled = false;
        }

        return allRequirementsFulfilled;
    }

    // true when the text has at least one uppercase and one lowercase letter
    private static boolean hasUpperAndLowerCase(String passwordText) {
        boolean hasUpperCase = false;
        boolean hasLowerCase = false;
        // Letters are classed by Character.isUpperCase and isLowerCase, so digits and symbols
        // count as neither; "A1b" returns true, "ABC1" false.
        for (int i = 0; i < passwordText.length(); i++) {
            char c = passwordText.charAt(i);
            if (Character.isUpperCase(c)) {
                hasUpperCase = true;
            } else if (Character.isLowerCase(c)) {
                hasLowerCase = true;
            }
        }
        return hasUpperCase && hasLowerCase;
    }

    // 1: weak, 2: medium, 3: strong
    private static int getPasswordStrength(String passwordText) {
        // Scores the password in a single pass. A length under 8 always gives 1, whatever
        // characters it holds; 8 or more with any class missing gives 2; only a long one with all
        // classes gives 3. E.g. "Ab1!" gives 1, "Abcdefg1" gives 2 (no special character), and
        // "Abcdef1!" gives 3.
        boolean hasSpecialCharacter = false;
        boolean hasUpperCase = false;
        boolean hasDigit = false;
        boolean hasLowerCase = false;
        for (int i = 0; i < passwordText.length(); i++) {
            char c = passwordText.charAt(i);
            if(!hasSpecialCharacter && !Character.isLetterOrDigit(c)) {
                hasSpecialCharacter = true;
            } else if(!hasDigit && Character.isDigit(c)) {
                hasDigit = true;
            } else if(!hasUpperCase || !hasLowerCase) {
                if(Character.isUpperCase(c)) {
                    hasUpperCase = true;
                } else {
                    hasLowerCase = true;
                }
            }
        }

        if(passwordText.length() < 8) {
            return 1;
        }
        if(!(hasSpecialCharacter && hasUpperCase && hasLowerCase && hasDigit)) {
            return 2;
        }
        return 3;
    }

    /**
     * Runs on the background thread of the task started in SignupClickListener. It blocks on the
     * HTTP post and the login call and posts every view change through runOnUiThread. It reads the
     * username and password saved by the click handler.
     */
    public final void signUp() {
        // Request parameters laid out as name/value pairs: name and surname are sent empty, email
        // carries the entered username, and pass carries the password.
        String[] params = new String[8];
        params[0] = "name";
        params[1] = "";
        params[2] = "surname";
        params[3] = "";
        params[4] = "email";
        params[5] = username;
        params[6] = "pass";
        params[7] = password;

        BaseActivity activity = (BaseActivity) getActivity();
        String response = HttpHelper.sendPost(activity,"https://signup-service.example/vms/mobile/signup", null, null, params);

        String userId = null;
        // A null or empty response leaves userId null, which leads to the failed_to_signup error
        // on the username field below.
        if(response != null && !response.isEmpty()) {
            ArrayList<String> responseList = XmlResponseParser.parseResponse(8, response, activity);

            // Only a first element equal to success is accepted; element 1 holds the encoded
            // primary id, and the optional element 2 holds a secondary id.
            if(responseList != null && responseList.size() > 0 && responseList.get(0) != null && responseList.get(0).equals("success")) {
                // primary user id
                byte[] idBytes = Base64.decode(responseList.get(1), Base64.DEFAULT);
                // The Base64 text is read as UTF-8, its last 8 characters are dropped, and the
                // rest is parsed and divided by 61 with integer division; e.g. a decoded
                // "122ABCDEFGH" gives "122" and an id of 2. A non-numeric remainder throws
                // NumberFormatException, which is not caught here and ends signUp in the task's
                // catch.
                Long tempId = 0L;
                try {
                    String id = new String(idBytes, "UTF-8");
                    id = id.substring(0, id.length() - 8);
                    tempId = Long.parseLong(id) / 61;
                    try {
                        InvidyoApplication.userId = String.valueOf(tempId);
                    } catch(Exception ee){}
                } catch(UnsupportedEncodingException e) {
                }

                //** secondary user
                if(responseList.size() > 2){
                    // The secondary id is decoded the same way and stored only when element 2 is
                    // non-blank and not "0"; otherwise secondaryUserId keeps its earlier value.
                    if(responseList.get(2) != null && !responseList.get(2).trim().equals("") && !responseList.get(2).trim().equals("0")){
                        byte[] secondaryIdBytes = Base64.decode(responseList.get(2), Base64.DEFAULT);
                        try {
                            String id = new String(secondaryIdBytes, "UTF-8");
                            id = id.substring(0, id.length() - 8);
                            Long secondaryId = Long.parseLong(id) / 61;
                            try {
                                InvidyoApplication.secondaryUserId = String.valueOf(secondaryId);
                            } catch(Exception ee){}
                        } catch(UnsupportedEncodingException e) {
                        }
                    }
                }

                // From here a non-null userId means the server reported success.
                userId = String.valueOf(tempId);
            }
        }

        if(userId != null) {
            // A result of -14 after the division is reported as an already registered email, and
            // the method stops before any login.
            if(userId.equals("-14")){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.email_already_exists, Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }

            // try to login with provided credentials
            InvidyoApplication.setUsername(username);
            // The new credentials are stored globally and read back for the login call.
            InvidyoApplication.setPassword(password);

            try {
                // The background thread waits one second between storing the credentials and
                // calling login.
                Thread.sleep(1000);
            } catch(InterruptedException e) { }

            // Pooled threads have no Looper by default. One is prepared so that code needing a
            // Looper works on this thread. Preparing twice would throw, hence the check.
            Looper looper = Looper.myLooper();
            if (looper == null) {
                Looper.prepare();
            }

            // Blocking login with the stored credentials; it runs on this pooled thread, which is
            // why a Looper is prepared just above.
            String loginResp = InvidyoApi.login(InvidyoApplication.getUsername(), InvidyoApplication.getPassword(), (BaseActivity)getActivity());

            // Any reply other than failure, failure_without_code or unverified counts as a login;
            // it continues only when a user id has been set. The two failure replies show no
            // message here.
            if (!loginResp.equals("failure") && !loginResp.equals("failure_without_code") && !loginResp.equals("unverified")) {
                if(InvidyoApplication.userId != null) {
                    //log in is success and user id is set.
                    ((StartupV2Activity) getActivity()).refreshSubscription(true);
                    // refreshSubscription runs on this background thread, while the email
                    // confirmation step is posted to the UI thread.
                    final StartupV2Activity startupActivity = (StartupV2Activity) getActivity();
                    startupActivity.runOnUiThread(new EmailConfirmationTask(startupActivity));
                }
            } else if(loginResp.equals("unverified")) {
                // the account is not verified yet
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.failed_to_login_unverified, Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Quits this thread's Looper once login handling is done, whether it was prepared
            // above or already existed.
            looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        } else {
            // Sign-up failure is shown as an error on the username field, posted to the UI thread
            // because views must not be touched from this thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(R.id.signupUsername_layout);
                    wrapper.setError(getResources().getString(R.string.failed_to_signup));
                }
            });
        }
    }

    /**
     * Validates the form in a fixed order: password strength, then empty fields, then email
     * format, then matching passwords. At most one branch runs per click. Only when every check
     * passes does it start the background sign-up.
     */
    public final class SignupClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            username = ((EditText) rootView.findViewById(R.id.signupUsername)).getText().toString();
            password = ((EditText) rootView.findViewById(R.id.signupPassword)).getText().toString();
            passwordRepeat = ((EditText) rootView.findViewById(R.id.signupPasswordRepeat)).getText().toString();

            Pattern p = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
            Matcher m = p.matcher(username);
            boolean emailFormat = m.matches();

            // getPasswordStrength returns 1, 2 or 3, and the two lower values get their own
            // messages before any other check.
            int passwordStrength = getPasswordStrength(password);
            if(FlagUtils.matches(passwordStrength, 1)) {
                TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(R.id.signupPassword_layout);
                wrapper.setError(getResources().getString(R.string.signupError_weakPassword));
            } else if(FlagUtils.matches(passwordStrength, 2)) {
                TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(R.id.signupPassword_layout);
                wrapper.setError(getResources().getString(R.string.signupError_mediumPassword));
            } else if(username.trim().isEmpty() || password.trim().isEmpty() || passwordRepeat.trim().isEmpty()) {
                if(username.trim().isEmpty()) {
                    TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(R.id.signupUsername_layout);
                    wrapper.setError(getResources().getString(R.string.signupError_allAreasMustBeFilled));
                }
                if(password.trim().isEmpty()) {
                    TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(R.id.signupPassword_layout);
                    wrapper.setError(getResources().getString(R.string.signupError_allAreasMustBeFilled));
                }
                if(passwordRepeat.trim().isEmpty()) {
                    TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(R.id.signupPasswordRepeat_layout);
                    wrapper.setError(getResources().getString(R.string.signupError_allAreasMustBeFilled));
                }
            } else if(!emailFormat) {
                TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(R.id.signupUsername_layout);
                wrapper.setError(getResources().getString(R.string.signupError_wrongEmailFormat));
            } else if(!password.equals(passwordRepeat)) {
                TextInputLayout wrapper = (TextInputLayout) rootView.findViewById(R.id.signupPasswordRepeat_layout);
                wrapper.setError(getResources().getString(R.string.signupError_passwordsDontMatch));
            } else {

                // disable the signup button and clear its text while signing up
                final CharSequence signupText = signupButton.getText();
                // The button is disabled and its label stashed, so a second click cannot start
                // another sign-up while one runs; onPostExecute puts the text back.
                signupButton.setEnabled(false);
                signupButton.setText("");
                LottieAnimationView loadingAnimation = getBaseActivity().loadingAnimation;

                BaseAsyncTask task = new BaseAsyncTask() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        // Any exception from signUp, including a parse error, is logged instead of
                        // escaping the pool thread, and onPostExecute still runs afterwards.
                        try {
                            signUp();
                        } catch (Exception e) {
                            InvidyoApplication.logException(e);
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // Re-enabling goes through updateSignupButton, so the button comes back
                        // enabled only if the fields still qualify.
                        signupButton.setText(signupText);
                        updateSignupButton(SignupFragment.this);
                    }
                };
                // The task is registered with the host activity and then run on the shared thread
                // pool; a LoadException in this block is swallowed and nothing is shown.
                try {
                    ((BaseActivity) getHostActivity()).addTask(task);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } catch (LoadException e) {}
            }
        }
    }

}
