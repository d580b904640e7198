/*
 * Hides the firmware update panel held by its FirmwareUpdateTask when clicked; GONE also removes
 * the panel from layout space.
 */
package app.ui;

import android.view.View;

public final class HideRowClickListener implements View.OnClickListener {

    public final LiveViewFragment.FirmwareUpdateTask parent;

    public  HideRowClickListener(LiveViewFragment.FirmwareUpdateTask task) {

        parent = task;
    }

    @Override
    public void onClick(View view) {

        parent.updatePanel.setVisibility(View.GONE);

    }
}
