/*
 * Scrolls the owning fragment's event list to a position fixed at construction, so the scroll can
 * be posted and run later.
 */
package app.ui;

/**
    * Olay listesinin konumunu sonradan ayarlayan {@link Runnable} nesnesi.
    */
public final class DeferredPositionUpdater implements Runnable {

        public final LiveViewFragment owner;
        public final boolean enabled;
        public final int position;

        public DeferredPositionUpdater(LiveViewFragment owner, int position) {
            this.owner = owner;
            this.enabled = true;
            this.position = position;
        }

        @Override
        public final void run() {
            // The only constructor sets enabled to true, so this check always passes.
            if(enabled)
                owner.eventList.scrollToPosition(position);
        }
    }
