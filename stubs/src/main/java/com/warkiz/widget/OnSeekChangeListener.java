// Stand-in for IndicatorSeekBar's OnSeekChangeListener (com.warkiz.widget, not served by any registry): only the members this app calls.
package com.warkiz.widget;

/** Hears an IndicatorSeekBar: each progress change, and the start and end of a drag. */
public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
