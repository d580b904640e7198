/*
 * Forwards a tap anywhere on an insight row to that row's expand arrow, so both run the same
 * expand handling.
 */
package app.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tr.com.obbetec.invidyo.R;

public final class InsightRowClickListener implements View.OnClickListener {
    public final RelativeLayout row;

    public InsightRowClickListener(RelativeLayout row) {
        this.row = row;
    }

    @Override
    public final void onClick(View v) {
        ((ImageView)row.findViewById(R.id.insight_expand_arrow)).callOnClick();
    }
}
