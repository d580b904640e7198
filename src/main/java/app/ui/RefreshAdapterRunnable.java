package app.ui;

/**
 * Passes a new AddPersonRunnable, built on gridLayoutManager, to faceRecycler.
 */
public final class RefreshAdapterRunnable implements Runnable {
    public final FaceFragment.FetchEventsTask task;

    public RefreshAdapterRunnable(FaceFragment.FetchEventsTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.fragment.faceRecycler.j(this.task.fragment.new AddPersonRunnable(this.task.fragment.gridLayoutManager));
    }
}
