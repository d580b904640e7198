package app.ui;

public final class MemoryAdapterRefreshRunnable implements Runnable {

    public final MemoryFragment.MemoryLoadTask holder;

    public MemoryAdapterRefreshRunnable(MemoryFragment.MemoryLoadTask memoryLoadTask) {
        this.holder = memoryLoadTask;
    }

    /**
     * Empties the memory list. Must run on the main thread, as adapter change notifications must.
     */
    public void run() {
        this.holder.fragment.adapter.memories.clear();
        this.holder.fragment.adapter.notifyDataSetChanged();
    }
}
