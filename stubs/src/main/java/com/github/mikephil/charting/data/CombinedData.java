// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), not served by any registry: only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.ArrayList;
import java.util.List;

/** Bar, bubble and line data drawn in one chart; the data sets list holds all of theirs. */
public class CombinedData extends BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<? extends Entry>> {
    private LineData mLineData;
    private BarData mBarData;
    private BubbleData mBubbleData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public void setData(BubbleData data) {
        mBubbleData = data;
        notifyDataChanged();
    }

    @Override
    public void calcMinMax() {
        if (mDataSets == null) mDataSets = new ArrayList<>();
        mDataSets.clear();
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        mLeftAxisMax = -Float.MAX_VALUE;
        mLeftAxisMin = Float.MAX_VALUE;
        mRightAxisMax = -Float.MAX_VALUE;
        mRightAxisMin = Float.MAX_VALUE;
        for (ChartData data : getAllData()) {
            data.calcMinMax();
            List<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>> sets = data.getDataSets();
            mDataSets.addAll(sets);
            if (data.getDataSetCount() == 0) continue;
            if (data.getYMax() > mYMax) mYMax = data.getYMax();
            if (data.getYMin() < mYMin) mYMin = data.getYMin();
            if (data.getXMax() > mXMax) mXMax = data.getXMax();
            if (data.getXMin() < mXMin) mXMin = data.getXMin();
            for (IBarLineScatterCandleBubbleDataSet<? extends Entry> set : sets) {
                if (set.getEntryCount() == 0) continue;
                if (set.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                    if (set.getYMax() > mLeftAxisMax) mLeftAxisMax = set.getYMax();
                    if (set.getYMin() < mLeftAxisMin) mLeftAxisMin = set.getYMin();
                } else {
                    if (set.getYMax() > mRightAxisMax) mRightAxisMax = set.getYMax();
                    if (set.getYMin() < mRightAxisMin) mRightAxisMin = set.getYMin();
                }
            }
        }
    }

    public BubbleData getBubbleData() {
        return mBubbleData;
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    /** The sub data present, in the order bar, bubble, line. */
    public List<BarLineScatterCandleBubbleData> getAllData() {
        // MPAndroidChart lists line data first, then bar, scatter, candle and bubble. So when line
        // data sits beside bar or bubble data, a data index read by getDataByIndex points at
        // different data here than there.
        List<BarLineScatterCandleBubbleData> data = new ArrayList<>();
        if (mBarData != null) data.add(mBarData);
        if (mBubbleData != null) data.add(mBubbleData);
        if (mLineData != null) data.add(mLineData);
        return data;
    }

    public BarLineScatterCandleBubbleData getDataByIndex(int index) {
        List<BarLineScatterCandleBubbleData> all = getAllData();
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    public int getDataIndex(ChartData data) {
        return getAllData().indexOf(data);
    }

    @Override
    public void notifyDataChanged() {
        if (mLineData != null) mLineData.notifyDataChanged();
        if (mBarData != null) mBarData.notifyDataChanged();
        if (mBubbleData != null) mBubbleData.notifyDataChanged();
        calcMinMax();
    }

    @Override
    public Entry getEntryForHighlight(Highlight highlight) {
        // MPAndroidChart gives null here unless an entry matches both x and y, or y is NaN. This
        // stub also falls back to the first entry at that x.
        BarLineScatterCandleBubbleData data = getDataByIndex(highlight.getDataIndex());
        if (data == null) return null;
        return data.getEntryForHighlight(highlight);
    }
}
