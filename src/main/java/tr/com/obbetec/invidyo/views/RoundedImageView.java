/*
 * Passes its three constructors straight to the rounded image view it extends, and adds a static
 * helper that makes a round bitmap: the source is scaled to a square, then drawn through a shader
 * as a circle on a new transparent bitmap.
 */
package tr.com.obbetec.invidyo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * The rounded image view of the layouts, plus the round notification icon helper.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The bitmap scaled to size×size and cut to a circle. */
    public static Bitmap roundBitmap(Bitmap bitmap, int size) {
        // A non-square source is stretched to the square, not cropped.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the scaled bitmap at its own coordinates, so the circle shows the
        // image's middle and the pixels outside the circle stay transparent.
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
