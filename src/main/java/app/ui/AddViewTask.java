/*
 * Runnable that appends one child view to a parent layout when run; the constructor only accepts a
 * LinearLayoutCompat parent.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

public final class AddViewTask implements Runnable
{
    public final ViewGroup parent;
    public final View child;

    public AddViewTask(LinearLayoutCompat parent, ViewGroup child)
    {
        this.parent = parent;
        this.child = child;
    }

    @Override
    public final void run()
    {
        parent.addView(child);
    }
}
