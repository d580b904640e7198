/*
 * Once the crib photo has loaded into crib_mark_image, this draws a 16 by 9 grid over a mutable
 * copy of it. It fills every cell marked in fragment.cribMarks and adds outline strips on the
 * sides chosen by the fragment's edge checks, then shows the result in crib_mark_grid. The
 * tap-to-mark hint is hidden whenever at least one cell is marked, and a load error changes
 * nothing.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import tr.com.obbetec.invidyo.R;

public final class CribMarkCallback implements Callback {

    public final SleepAnalysisFragment fragment;

    public CribMarkCallback(SleepAnalysisFragment sleepAnalysisFragment) {

        fragment = sleepAnalysisFragment;
    }

    @Override
    public void onSuccess() {

        // Skips all drawing if the fragment is no longer attached, since getResources() on a
        // detached fragment throws.
        if (fragment.isAdded())
        {
            ImageView imageView = (ImageView) fragment.rootView.findViewById(R.id.crib_mark_grid);

            ImageView child = fragment.rootView.findViewById(R.id.crib_mark_image);
            // Assumes the loaded image is a BitmapDrawable; the grid is sized from that bitmap's
            // pixel size, not from the view's size.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) child).getDrawable();
            Bitmap originalImage = bitmapDrawable.getBitmap();

            Paint mFillPaint = new Paint();
            mFillPaint.setAntiAlias(true);
            mFillPaint.setColor(fragment.getResources().getColor(R.color.crib_mark_fill));


            Paint mOutlinePaint = new Paint();
            mOutlinePaint.setAntiAlias(true);
            mOutlinePaint.setColor(fragment.getResources().getColor(R.color.crib_mark_border));


            Paint mGridPaint = new Paint();
            mGridPaint.setAntiAlias(true);
            mGridPaint.setColor(fragment.getResources().getColor(R.color.crib_mark_grid));

            Bitmap icon = Bitmap.createBitmap(originalImage);
            // Canvas needs a mutable bitmap, so the copy is made mutable in ARGB_8888 and all
            // drawing goes onto it.
            icon = icon.copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(icon);

            // the image is divided into cells, 16 across and 9 down
            int cellHeight = originalImage.getHeight() / 9;
            // Integer division drops remainders. A 1000x600 image gives 62x66 cells, leaving 8 px
            // at the right and 6 px at the bottom outside any cell.
            int cellWidth = originalImage.getWidth() / 16;
            for (int x = 1; x < 16; x++) {
                float x_pos = x * cellWidth;
                // Vertical lines take their thickness from 5% of the cell height (5 px for 100 px
                // cells) and start at each interior column boundary.
                float x_pos_2 = x_pos + (cellHeight * 0.05f);

                canvas.drawRect(x_pos, 0, x_pos_2, originalImage.getHeight(), mGridPaint);
            }

            // Only interior lines are drawn, because y = 0 and y = 9 are the image edges.
            for (int y = 1; y < 9; y++) {
                float y_pos = y * cellHeight;
                // Horizontal lines take their thickness from the cell width instead, so the two
                // line directions differ in thickness when cells are not square.
                float y_pos_2 = y_pos + (cellWidth * 0.05f);

                canvas.drawRect(0, y_pos, originalImage.getWidth(), y_pos_2, mGridPaint);
            }

            boolean markExists = false;

            for (int i = 0; i < fragment.cribMarks.length; i++) {
                if (fragment.cribMarks[i]) {
                    // Marks are stored row-major, 16 per row. Index 35 is row 2, column 3, which
                    // fills the rectangle from (186, 132) to (248, 198) for 62x66 cells.
                    int rowno = i / 16;
                    int colno = i % 16;
                    float left = (float) colno * cellWidth;
                    float right = (float) (colno + 1) * cellWidth;
                    float top = (float) rowno * cellHeight;
                    float bottom = ((float) (rowno + 1) * cellHeight);

                    // The fill is painted before the edge strips so the outline stays on top of
                    // it.
                    canvas.drawRect(left, top, right, bottom, mFillPaint);

                    // Each edge strip covers 10% of the cell (10px for 100px cells). It is drawn
                    // only on sides where the matching isLeftEdge/isRightEdge/isTopEdge/isBottomEdge check is true.
                    if (SleepAnalysisFragment.isLeftEdge(fragment, i, fragment.cribMarks))
                        canvas.drawRect(left, top, right - 0.9f * cellWidth, bottom, mOutlinePaint);

                    if (SleepAnalysisFragment.isRightEdge(fragment, i, fragment.cribMarks))
                        canvas.drawRect(left + 0.9f * cellWidth, top, right, bottom, mOutlinePaint);

                    if (SleepAnalysisFragment.isTopEdge(fragment, i, fragment.cribMarks))
                        canvas.drawRect(left, top, right, bottom - 0.9f * cellHeight, mOutlinePaint);

                    if (SleepAnalysisFragment.isBottomEdge(fragment, i, fragment.cribMarks))
                        canvas.drawRect(left, top + 0.9f * cellHeight, right, bottom, mOutlinePaint);


                    markExists = true;
                }
            }

            // Any single marked cell hides the hint; with no marks, or an empty array, the hint is
            // shown.
            if (markExists)
                fragment.rootView.findViewById(R.id.tap_to_mark_text).setVisibility(View.GONE);
            else
                fragment.rootView.findViewById(R.id.tap_to_mark_text).setVisibility(View.VISIBLE);

            ImageView fake_imageView = (ImageView) fragment.rootView.findViewById(R.id.crib_mark_grid);

            fake_imageView.setAdjustViewBounds(true);
            // The grid view shows the drawn copy, and adjustViewBounds lets the view resize to
            // keep the bitmap's aspect ratio.
            fake_imageView.setImageBitmap(icon);
        }
    }

    @Override
    public void onError(Exception e) {
    }
}
