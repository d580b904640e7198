/*
 * Positive-button handler of the forget-face confirmation dialog. After starting the save it logs
 * an analytics event carrying the first selected face's age.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.HashMap;

import app.api.ApiConstants;
import app.model.Video;
import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Confirming sends the selected faces as "notaface" through InvidyoApi.labelPerson, since isLabel is null.
 */
public final class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
    public final DeleteFaceClickListener deleteClick;

    public ConfirmDeleteListener(DeleteFaceClickListener deleteClick)
    {
        this.deleteClick = deleteClick;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The task copies the face ids from the selection as soon as it is started, so what is
        // sent is fixed at this point.
        this.deleteClick.fragment.startSavePerson("notaface", null, this.deleteClick.fragment.faceAdapter.selectedFaces, null, null);
        try
        {
            HashMap<String, Object> props = new HashMap<>();
            // With no selected face, get(0) throws and the catch swallows it, so no event is
            // logged; the save above has already started.
            props.put("ageInHours", ApiConstants.hoursSince(((Video) this.deleteClick.fragment.faceAdapter.selectedFaces.get(0)).createdAt));
            InvidyoApplication.logEvent("FaceViewDeleteFaceButtonClick", this.deleteClick.fragment.getBaseActivity(), props);
        }catch(Exception e){}
    }
}
