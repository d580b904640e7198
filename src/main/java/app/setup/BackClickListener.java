/*
 * Handles taps on the setup status screen's back button by running the host activity's back
 * handling; if getHostActivity throws LoadException, the tap is ignored.
 */
package app.setup;

import android.view.View;

import app.api.LoadException;

public final class BackClickListener implements View.OnClickListener {
    public final SetupStatusFragment fragment;

    public BackClickListener(SetupStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            this.fragment.getHostActivity().onBackPressed();
        } catch (LoadException ignored) {
        }
    }
}
