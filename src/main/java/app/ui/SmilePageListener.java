/*
 * Binds the fragment's share bar to the page its pager selects. On each selection it shows the bar
 * and gives the share, download and delete buttons new listeners that carry this listener and the
 * selected video, so each action applies to the page on screen. Scroll callbacks are ignored.
 */
package app.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.model.Video;
import tr.com.obbetec.invidyo.R;

/**
 * Shows the share, download and delete actions for the selected smile.
 */
public final class SmilePageListener implements ViewPager.OnPageChangeListener {
    public final SmileFragment fragment;

    public SmilePageListener(SmileFragment smileFragment) {
        fragment = smileFragment;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes fragment.smiles, the list the pager's adapter was also given, so it
        // must be less than that list's size.
        final Video video = fragment.smiles.get(position);
        fragment.shareBar.setVisibility(View.VISIBLE);
        fragment.shareBar.findViewById(R.id.smile_pager_share_button).
                setOnClickListener(new ShareClickListener(this, video));
        fragment.shareBar.findViewById(R.id.smile_pager_download_button).
                setOnClickListener(new DownloadClickListener(this, video));
        fragment.shareBar.findViewById(R.id.smile_pager_delete_button).
                setOnClickListener(new DeleteClickListener(this, video));
    }
}
