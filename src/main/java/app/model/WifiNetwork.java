/*
 * Serializable wrapper around an Android ScanResult that reports its frequency band and prints as
 * the network SSID.
 */
package app.model;

import android.net.wifi.ScanResult;

import java.io.Serializable;

public final class WifiNetwork implements Serializable {

    private final static long serialVersionUID = 1L;

    public final ScanResult scanResult;

    public WifiNetwork(final ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    /**
     * Frequency is in MHz, and 2500 or more counts as 5 GHz: 5180 gives true and 2437 gives false.
     * Unlike toString, this throws when scanResult is null.
     */
    public final boolean is5GHz() {
        return scanResult.frequency >= 2500;
    }


    @Override
    public final String toString() {

        // A null scanResult prints as null instead of throwing.
        if (scanResult == null) {
            return null;
        } else {
            return scanResult.SSID;
        }
    }

}
