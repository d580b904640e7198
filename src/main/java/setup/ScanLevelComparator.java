/*
 * Orders wifi networks by descending signal level; for example, levels -40 and -70 give -70 -
 * (-40) = -30, so -40 sorts first.
 */
package setup;

import app.model.WifiNetwork;

import java.util.Comparator;

public final class ScanLevelComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        WifiNetwork wifiNetwork01 = (WifiNetwork) o1;
        WifiNetwork wifiNetwork02 = (WifiNetwork) o2;
        return wifiNetwork02.scanResult.level - wifiNetwork01.scanResult.level;
    }
}
