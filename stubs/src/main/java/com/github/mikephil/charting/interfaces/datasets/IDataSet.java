// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), not served by any registry: only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** A labelled series of entries with its colours and value-label settings. */
public interface IDataSet<T extends Entry> {
    /**
     * Only the members this app calls are declared here; MPAndroidChart's IDataSet also has entry
     * lookup by x value, entry adding and removing, and more.
     */
    float getYMin();
    float getYMax();
    float getXMin();
    float getXMax();
    int getEntryCount();
    void calcMinMax();
    T getEntryForIndex(int index);
    int getEntryIndex(T e);
    String getLabel();
    void setLabel(String label);
    List<Integer> getColors();
    int getColor();
    int getColor(int index);
    void setValueFormatter(ValueFormatter f);
    ValueFormatter getValueFormatter();
    boolean needsFormatter();
    void setValueTextColor(int color);
    void setValueTextColors(List<Integer> colors);
    int getValueTextColor();
    int getValueTextColor(int index);
    void setValueTextSize(float size);
    float getValueTextSize();
    void setDrawValues(boolean enabled);
    boolean isDrawValuesEnabled();
    void setHighlightEnabled(boolean enabled);
    boolean isHighlightEnabled();
    YAxis.AxisDependency getAxisDependency();
    void setAxisDependency(YAxis.AxisDependency dependency);
    void setVisible(boolean visible);
    boolean isVisible();
}
