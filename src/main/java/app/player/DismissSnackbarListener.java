/*
 * Has an empty body because a Snackbar closes itself when its action is tapped.
 */
package app.player;

import android.view.View;

public final class DismissSnackbarListener implements View.OnClickListener
{
    @Override
    public final void onClick(final View view)
    {
    }
}
