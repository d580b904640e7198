// Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget, not served by any registry): only the members this app calls.
package com.warkiz.widget;

/** One progress change of an IndicatorSeekBar, as handed to OnSeekChangeListener.onSeeking. */
public class SeekParams {

    /** The bar whose progress changed. */
    public IndicatorSeekBar seekBar;
    /** The new progress, rounded to a whole number. */
    public int progress;
    /** True when the change came from the user's touch, false when set from code. */
    public boolean fromUser;

    public SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
