/*
 * Stops streaming the task's source through the API, passing the task's callback. A null source is
 * skipped, and any exception from the call is discarded.
 */
package app.player;

import app.api.InvidyoApi;

public final class PlayStreamTask implements Runnable
{
    private final PlayerTask task;
    public PlayStreamTask(PlayerTask task)
    {
        this.task = task;
    }
    @Override
    public final void run()
    {
        try
        {
            if (task.source != null)
            {
                InvidyoApi.stopStreaming(task.source, task.callback);
            }
        }
        catch (Exception ignored)
        {
        }
    }
}
