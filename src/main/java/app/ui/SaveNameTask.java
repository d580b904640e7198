/*
 * Sends a camera's new name to the server in the background. On a "success" reply, it copies the
 * name into the host activity's current resource and resets the name editor.
 */
package app.ui;

import app.api.BaseAsyncTask;
import app.api.InvidyoApi;
import app.model.Settings;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class SaveNameTask extends BaseAsyncTask {
    public final CameraSettingsFragment fragment;
    public final Settings device;
    public final String name;

    public SaveNameTask(CameraSettingsFragment fragment, Settings device, String name) {
        this.fragment = fragment;
        this.device = device;
        this.name = name;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        return InvidyoApi.updateCameraName(this.device.category, this.name, (BaseActivity) this.fragment.getActivity());
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Any reply other than "success" leaves the UI unchanged. Disabling the save button and
        // clearing focus mark the edit as saved until the name is changed again.
        if (((String) result).equals("success")) {
            ((WatchCameraActivity) this.fragment.getActivity()).currentResource.title = this.name;
            this.fragment.saveNameButton.setEnabled(false);
            this.fragment.editNameText.clearFocus();
        }

    }

}
