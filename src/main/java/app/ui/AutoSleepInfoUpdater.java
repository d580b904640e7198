/*
 * A Runnable that switches the auto-sleep info box to its enabled look. It sets the moon image,
 * the colour and text of the second explanation line, the background image and the crib button
 * label on views found under the owning task's fragment root view, then reveals the info wrapper
 * and the delay warning. The fragment's rootView must already be inflated, and the Runnable must
 * run on the UI thread because it changes views.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tr.com.obbetec.invidyo.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class AutoSleepInfoUpdater implements Runnable {
    /**
     * Only this task's fragment is used, both for view lookups and for its resources.
     */
    public final SleepAnalysisFragment.LoadSleepDataTask owner;

    public AutoSleepInfoUpdater(SleepAnalysisFragment.LoadSleepDataTask owner) {
        this.owner = owner;
    }

    /**
     * Each view is looked up again by id on every run. If the layout lacks one of these ids,
     * findViewById returns null and the chained setter throws a NullPointerException.
     */
    public void run() {
        ((ImageView) this.owner.fragment.rootView.findViewById(R.id.auto_sleep_info_box_auto_sleep_img)).setImageDrawable(this.owner.fragment.getResources().getDrawable(R.drawable.sleep_moon_enabled_bloom));
        ((TextView) this.owner.fragment.rootView.findViewById(R.id.auto_sleep_info_box_auto_sleep_exp_2)).setTextColor(this.owner.fragment.getResources().getColor(R.color.auto_sleep_enabled_color_1));
        ((TextView) this.owner.fragment.rootView.findViewById(R.id.auto_sleep_info_box_auto_sleep_exp_2)).setText(this.owner.fragment.getResources().getString(R.string.auto_sleep_exp2_en));
        ((RoundedImageView) this.owner.fragment.rootView.findViewById(R.id.auto_sleep_info_bg_img)).setImageDrawable(this.owner.fragment.getResources().getDrawable(R.drawable.auto_sleep_disabled_bg));
        ((TextView) this.owner.fragment.rootView.findViewById(R.id.mark_crib_button_text)).setText(this.owner.fragment.getResources().getString(R.string.tap_to_update_crib_button));
        // Both views are shown only after their images and text are set.
        this.owner.fragment.rootView.findViewById(R.id.auto_sleep_info_wrapper).setVisibility(View.VISIBLE);
        this.owner.fragment.rootView.findViewById(R.id.sleep_data_delay_warning).setVisibility(View.VISIBLE);
    }
}
