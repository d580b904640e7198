// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), not served by any registry: only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Bars; a stacked entry counts its negative and positive sums into the y bounds. */
public class BarDataSet extends BarLineScatterCandleBubbleDataSet<BarEntry> implements IBarDataSet {
    private int mStackSize = 1;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
        calcStackSize(yVals);
    }

    private void calcStackSize(List<BarEntry> yVals) {
        if (yVals == null) return;
        for (BarEntry e : yVals) {
            float[] vals = e.getYVals();
            if (vals != null && vals.length > mStackSize) mStackSize = vals.length;
        }
    }

    @Override
    protected void calcMinMax(BarEntry e) {
        if (e == null || Float.isNaN(e.getY())) return;
        if (e.getYVals() == null) {
            if (e.getY() < mYMin) mYMin = e.getY();
            if (e.getY() > mYMax) mYMax = e.getY();
        } else {
            if (-e.getNegativeSum() < mYMin) mYMin = -e.getNegativeSum();
            if (e.getPositiveSum() > mYMax) mYMax = e.getPositiveSum();
        }
        if (e.getX() < mXMin) mXMin = e.getX();
        if (e.getX() > mXMax) mXMax = e.getX();
    }

    public int getStackSize() {
        return mStackSize;
    }

    public boolean isStacked() {
        return mStackSize > 1;
    }
}
