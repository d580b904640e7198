/*
 * Registers a paging scroll listener on the face grid when run. RecyclerView keeps earlier
 * listeners, so each run adds one more alongside any already attached.
 */
package app.ui;

/**
 * Adds a new PaginationScrollListener, built on gridLayoutManager, to faceRecycler.
 */
public final class RefreshAdapterRunnable implements Runnable {
    public final FaceFragment.FetchEventsTask task;

    public RefreshAdapterRunnable(FaceFragment.FetchEventsTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.fragment.faceRecycler.addOnScrollListener(this.task.fragment.new PaginationScrollListener(this.task.fragment.gridLayoutManager));
    }
}
