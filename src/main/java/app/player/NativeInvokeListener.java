/*
 * Reports every native invoke callback as unhandled by returning false, whatever the message code
 * or bundle.
 */
package app.player;

import android.os.Bundle;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public final class NativeInvokeListener implements IjkMediaPlayer.OnNativeInvokeListener
{
    public NativeInvokeListener()
    {

    }

    @Override
    public final boolean onNativeInvoke(final int what, final Bundle args)
    {
        return false;
    }
}
