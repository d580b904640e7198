/*
 * Loads the current camera's snapshot into crib_mark_image_s through the session helper. Once that
 * succeeds, it draws the marked crib cells over a copy of the snapshot and shows the result in
 * crib_mark_grid_s. cribMarks is read as a row-major 16×9 grid. Each marked cell is filled, and
 * thin border strips are drawn on the sides where the fragment's isLeftEdge, isRightEdge,
 * isTopEdge or isBottomEdge checks report an edge of the marked area. When drawing finishes,
 * update_crib_panel is made visible. A LoadException, or an error reported by the image load, is
 * swallowed, and the grid and panel stay as they were.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import app.api.LoadException;
import com.squareup.picasso.Callback;

import tr.com.obbetec.invidyo.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class CribMarkGridRenderer implements Runnable {
    public final SleepAnalysisFragment.LoadSleepDataTask holder;

    public CribMarkGridRenderer(SleepAnalysisFragment.LoadSleepDataTask loadSleepDataTask) {
        this.holder = loadSleepDataTask;
    }

    public void run() {
        try {
            SleepAnalysisFragment.LoadSleepDataTask loadSleepDataTask = this.holder;
            loadSleepDataTask.fragment.getInvidyoActivity().sessionHelper.loadWithCallback("https://vendor.example/vms/" + this.holder.fragment.getWatchCameraActivity().currentResource.getId(), (ImageView) this.holder.fragment.rootView.findViewById(R.id.crib_mark_image_s), true, new Callback() {
                public void onError(Exception exc) {
                }

                public void onSuccess() {
                    // The callback can arrive after the fragment has been detached, and
                    // getResources would then throw, so nothing is drawn in that case.
                    if (CribMarkGridRenderer.this.holder.fragment.isAdded()) {
                        ImageView gridImage = (ImageView) CribMarkGridRenderer.this.holder.fragment.rootView.findViewById(R.id.crib_mark_grid_s);
                        // This assumes the loaded image is held as a BitmapDrawable; the grid is
                        // sized from this bitmap, not from the view.
                        Bitmap shot = ((BitmapDrawable) ((RoundedImageView) CribMarkGridRenderer.this.holder.fragment.rootView.findViewById(R.id.crib_mark_image_s)).getDrawable()).getBitmap();
                        Paint fillPaint = new Paint();
                        fillPaint.setAntiAlias(true);
                        fillPaint.setColor(CribMarkGridRenderer.this.holder.fragment.getResources().getColor(R.color.crib_mark_fill));
                        Paint borderPaint = new Paint();
                        borderPaint.setAntiAlias(true);
                        borderPaint.setColor(CribMarkGridRenderer.this.holder.fragment.getResources().getColor(R.color.crib_mark_border));
                        // Canvas needs a mutable bitmap, so the snapshot is copied as mutable
                        // ARGB_8888. Drawing happens on this copy, and the snapshot shown
                        // underneath stays untouched.
                        Bitmap gridBitmap = Bitmap.createBitmap(shot).copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(gridBitmap);
                        int i = 0;
                        // Crib marks are cells of a 16x9 grid laid over the snapshot
                        while (i < CribMarkGridRenderer.this.holder.fragment.cribMarks.length) {
                            if (CribMarkGridRenderer.this.holder.fragment.cribMarks[i]) {
                                // Row-major index to cell: i = 37 gives row 37 / 16 = 2 and column
                                // 37 % 16 = 5.
                                int second = i / 16;
                                int first = i % 16;
                                // Integer division drops leftover pixels. For a 1000-pixel-wide
                                // shot, width1 = 62 and the last 8 pixels on the right are never
                                // covered. For a 1280×720 shot, cells are 80×80, so cell 37 spans
                                // x 400–480 and y 160–240.
                                int height1 = shot.getHeight() / 9;
                                int width1 = shot.getWidth() / 16;
                                float startX1 = ((float) (first * width1)) + 0.0f;
                                float startY1 = ((float) (second * height1)) + 0.0f;
                                float endY1 = ((float) ((second + 1) * height1)) + 0.0f;
                                float endX1 = ((float) ((first + 1) * width1)) + 0.0f;
                                canvas.drawRect(startX1,startY1,endX1,endY1,fillPaint);
                                if (SleepAnalysisFragment.isLeftEdge(CribMarkGridRenderer.this.holder.fragment, i, CribMarkGridRenderer.this.holder.fragment.cribMarks)) {
                                    // The left border is the first tenth of the cell: with width1
                                    // = 80, x runs from 400 to 480 − 72 = 408.
                                    canvas.drawRect(startX1,startY1,endX1 - (((float) width1) * 0.9f),endY1,borderPaint);
                                }
                                if (SleepAnalysisFragment.isRightEdge(CribMarkGridRenderer.this.holder.fragment, i, CribMarkGridRenderer.this.holder.fragment.cribMarks)) {
                                    // The right border is the last tenth: it starts at 400 + 72 =
                                    // 472 and ends at 480.
                                    canvas.drawRect(((float) (((float) width1) * 0.9f)) + startX1,startY1,endX1,endY1,borderPaint);


                                }
                                if (SleepAnalysisFragment.isTopEdge(CribMarkGridRenderer.this.holder.fragment, i, CribMarkGridRenderer.this.holder.fragment.cribMarks)) {
                                    // The top border is the upper tenth of the cell; with height1
                                    // = 80 it covers y 160–168.
                                    canvas.drawRect(startX1,startY1,endX1,endY1 - (((float) height1) * 0.9f),borderPaint);
                                }
                                if (SleepAnalysisFragment.isBottomEdge(CribMarkGridRenderer.this.holder.fragment, i, CribMarkGridRenderer.this.holder.fragment.cribMarks)) {
                                    // The bottom border is the lower tenth of the cell; with
                                    // height1 = 80 it covers y 232–240.
                                    canvas.drawRect(startX1,((float) (((float) height1) * 0.9f)) + startY1,endX1,endY1,borderPaint);
                                }
                            }
                            i++;
                        }
                        // This is the same view as gridImage. Adjusting bounds lets it take the
                        // drawn bitmap's aspect ratio.
                        ImageView wrapper13 = (ImageView)    CribMarkGridRenderer.this.holder.fragment.rootView.findViewById(R.id.crib_mark_grid_s);
                        wrapper13.setAdjustViewBounds(true);
                        gridImage.setImageBitmap(gridBitmap);
                        // The panel is revealed only after a successful load and draw.
                        CribMarkGridRenderer.this.holder.fragment.rootView.findViewById(R.id.update_crib_panel).setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (LoadException e) {
        }
    }


}
