package barcode;

/**
 * Thrown when a QR code cannot be encoded from the given text (for example, text too long for a
 * QR code, or an empty size).
 */
public class QrGenerationException extends Exception {

    public QrGenerationException(String message) {
        super(message);
    }

    public QrGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
