/*
 * Base for setup screens that keeps the host setup activity's menu and back buttons in step with
 * the current setup step. Visibility is recomputed in onResume and whenever the fragment is shown
 * again. It reads the activity's reset flag and current fragment tag, and on the wifi step also
 * that fragment's step. It also hides the soft keyboard and clears the subtitle through the
 * activity.
 */
package setup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.SetupV2Activity;

import app.ui.BaseFragment;

public class SetupBaseFragment extends BaseFragment {

    /**
     * True only when this instance is a SetupNameFragment. Any other subclass reports false.
     */
    public boolean isSetupPage() {
        boolean returned = false;

        if (this instanceof SetupNameFragment) {
            returned = true;
        }

        return returned;
    }

    //hide keyboard
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a change to visible refreshes the buttons. Hiding does nothing further.
        if (!hidden) {
            updateButtons();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        updateButtons();
    }

    // Shows the menu, the back button or neither, depending on the current setup step
    public final void updateButtons() {

        // In reset mode the permission step gets the menu, and outside it the name step does. For
        // example, with isReset false and the tag setup_sharing, both buttons are hidden. With the
        // tag setup_wifi, the back button shows.
        if (getSetupActivity().isReset) {

            if (getSetupActivity().currentFragmentTag.equals("setup_permission")) {
                getSetupActivity().showMenuButton();
            } else if (getSetupActivity().currentFragmentTag.equals("setup_wifi")) {
                // Looks up the wifi fragment by the same tag. Its step 1 gets the menu button, and
                // any other step gets the back button.
                WifiSetupFragment wifiSetupFragment = (WifiSetupFragment) getSetupActivity().getSupportFragmentManager().findFragmentByTag("setup_wifi");
                if (wifiSetupFragment.step == 1) {
                    getSetupActivity().showMenuButton();
                } else {
                    showBackButton();
                }

            } else if (getSetupActivity().currentFragmentTag.equals("setup_invidyo_plus") || getSetupActivity().currentFragmentTag.equals("setup_sharing")) {
                hideButtons();
            } else {
                showBackButton();
            }
        } else {
            if (getSetupActivity().currentFragmentTag.equals("setup_name")) {
                getSetupActivity().showMenuButton();
            } else if (getSetupActivity().currentFragmentTag.equals("setup_invidyo_plus") || getSetupActivity().currentFragmentTag.equals("setup_sharing")) {
                hideButtons();
            } else {
                showBackButton();
            }
        }
    }

    private void hideButtons() {
        getSetupActivity().findViewById(R.id.menu_button).setVisibility(View.GONE);
        getSetupActivity().findViewById(R.id.setup_back_button).setVisibility(View.GONE);
    }

    private void showBackButton() {
        getSetupActivity().findViewById(R.id.menu_button).setVisibility(View.GONE);
        getSetupActivity().findViewById(R.id.setup_back_button).setVisibility(View.VISIBLE);
    }

    /**
     * Passes an empty string, and the cast expects the host activity to be a SetupV2Activity.
     */
    public final void clearSubtitle() {
        ((SetupV2Activity) getActivity()).setSubtitle("");
    }
}
