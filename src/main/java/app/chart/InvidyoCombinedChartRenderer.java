package app.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.BubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.renderer.BubbleChartRenderer;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Renderer of InvidyoCombinedChart. Bars are drawn as usual. Each bubble entry stands for a box
 * around a bar: x is the bar's centre, y its height and the size its width, so the box spans
 * x - size / 2 to x + size / 2 and 0 to y. The box is outlined in the set's colour for that
 * entry (transparent leaves it unseen) and its value label sits inside the top of the box, in
 * the set's value colour for that entry.
 */
public class InvidyoCombinedChartRenderer extends CombinedChartRenderer {

    public InvidyoCombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void createRenderers() {
        super.createRenderers();
        CombinedChart chart = (CombinedChart) mChart.get();
        if (chart == null) return;
        for (int i = 0; i < mRenderers.size(); i++) {
            if (mRenderers.get(i) instanceof BubbleChartRenderer) {
                mRenderers.set(i, new BoxRenderer(chart, mAnimator, mViewPortHandler));
            }
        }
    }

    /** Draws bubble entries as outlined boxes with their labels inside. */
    public static class BoxRenderer extends BubbleChartRenderer {
        private final RectF box = new RectF();
        private final float radius = Utils.convertDpToPixel(2f);

        public BoxRenderer(BubbleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(1.5f));
        }

        private void boxOf(Transformer trans, BubbleEntry e) {
            float half = e.getSize() / 2f;
            box.set(e.getX() - half, e.getY() * mAnimator.getPhaseY(), e.getX() + half, 0f);
            trans.rectValueToPixel(box);
        }

        @Override
        protected void drawDataSet(Canvas c, IBubbleDataSet dataSet) {
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
            for (int j = 0; j < dataSet.getEntryCount(); j++) {
                boxOf(trans, dataSet.getEntryForIndex(j));
                if (box.right < mViewPortHandler.contentLeft() || box.left > mViewPortHandler.contentRight()) continue;
                mRenderPaint.setColor(dataSet.getColor(j));
                c.drawRoundRect(box, radius, radius, mRenderPaint);
            }
        }

        @Override
        public void drawValues(Canvas c) {
            BubbleData bubbleData = mChart.getBubbleData();
            if (bubbleData == null) return;
            float padding = Utils.convertDpToPixel(3f);
            for (IBubbleDataSet set : bubbleData.getDataSets()) {
                if (!set.isVisible() || !set.isDrawValuesEnabled()) continue;
                applyValueTextStyle(set);
                ValueFormatter formatter = set.getValueFormatter();
                if (formatter == null) formatter = new DefaultValueFormatter(0);
                Transformer trans = mChart.getTransformer(set.getAxisDependency());
                float textHeight = mValuePaint.getTextSize();
                for (int j = 0; j < set.getEntryCount(); j++) {
                    BubbleEntry e = set.getEntryForIndex(j);
                    boxOf(trans, e);
                    if (box.centerX() < mViewPortHandler.contentLeft() || box.centerX() > mViewPortHandler.contentRight()) continue;
                    String label = formatter.getPointLabel(e);
                    // Inside the top of the box when it is tall enough, otherwise just above it.
                    float y = box.height() >= textHeight + 2f * padding ? box.top + padding + textHeight : box.top - padding;
                    drawValue(c, label, box.centerX(), y, set.getValueTextColor(j));
                }
            }
        }
    }
}
