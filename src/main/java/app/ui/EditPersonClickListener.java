/*
 * Opens the edit panel for the person whose faces are listed. It stops face playback, clears the
 * face selection, fills the name field and include switch, and wires the OK button and the back
 * action. selectedEvent must be set, since its title and startTime are read.
 */
package app.ui;

import android.view.View;

import com.sevenheaven.iosswitch.ShSwitchView;

import java.util.ArrayList;

import app.api.LoadException;
import app.model.Video;
import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class EditPersonClickListener implements View.OnClickListener
{
    public final FaceFragment fragment;

    public EditPersonClickListener(FaceFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View view)
    {
        InvidyoApplication.logEvent("FaceDetailViewEditPersonClick", this.fragment.getBaseActivity());
        // Playback is stopped before the selection is reset; a LoadException only skips the stop.
        try {if(this.fragment.getWatchCameraActivity().secondaryPlayer != null) this.fragment.getWatchCameraActivity().secondaryPlayer.stopPlayback(true, false);} catch(LoadException e) {}
        try{this.fragment.faceAdapter.expandVideo();}catch (LoadException e) {}
        this.fragment.faceAdapter.selectedFaces.clear();
        this.fragment.faceAdapter.resetAllFaceViews();
        this.fragment.faceTagLayout.setVisibility(View.VISIBLE);
        this.fragment.editPersonDetailsLayout.setVisibility(View.VISIBLE);
        ((BaseActivity)this.fragment.getActivity()).toolbar.findViewById(R.id.face_person_edit_button).setVisibility(View.GONE);
        this.fragment.editPersonNameText.setText(this.fragment.selectedEvent.title);
        ShSwitchView includeSwitch = this.fragment.editIncludeInSmilesSwitch;
        // use the labeled person's entry when it is in the list, else the selected one
        Video person = this.fragment.selectedEvent;
        // Entries are matched on startTime, which serves as the person id here. If nothing in
        // persons matches, the switch shows the selected event's own visible2.
        for (Video candidate : (ArrayList<Video>) this.fragment.persons)
        {
            if (candidate.startTime.equals(person.startTime))
            {
                person = candidate;
                break;
            }
        }
        includeSwitch.setOn(person.visible2);
        // A new UpdatePersonClickListener is installed on each open, so it refers to this listener
        // and, through it, to the current fragment.
        this.fragment.editPersonOkButton.setOnClickListener(new UpdatePersonClickListener(this));
        String title = this.fragment.getActivity().getResources().getString(R.string.edit_person);
        // Pressing back from the panel runs ShowEditPanelRunnable, which hides the panel again.
        this.fragment.showBackButton(new ShowEditPanelRunnable(this), title);
    }
}
