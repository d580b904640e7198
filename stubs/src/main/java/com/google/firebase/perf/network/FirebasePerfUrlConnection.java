// Stand-in for firebase-perf's FirebasePerfUrlConnection (not served by any registry): only the members this app calls.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Network-request tracing wrapper: without the performance SDK a connection is used as it is.
 */
public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /** Returns the connection itself. */
    public static Object instrument(Object connection) {
        return connection;
    }

    /** Opens the URL's stream. */
    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
