// Stand-in for StackedHorizontalProgressBar (github.nisrulz.stackedhorizontalprogressbar, not served by any registry): only the members this app calls.
package github.nisrulz.stackedhorizontalprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar; max, progress and visibility are the platform ProgressBar's.
 */
public class StackedHorizontalProgressBar extends ProgressBar {

    public StackedHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public StackedHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
