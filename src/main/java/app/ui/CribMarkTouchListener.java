/*
 * Lets the user mark or clear cells of a 16 by 9 grid over the crib image by touching or dragging.
 * The result is stored in the fragment's cribMarks array, one boolean per cell in row-major order.
 * Each event redraws a complete overlay: grid lines, a fill for each marked cell and border strips
 * on the sides that SleepAnalysisFragment's edge checks report. The fragment's firstLoad flag
 * carries the mark-or-clear mode from the down event to the moves that follow. The save button
 * text and the tap hint depend on whether any cell is marked.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import tr.com.obbetec.invidyo.R;

public final class CribMarkTouchListener implements View.OnTouchListener {
    public final SleepAnalysisFragment cribMarkFragment;

    public CribMarkTouchListener(SleepAnalysisFragment cribMarkFragment) {
        this.cribMarkFragment = cribMarkFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int eventAction = event.getAction();
        final ImageView gridImageView = cribMarkFragment.rootView.findViewById(R.id.crib_mark_grid);
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        // The overlay is sized from the crib image's bitmap rather than from the view. Cell sizes
        // below are therefore in bitmap pixels, while the touch position is in view pixels.
        final Bitmap bitmap = ((BitmapDrawable) ((ImageView) cribMarkFragment.rootView.findViewById(R.id.crib_mark_image)).getDrawable()).getBitmap();

        // calculate the touched cell of the 16 x 9 grid
        int startX = (int) Math.floor((float) touchX / gridImageView.getWidth() * 16);
        // The touch position is scaled to the grid view's size. On a 1600 by 900 view, a touch at
        // (250, 120) gives column floor(250 / 1600 * 16) = 2 and row floor(120 / 900 * 9) = 1.
        int startY = (int) Math.floor((float) touchY / gridImageView.getHeight() * 9);

        // Row-major index: column 2 and row 1 give 2 + 1 * 16 = 18.
        final int square = startX + startY * 16;

        // Touches outside the grid are consumed without changing anything, including drags past an
        // edge. A negative row always yields a negative square, and a row past the last is caught
        // by the array-length bound.
        if (startX < 0 || startX > 15 || square < 0 || square > cribMarkFragment.cribMarks.length - 1) {
            return true;
        }

        // on touch down, decide whether this drag marks or clears cells
        if (eventAction == MotionEvent.ACTION_DOWN) {
            // The first touched cell always flips. A marked cell starts an erase drag and an
            // unmarked cell starts a mark drag.
            if (cribMarkFragment.cribMarks[square]) {
                cribMarkFragment.firstLoad = false;
            } else {
                cribMarkFragment.firstLoad = true;
            }
        }

        // Move and up events reuse the mode chosen on down. Dragging across cells therefore sets
        // them all to one state instead of toggling each one.
        if (cribMarkFragment.firstLoad) {
            cribMarkFragment.cribMarks[square] = true;
        } else {
            cribMarkFragment.cribMarks[square] = false;
        }


        Paint selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        selectionPaint.setColor(cribMarkFragment.getResources().getColor(R.color.crib_mark_fill));
        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(cribMarkFragment.getResources().getColor(R.color.crib_mark_border));
        Paint gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(cribMarkFragment.getResources().getColor(R.color.crib_mark_grid));

        // A Canvas can only draw into a mutable bitmap, so the drawing goes into an ARGB_8888 copy
        // of the crib image.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);

        // Integer division: on a 1000 by 562 bitmap the cells are 62 by 62, so the last column and
        // row can stop a few pixels short of the edges.
        final int cellHeight = bitmap.getHeight() / 9;
        final int cellWidth = bitmap.getWidth() / 16;

        // draw vertical lines
        for (int i = 1; i < 16; i++) {
            canvas.drawRect(i * cellWidth, 0, i * cellWidth + cellHeight * 0.05f, bitmap.getHeight(), gridPaint);
        }

        // draw horizontal lines
        for (int i = 1; i < 9; i++) {
            canvas.drawRect(0, i * cellHeight, bitmap.getWidth(), i * cellHeight + cellWidth * 0.05f, gridPaint);
        }

        // Stays true only when no entry of cribMarks is set. That state selects the hint branch at
        // the end.
        boolean showHint = true;
        for (int y = 0; y < cribMarkFragment.cribMarks.length; y++) {
            if (cribMarkFragment.cribMarks[y]) {
                // Turns the index back into a cell: 18 gives row 18 / 16 = 1 and column 18 % 16 =
                // 2.
                int singleStartY = y / 16;
                int singleStartX = y % 16;

                // draw fill
                canvas.drawRect(singleStartX * cellWidth, singleStartY * cellHeight, (singleStartX + 1) * cellWidth, (singleStartY + 1) * cellHeight, selectionPaint);

                // draw left border
                if (SleepAnalysisFragment.isLeftEdge(cribMarkFragment, y, cribMarkFragment.cribMarks)) {
                    // A border strip is a tenth of the cell wide. It is drawn on a side only when
                    // the matching isLeftEdge/isRightEdge/isTopEdge/isBottomEdge check passes for that cell.
                    canvas.drawRect(singleStartX * cellWidth, singleStartY * cellHeight, (singleStartX + 1) * cellWidth - cellWidth * 0.9f, (singleStartY + 1) * cellHeight, borderPaint);
                }

                // draw right border
                if (SleepAnalysisFragment.isRightEdge(cribMarkFragment, y, cribMarkFragment.cribMarks)) {
                    canvas.drawRect(cellWidth * 0.9f + singleStartX * cellWidth, singleStartY * cellHeight, (singleStartX + 1) * cellWidth, (singleStartY + 1) * cellHeight, borderPaint);
                }

                // draw top border
                if (SleepAnalysisFragment.isTopEdge(cribMarkFragment, y, cribMarkFragment.cribMarks)) {
                    canvas.drawRect(singleStartX * cellWidth, singleStartY * cellHeight, (singleStartX + 1) * cellWidth, (singleStartY + 1) * cellHeight - cellHeight * 0.9f, borderPaint);
                }

                // draw bottom border
                if (SleepAnalysisFragment.isBottomEdge(cribMarkFragment, y, cribMarkFragment.cribMarks)) {
                    canvas.drawRect(singleStartX * cellWidth, cellHeight * 0.9f + singleStartY * cellHeight, (singleStartX + 1) * cellWidth, (singleStartY + 1) * cellHeight, borderPaint);
                }

                showHint = false;
            }
        }

        // Every event starts again from a copy of the crib image, so a cell cleared in cribMarks
        // disappears from the overlay without any explicit erase.
        ImageView cribMarkGridImage = cribMarkFragment.rootView.findViewById(R.id.crib_mark_grid);
        cribMarkGridImage.setAdjustViewBounds(true);
        cribMarkGridImage.setImageBitmap(newBitmap);

        // no cell marked: show the zero-crib save text and the tap hint
        if (showHint) {
            Button saveButton = cribMarkFragment.rootView.findViewById(R.id.save_crib_mark_button);
            saveButton.setText(cribMarkFragment.getResources().getText(R.string.save_zeo_crib));
            cribMarkFragment.rootView.findViewById(R.id.tap_to_mark_text).setVisibility(View.VISIBLE);
        } else {
            Button saveButton = cribMarkFragment.rootView.findViewById(R.id.save_crib_mark_button);
            saveButton.setText(cribMarkFragment.getResources().getText(R.string.save));
            cribMarkFragment.rootView.findViewById(R.id.tap_to_mark_text).setVisibility(View.GONE);
        }

        // Returning true, even for ignored touches, keeps the gesture's later move and up events
        // coming to this listener.
        return true;
    }
}
