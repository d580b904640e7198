/*
 * Closes the memory edit panel opened by EditClickListener without saving anything. It hides the
 * panel, turns the darkening overlay back off (not clickable, fully transparent, gone) and hides
 * the soft keyboard. The edited text and reactions stay only in the panel's widgets; the Episode
 * is left unchanged.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tr.com.obbetec.invidyo.R;

import app.ui.BaseFragment;

public final class CloseEditListener implements View.OnClickListener {
    public final EditClickListener owner;

    public CloseEditListener(EditClickListener editClickListener) {
        this.owner = editClickListener;
    }

    public final void onClick(View view) {
        BaseFragment baseFragment = this.owner.adapter.fragment;
        baseFragment.rootView.findViewById(R.id.memory_item_edit_panel).setVisibility(View.GONE);
        baseFragment.rootView.findViewById(R.id.darken_overlay).setClickable(false);
        baseFragment.rootView.findViewById(R.id.darken_overlay).setAlpha(0.0f);
        baseFragment.rootView.findViewById(R.id.darken_overlay).setVisibility(View.GONE);
        ((InputMethodManager) baseFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(baseFragment.rootView.getWindowToken(), 0);
    }
}
