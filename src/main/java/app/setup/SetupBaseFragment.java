/*
 * Base class for the setup steps; resetTitle clears the host SetupActivity's camera title.
 */
package app.setup;

import app.auth.SetupActivity;
import app.ui.BaseFragment;

public class SetupBaseFragment extends BaseFragment {

    public final void resetTitle() {
        ((SetupActivity) getActivity()).setCamTitle("");
    }
}
