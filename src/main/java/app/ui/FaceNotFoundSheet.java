/*
 * Builds a bottom sheet entirely in code: a title, an explanation and a right-aligned row of
 * buttons. The close button is always added. The forget button is added only when a FaceFragment
 * and a non-empty list of faces were given. That button passes the list to the fragment's
 * startSavePerson under the "notaface" label and then dismisses the sheet.
 */
package app.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import tr.com.obbetec.invidyo.R;

/**
 * Bottom sheet shown when the selected face has no video any more. It says so, and offers to
 * forget the selected faces (as the forget-face button does) or to close.
 */
public class FaceNotFoundSheet extends BottomSheetDialogFragment {

    /**
     * Both fields are set only by the two-argument constructor and stay null otherwise, which is
     * how onCreateView tells whether it may offer the forget button.
     */
    public FaceFragment fragment;
    public ArrayList faces;

    public FaceNotFoundSheet(FaceFragment fragment, ArrayList faces) {
        this.fragment = fragment;
        this.faces = faces;
    }

    /**
     * Needed so the framework can recreate the fragment; it leaves fragment and faces null.
     */
    public FaceNotFoundSheet() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16 dp converted to pixels for the screen's density, for example 32 px at density 2.0.
        // Half of it later spaces the message from the title.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getActivity());
        title.setText(R.string.face_video_not_found);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        rootView.addView(title);

        TextView message = new TextView(getActivity());
        message.setText(R.string.delete_face_exp);
        message.setPadding(0, padding / 2, 0, padding);
        rootView.addView(message);

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // END places the buttons at the trailing edge, which is the right side in left-to-right
        // layouts.
        buttons.setGravity(Gravity.END);
        rootView.addView(buttons);

        Button closeButton = new Button(getActivity());
        closeButton.setText(R.string.cancel_s);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(closeButton);

        // Without the fragment (a sheet rebuilt through the empty constructor) only closing is
        // offered.
        if (fragment != null && faces != null && !faces.isEmpty()) {
            Button forgetButton = new Button(getActivity());
            forgetButton.setText(R.string.delete_video);
            forgetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole faces list goes into one call, with every other argument null; the
                    // sheet closes right after the call returns.
                    fragment.startSavePerson("notaface", null, faces, null, null);
                    dismiss();
                }
            });
            buttons.addView(forgetButton);
        }
        return rootView;
    }
}
