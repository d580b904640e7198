/*
 * Holds one shared zero-length byte array; the class cannot be instantiated.
 */
package util;

public final class Bytes {

    public static final byte[] EMPTY = new byte[0];

    private Bytes() {
    }
}
