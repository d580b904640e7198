/*
 * Adds one inflated insight row to the insight list as a Runnable, which CryInsightCard.render
 * passes to runOnUiThread once for each insight.
 */
package app.model;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class AddDetailRunnable implements Runnable {
    public final LinearLayout detailList;
    public final RelativeLayout row;

    public AddDetailRunnable(LinearLayout detailList, RelativeLayout row) {
        this.detailList = detailList;
        this.row = row;
    }

    @Override
    public final void run() {
        detailList.addView(row);
    }
}
