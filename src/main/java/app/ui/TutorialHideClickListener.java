/*
 * Hides the live-view sleep tutorial when clicked and logs the click.
 */
package app.ui;

import android.view.View;

import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class TutorialHideClickListener implements View.OnClickListener {
    public final LiveViewFragment tutorial;
    public final int mode;

    public TutorialHideClickListener(LiveViewFragment tutorial) {
        this.tutorial = tutorial;
        // Always 1, because this is the only constructor.
        this.mode = 1;
    }

    @Override
    public final void onClick(View view) {
        try {
            // If hideTutorial throws LoadException, the click is not logged.
            tutorial.hideTutorial(mode);
            InvidyoApplication.logEvent("LiveViewHideSleepTutorialClick", null);
        } catch (LoadException e) {
        }
    }
}
