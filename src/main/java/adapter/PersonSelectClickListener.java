/*
 * Labels the faces currently selected in the face list as the tapped person. The person's
 * startTime and the face adapter's live selectedFaces list are passed to startSavePerson, and the
 * tap is then logged with the age of the first selected face.
 */
package adapter;

import android.view.View;

import java.util.HashMap;

import app.api.ApiConstants;
import app.model.Video;
import app.ui.FaceFragment;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class PersonSelectClickListener implements View.OnClickListener {
    public final PersonListAdapter adapter;
    public final Video face;

    public PersonSelectClickListener(PersonListAdapter adapter, Video face) {
        this.adapter = adapter;
        this.face = face;
    }

    public void onClick(View view) {
        PersonListAdapter adapter = this.adapter;
        FaceFragment fragment = adapter.fragment;
        FaceFragment fragment2 = adapter.fragment;

        // Saving comes before the logging, so a failure while logging cannot prevent the save.
        fragment.startSavePerson("label", null, fragment.faceAdapter.selectedFaces, this.face.startTime, null);

        try {
            HashMap extra = new HashMap();
            // An empty selection makes get(0) throw; the exception is caught and only the log is
            // skipped.
            extra.put("ageInHours", ApiConstants.hoursSince(((Video) fragment2.faceAdapter.selectedFaces.get(0)).createdAt));
            InvidyoApplication.logEvent("LabelFaceViewSelectExistingPersonClick", fragment2.getHostContext(), extra);
        } catch (Exception ignore) {
        }
    }
}
