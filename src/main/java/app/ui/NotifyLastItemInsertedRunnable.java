/*
 * Tells the live view adapter that the last entry of its events list was inserted.
 */
package app.ui;

public final class NotifyLastItemInsertedRunnable implements Runnable {
            public final LiveViewFragment.CenterEventsTask holder;

            public NotifyLastItemInsertedRunnable(LiveViewFragment.CenterEventsTask background) {
                this.holder = background;
            }

            @Override public final void run() {
                try {
                    // Reads the size at run time, so the event must be appended before this runs:
                    // a size of 8 reports position 7. Exceptions are ignored.
                    holder.outer.adapter.notifyItemInserted(holder.outer.events.size() - 1);
                } catch (Exception ignored) {
                }
            }
        }
