/*
 * Puts WatchCameraActivity's bottom menu into its expanded state. It reveals the three extra
 * drawer buttons and sets the expand label to the "less" text. It rotates the arrow icon by 180
 * degrees, swaps in the v3 drawable, clears its tint with a null colour filter and resets the
 * label colour. The drawer borders are shown 100 ms later through the shared main handler.
 */
package tr.com.obbetec.invidyo.activity;

import android.graphics.ColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tr.com.obbetec.invidyo.R;

public final class ExpandMenuTask implements Runnable {
    public final WatchCameraActivity activity;

    public ExpandMenuTask(WatchCameraActivity watchCameraActivity) {
        this.activity = watchCameraActivity;
    }

    @Override
    public final void run() {
        // The three buttons are looked up in bottomMenuDrawer and the label text in bottomMenu.
        // The arrow, the label colour and the borders are found across the whole activity view
        // tree.
        this.activity.bottomMenuDrawer.findViewById(R.id.menu_faces_button).setVisibility(View.VISIBLE);
        this.activity.bottomMenuDrawer.findViewById(R.id.menu_memories_button).setVisibility(View.VISIBLE);
        this.activity.bottomMenuDrawer.findViewById(R.id.menu_smiles_button).setVisibility(View.VISIBLE);
        ((TextView) this.activity.bottomMenu.findViewById(R.id.menu_expand_title_text)).setText(R.string.less);
        ((ImageView) this.activity.findViewById(R.id.menu_expand_image)).setRotation(180.0f);
        ((ImageView) this.activity.findViewById(R.id.menu_expand_image)).setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_menu_more_v3));
        ((ImageView) this.activity.findViewById(R.id.menu_expand_image)).setColorFilter((ColorFilter) null);
        ((TextView) this.activity.findViewById(R.id.menu_expand_title_text)).setTextColor(this.activity.getResources().getColor(R.color.menu_button_unselected));
        // Borders appear shortly after the expanded buttons
        BaseActivity.mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                ExpandMenuTask.this.activity.findViewById(R.id.menu_drawer_borders).setVisibility(View.VISIBLE);
            }
        }, 100L);
    }
}
