/*
 * Sends the edited name and include flag for the selected person and closes the edit panel. It
 * then installs RefreshAfterUpdateRunnable as the back action, titled with the new name.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class UpdatePersonClickListener implements View.OnClickListener {
    public final EditPersonClickListener editListener;

    public UpdatePersonClickListener(EditPersonClickListener editListener)
    {
        this.editListener = editListener;
    }

    @Override
    public final void onClick(View view)
    {
        InvidyoApplication.logEvent("FaceDetailViewUpdatePersonClick", this.editListener.fragment.getBaseActivity());
        Boolean includeInSmiles = this.editListener.fragment.editIncludeInSmilesSwitch.I;

        BaseActivity activity = (WatchCameraActivity) this.editListener.fragment.getActivity();
        // The selected person's startTime is sent as its id.
        Long personId = this.editListener.fragment.selectedEvent.startTime;
        String personName = this.editListener.fragment.editPersonNameText.getText().toString();
        LottieAnimationView loadingAnimView = this.editListener.fragment.getBaseActivity().loadingAnimation;
        FaceFragment.SavePersonTask task = this.editListener.fragment.new SavePersonTask("update", includeInSmiles, null, personId, personName);
        activity.addTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        this.editListener.fragment.faceTagLayout.setVisibility(View.GONE);
        this.editListener.fragment.editPersonDetailsLayout.setVisibility(View.GONE);
        ((BaseActivity)this.editListener.fragment.getActivity()).toolbar.findViewById(R.id.face_person_edit_button).setVisibility(View.VISIBLE);
        // The title comes from the text field at click time, so it shows the new name before the
        // server has answered.
        String title = this.editListener.fragment.editPersonNameText.getText().toString();
        this.editListener.fragment.showBackButton(new RefreshAfterUpdateRunnable(this), title);
    }
}
