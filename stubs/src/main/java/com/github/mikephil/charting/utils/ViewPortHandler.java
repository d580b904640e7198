// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), not served by any registry: only the members this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * Holds the chart's size, the content rectangle inside the axis offsets and the touch matrix
 * (horizontal scale and scroll of the content).
 */
public class ViewPortHandler {
    protected final Matrix mMatrixTouch = new Matrix();
    protected RectF mContentRect = new RectF();
    protected float mChartWidth = 0f;
    protected float mChartHeight = 0f;
    private float mMinScaleX = 1f;
    private float mMaxScaleX = Float.MAX_VALUE;
    private float mScaleX = 1f;
    private float mTransX = 0f;
    private final float[] matrixBuffer = new float[9];

    public void setChartDimens(float width, float height) {
        float offsetLeft = this.offsetLeft();
        float offsetTop = this.offsetTop();
        float offsetRight = this.offsetRight();
        float offsetBottom = this.offsetBottom();
        mChartHeight = height;
        mChartWidth = width;
        restrainViewPort(offsetLeft, offsetTop, offsetRight, offsetBottom);
    }

    public boolean hasChartDimens() {
        return mChartHeight > 0 && mChartWidth > 0;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public MPPointF getContentCenter() {
        return MPPointF.getInstance(mContentRect.centerX(), mContentRect.centerY());
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getTransX() {
        return mTransX;
    }

    /** Resets the touch matrix to no scale and no scroll, written into outputMatrix. */
    public void fitScreen(Matrix outputMatrix) {
        outputMatrix.reset();
    }

    public Matrix fitScreen() {
        Matrix m = new Matrix();
        fitScreen(m);
        return m;
    }

    /** Takes newMatrix as the touch matrix, keeps it within the limits and returns it. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        mMatrixTouch.set(newMatrix);
        limitTransAndScale(mMatrixTouch, mContentRect);
        if (invalidate && chart != null) chart.invalidate();
        newMatrix.set(mMatrixTouch);
        return newMatrix;
    }

    /** Scrolls so that the given pixel x comes to the left edge of the content. */
    public void centerViewPort(float[] transformedPts, View view) {
        Matrix save = new Matrix(mMatrixTouch);
        float x = transformedPts[0] - offsetLeft();
        save.postTranslate(-x, 0f);
        refresh(save, view, true);
    }

    /** Keeps the horizontal scale within its limits and the scroll within the scaled content. */
    public void limitTransAndScale(Matrix matrix, RectF content) {
        matrix.getValues(matrixBuffer);
        float scaleX = Math.min(Math.max(mMinScaleX, matrixBuffer[Matrix.MSCALE_X]), mMaxScaleX);
        float width = content.width();
        float maxTransX = -width * (scaleX - 1f);
        float transX = Math.min(Math.max(matrixBuffer[Matrix.MTRANS_X], maxTransX), 0f);
        mScaleX = scaleX;
        mTransX = transX;
        matrixBuffer[Matrix.MSCALE_X] = scaleX;
        matrixBuffer[Matrix.MTRANS_X] = transX;
        matrixBuffer[Matrix.MSCALE_Y] = 1f;
        matrixBuffer[Matrix.MTRANS_Y] = 0f;
        matrix.setValues(matrixBuffer);
    }

    public void setMinMaxScaleX(float minScaleX, float maxScaleX) {
        if (minScaleX < 1f) minScaleX = 1f;
        if (maxScaleX == 0f) maxScaleX = Float.MAX_VALUE;
        mMinScaleX = minScaleX;
        mMaxScaleX = maxScaleX;
        limitTransAndScale(mMatrixTouch, mContentRect);
    }

    public boolean canScrollX() {
        return mScaleX > 1f;
    }
}
