/*
 * Binds the views of the sharing step. Each time it resumes while visible, it sets the progress
 * step to -1, shows a big title, and asks the host to load sharing data before updateButtons runs.
 * The views are public fields, and this class sets no text or listeners on them. isSetupPage
 * returns true for this step.
 */
package setup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import tr.com.obbetec.invidyo.R;

public class SetupSharingFragment extends SetupBaseFragment {
    public Button nextButton;
    public Button negativeButton;
    public TextInputLayout emailLayout;
    public TextView emailText;
    public TextView sharingTitle;
    public TextView sharingBody;
    public TextView sharingList;

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_setup_sharing_v2, container, false);
        // These public fields are null until onCreateView has run.
        this.nextButton = (Button) this.rootView.findViewById(R.id.next_button);
        this.negativeButton = (Button) this.rootView.findViewById(R.id.negative_button);
        this.sharingTitle = (TextView) this.rootView.findViewById(R.id.sharing_text_title);
        this.sharingBody = (TextView) this.rootView.findViewById(R.id.sharing_text_body);
        this.sharingList = (TextView) this.rootView.findViewById(R.id.sharing_text_list);
        this.emailLayout = (TextInputLayout) this.rootView.findViewById(R.id.email_layout);
        this.emailText = (TextView) this.rootView.findViewById(R.id.email);
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Data loading and updateButtons happen only here in onResume. Showing the step again
        // through onHiddenChanged only restores the big title and the progress step.
        if (!isHidden()) {
            getSetupActivity().setProgressStep(-1);
            getSetupActivity().showBigTitle(getResources().getString(R.string.settings_sharing));
            getSetupActivity().loadSharingData();
            updateButtons();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override // androidx.fragment.app.Fragment
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getSetupActivity().showBigTitle(getResources().getString(R.string.settings_sharing));
            getSetupActivity().setProgressStep(-1);
        }
    }

    @Override // setup.SetupBaseFragment
    public boolean isSetupPage() {
        return true;
    }
}
