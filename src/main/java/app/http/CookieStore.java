/*
 * Holds cookies keyed by domain, each domain mapping a cookie name to that cookie's attribute map.
 * It also holds a US-locale formatter for parsing expires dates, and toString prints the map.
 */
package app.http;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CookieStore {
        public final SimpleDateFormat dateFormat;
        public final HashMap<String,Map> cookies;
        public CookieStore() {
            this.cookies = new HashMap(10);
            this.dateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy hh:mm:ss z", Locale.US);
        }

        @Override
        public final String toString() {
            return this.cookies.toString();
        }


    }
