/*
 * Watches global layout to tell whether the soft keyboard is open over the sleep edit panel. When
 * the visible window is much shorter than the screen it collapses the host's bottom menu and
 * scrolls the edit panel to its end; otherwise it restores the menu. The fragment's pendingScroll
 * flag records that the open state was already handled.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import app.api.LoadException;
import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.R;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SleepAnalysisFragment fragment;

    public KeyboardLayoutListener(SleepAnalysisFragment sleepAnalysisFragment) {
        this.fragment = sleepAnalysisFragment;
    }

    @Override
    public final void onGlobalLayout() {
        SleepAnalysisFragment sleepAnalysisFragment = this.fragment;
        Rect rect = new Rect();
        try {
            sleepAnalysisFragment.getHostActivity().findViewById(R.id.container).getWindowVisibleDisplayFrame(rect);
            int keyboardHeight = 0;
            try {
                // The hidden height is screen height minus visible frame height, e.g. 2000 minus
                // 1100 gives 900.
                keyboardHeight = ((BaseActivity) sleepAnalysisFragment.getHostActivity()).getScreenHeight() - (rect.bottom - rect.top);
            } catch (LoadException ignored) {
            }
            // More than a quarter of the screen counts as open: 900 exceeds 500, so the example is
            // treated as keyboard open.
            if (keyboardHeight > ((BaseActivity) sleepAnalysisFragment.getHostActivity()).getScreenHeight() / 4) {
                // pendingScroll makes the collapse and scroll run once per opening, not on every
                // layout pass.
                if (!sleepAnalysisFragment.pendingScroll) {
                    try {
                        // The scroll distance is the last child's bottom plus bottom padding minus
                        // (scrollY plus height), e.g. 3000 + 0 - (1000 + 1200) gives 800.
                        sleepAnalysisFragment.getHostActivity().findViewById(tr.com.obbetec.invidyo.R.id.bottom_menu).getLayoutParams().height = 0;
                        sleepAnalysisFragment.getHostActivity().findViewById(tr.com.obbetec.invidyo.R.id.menu_actual).setVisibility(View.GONE);
                        ((ScrollView) sleepAnalysisFragment.rootView.findViewById(tr.com.obbetec.invidyo.R.id.sleep_log_edit_panel)).smoothScrollBy(0,
                                ((ScrollView) sleepAnalysisFragment.rootView.findViewById(tr.com.obbetec.invidyo.R.id.sleep_log_edit_panel))
                                        .getChildAt(((ScrollView) sleepAnalysisFragment.rootView.findViewById(tr.com.obbetec.invidyo.R.id.sleep_log_edit_panel)).getChildCount() - 1).getBottom()
                                        + ((ScrollView) sleepAnalysisFragment.rootView.findViewById(tr.com.obbetec.invidyo.R.id.sleep_log_edit_panel)).getPaddingBottom()
                                        - (((ScrollView) sleepAnalysisFragment.rootView.findViewById(tr.com.obbetec.invidyo.R.id.sleep_log_edit_panel)).getScrollY()
                                        + ((ScrollView) sleepAnalysisFragment.rootView.findViewById(tr.com.obbetec.invidyo.R.id.sleep_log_edit_panel)).getHeight()));
                    } catch (LoadException ignored) {
                    }
                    sleepAnalysisFragment.pendingScroll = true;
                    return;
                }
                return;
            }
            try {
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, giving the menu back its natural
                // height.
                sleepAnalysisFragment.getHostActivity().findViewById(tr.com.obbetec.invidyo.R.id.bottom_menu).getLayoutParams().height = -2;
                sleepAnalysisFragment.getHostActivity().findViewById(tr.com.obbetec.invidyo.R.id.menu_actual).setVisibility(View.VISIBLE);
            } catch (LoadException ignored) {
            }
            // Clearing the flag lets the next keyboard opening scroll again.
            sleepAnalysisFragment.pendingScroll = false;
        } catch (LoadException ignored) {
        }
    }
}
