/*
 * Click handler that sets its FirmwareUpdateTask's update panel to GONE, removing the panel from
 * view and from layout.
 */
package app.ui;

import android.view.View;

public final class HideViewClickListener implements View.OnClickListener {

    public final LiveViewFragment.FirmwareUpdateTask parent;

    public  HideViewClickListener(LiveViewFragment.FirmwareUpdateTask task) {

        parent = task;
    }

    @Override
    public void onClick(View view) {

        parent.updatePanel.setVisibility(View.GONE);
    }
}
