/*
 * Runnable that holds two booleans and, when run, passes them in the same order to the gesture
 * handler's rebuild method.
 */
package app.ui;

public final class BoolPairTask implements Runnable
{
    public final LiveViewFragment.ClipGestureHandler target;
    public final boolean flag1;
    public final boolean flag2;

    public BoolPairTask(LiveViewFragment.ClipGestureHandler target, boolean flag1, boolean flag2)
    {
        this.target = target;
        this.flag1 = flag1;
        this.flag2 = flag2;
    }

    @Override
    public final void run()
    {
        target.rebuild(flag1, flag2);
    }
}
