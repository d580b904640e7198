/*
 * Starts a fresh LoadPersonsTask for the listener's fragment, registered with the host activity
 * like the fragment's other tasks, so the person carousel picks up newly saved persons.
 */
package app.ui;

import android.os.AsyncTask;

import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class ReloadPersonsRunnable implements Runnable
{
    public final SavePersonClickListener listener;

    public ReloadPersonsRunnable(SavePersonClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        FaceFragment.LoadPersonsTask loadTask = this.listener.fragment.new LoadPersonsTask();
        ((WatchCameraActivity)this.listener.fragment.getActivity()).addTask(loadTask);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
