/*
 * Back action of the new-person form. It reopens the tag panel with the carousel, select button
 * and add-person button visible and the form hidden, then closes the soft keyboard. showTagPanel
 * also installs FaceResetRunnable as the following back action.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.api.LoadException;

public final class HideKeyboardRunnable implements Runnable
{
    public final AddPersonClickListener listener;

    public HideKeyboardRunnable(AddPersonClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        this.listener.fragment.showTagPanel();
        this.listener.fragment.faceTagRecycler.setVisibility(View.VISIBLE);
        this.listener.fragment.faceSelectButton.setVisibility(View.VISIBLE);
        this.listener.fragment.addPersonLayout.setVisibility(View.VISIBLE);
        this.listener.fragment.addPersonDetailsLayout.setVisibility(View.GONE);
        // A LoadException skips only the keyboard step.
        try
        {
            ((InputMethodManager)this.listener.fragment.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.listener.fragment.rootView.getWindowToken(), 0);
        } catch (LoadException e) {}
    }
}
