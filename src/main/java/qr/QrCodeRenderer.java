package qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

import barcode.QrGenerationException;

/**
 * Draws a QR code for the given text as a square bitmap, black modules on white, using zxing's
 * QRCodeWriter. The text is encoded as UTF-8, so non-ASCII camera and network names survive.
 */
public final class QrCodeRenderer {

    public final String text;

    public QrCodeRenderer(String text) {
        this.text = text;
    }

    /**
     * Renders the code size pixels wide and high (the quiet zone included).
     */
    public Bitmap render(int size) throws QrGenerationException {
        if (text == null || text.isEmpty()) {
            throw new QrGenerationException("Nothing to encode");
        }
        if (size <= 0) {
            throw new QrGenerationException("Invalid QR code size: " + size);
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            throw new QrGenerationException("QR code generation failed", e);
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
