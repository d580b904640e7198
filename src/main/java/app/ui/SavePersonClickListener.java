/*
 * Saves a new person for the selected faces, using the name field and the include switch. It then
 * returns the tag panel to its carousel view, hides the keyboard, and reloads persons one second
 * later.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.api.LoadException;
import tr.com.obbetec.invidyo.InvidyoApplication;

public final class SavePersonClickListener implements View.OnClickListener {
    public final FaceFragment fragment;

    public SavePersonClickListener(FaceFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View view)
    {
        InvidyoApplication.logEvent("LabelFaceViewSaveNewPersonClick", this.fragment.getBaseActivity());
        this.fragment.startSavePerson("label", this.fragment.includeInSmilesSwitch.I, this.fragment.faceAdapter.selectedFaces, null, this.fragment.tagPersonNameText.getText().toString());
        this.fragment.faceTagRecycler.setVisibility(View.VISIBLE);
        this.fragment.faceSelectButton.setVisibility(View.VISIBLE);
        this.fragment.addPersonLayout.setVisibility(View.VISIBLE);
        this.fragment.addPersonDetailsLayout.setVisibility(View.GONE);
        try
        {
            ((InputMethodManager)this.fragment.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.fragment.rootView.getWindowToken(), 0);
        }
        catch (LoadException e) {}

        // The reload is timed, not chained to the save, so it starts 1000 ms after the request was
        // sent whether or not the request has finished.
        this.fragment.handler.postDelayed(new ReloadPersonsRunnable(this), 1000l);
    }
}
