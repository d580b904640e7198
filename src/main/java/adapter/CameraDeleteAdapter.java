/*
 * Fills each row of a camera-removal list with the entry's title and a delete button. The button
 * gets a DeleteButtonListener bound to this adapter and the row position, and that listener opens
 * the confirmation dialog. The AccountActivity is kept in activity so the later dialog handlers
 * can start its delete task.
 */
package adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import app.model.Settings;
import tr.com.obbetec.invidyo.R;
import tr.com.obbetec.invidyo.activity.AccountActivity;

public final class CameraDeleteAdapter extends ListAdapter<Settings> {

    public CameraDeleteAdapter(AccountActivity accountActivity, List<Settings> list) {
        this.items = list;
    this.activity=accountActivity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so the listener is
        // always bound to this position.
        View standardView = inflater.inflate(R.layout.delete_cam_row, null);
        // A null title is shown as an empty string.
        String video_name = items.get(position).title != null ? ""+items.get(position).title : "";

        TextView name_text = (TextView) standardView.findViewById(R.id.cam_name_text);

        name_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources()
                .getDimension(R.dimen.expanded_container_inner_text));
        name_text.setText(video_name);

        ((ImageButton) standardView.findViewById(R.id.delete_button))
                .setOnClickListener(new DeleteButtonListener(this, position));

        return standardView;
    }
}
