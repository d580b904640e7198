/*
 * On tap, ends the live view's clip selection by calling endClipSelection with false.
 */
package app.ui;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final LiveViewFragment fragment;

    public DismissClickListener(LiveViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.endClipSelection(false);
    }
}
