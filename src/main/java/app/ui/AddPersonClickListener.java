/*
 * Switches the tag panel to the new-person form by hiding the person carousel, the select button
 * and the add-person button and showing the details form. It then installs a HideKeyboardRunnable
 * as the back action, which reverses these changes.
 */
package app.ui;

import android.view.View;

import tr.com.obbetec.invidyo.R;

public final class AddPersonClickListener implements View.OnClickListener {
    public final FaceFragment fragment;

    public AddPersonClickListener(FaceFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View view)
    {
        this.fragment.faceTagRecycler.setVisibility(View.GONE);
        this.fragment.faceSelectButton.setVisibility(View.GONE);
        this.fragment.addPersonLayout.setVisibility(View.GONE);
        this.fragment.addPersonDetailsLayout.setVisibility(View.VISIBLE);
        String title = this.fragment.getActivity().getResources().getString(R.string.tag_person);
        this.fragment.showBackButton(new HideKeyboardRunnable(this), title);
    }
}
