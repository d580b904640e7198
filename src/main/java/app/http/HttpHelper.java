/*
 * Sends form-encoded POST requests over HTTPS and keeps a cookie jar of its own. sendPost forwards
 * to sendRequest, which can first wait for a SignInActivity's verification to finish and then
 * encodes the parameters. It opens the connection through openConnection2, which attaches the
 * matching, unexpired cookies for the host's parent domain, then writes the body and reads the
 * reply. A non-200 reply is replaced by a small XML message with the status text and code.
 * storeCookies then records Set-Cookie headers into the shared store and disconnects. Any
 * exception makes sendRequest return null.
 */
package app.http;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.api.InvidyoApi;
import app.auth.SignInActivity;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import tr.com.obbetec.invidyo.activity.BaseActivity;

public final class HttpHelper
{

    /**
     * One store is shared by every request and holds cookies keyed by parent domain.
     */
    public static final CookieStore cookieStore = new CookieStore();

    public static String sendPost(BaseActivity activity, String url, String username, String password, String... params)
    {
        // Passes no wait and no read timeout, so sendPost never waits for verification and keeps
        // the 350000 ms read timeout that openConnection2 sets.
        return sendRequest(activity, url, username, password, null, null, params);
    }

    public static String sendRequest(BaseActivity baseActivity, String url, String Username, String Password, Integer WaitForVerifyInSeconds, Integer ReadTimeoutMillis, String... params)
    {
        final String requestUid = UUID.randomUUID().toString().substring(0, 6);
        // Wait for a running verification before posting
        if (baseActivity != null
                && baseActivity instanceof SignInActivity)
            if (WaitForVerifyInSeconds != null) {
                // Both loops below draw on this one budget. With WaitForVerifyInSeconds 3 the
                // limit is 3000 ms, about 30 sleeps of 100 ms across both loops together.
                long waitTime = 0;
                long waitTimeLimit = WaitForVerifyInSeconds.intValue() * 1000L;
                SignInActivity signInActivity = (SignInActivity) baseActivity;
                // Stops when the task is null, has finished, or the budget runs out. Interruptions
                // are swallowed.
                while (signInActivity.verifyTask != null) {
                    if (!signInActivity.verifyTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                        signInActivity.verifyTask.getStatus().toString();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        // Counts a nominal 100 ms per sleep rather than measured time.
                        waitTime += 100;
                        if (waitTime > waitTimeLimit)
                            break;
                    } else
                        break;
                }
                // Sleeps while busy is true, on the same budget.
                while (signInActivity.busy) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    waitTime += 100;
                    if (waitTime > waitTimeLimit)
                        break;
                }
            }
        StringBuilder query = new StringBuilder("");
        StringBuilder response = new StringBuilder("");
        HttpsURLConnection connection = null;
        try {
            int i;
            // params must hold name/value pairs, since params[i + 1] is read for every name.
            // {"page","0","size","20"} becomes "page=0&size=20", with '&' only between pairs.
            for (i = 0; i < params.length; i += 2) {
                query.append(URLEncoder.encode(params[i], "UTF-8"));
                query.append('=');
                query.append(URLEncoder.encode(params[i + 1], "UTF-8"));
                if (i < params.length - 2)
                    query.append('&');
            }

            String body = query.toString();
            connection = openConnection2(url);
            // Applied after openConnection2, so it replaces the default read timeout set there.
            if (ReadTimeoutMillis != null)
                connection.setReadTimeout(ReadTimeoutMillis.intValue());
            if (Username != null && Password != null) {
                String credentials = Username + ":" + Password;
                // Basic auth is sent only when both credentials are given, and getBytes uses the
                // platform default charset.
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
            }
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // The body is written and the writer closed before the response code is read.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
            outputStreamWriter.write(body);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            if (responseCode == 200) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8);
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // Lines are joined without separators, so line breaks in the reply are
                    // dropped.
                    response.append(readLine);
                }
                bufferedReader.close();
                connection.getInputStream().close();
            } else {
                BufferedReader errorReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()), 8);
                // The error body is read to its end and discarded.
                while (errorReader.readLine() != null) {
                }
                // A 404 "Not Found" reply becomes "<msg><params><return>Not
                // Found</return><return-code>404</return-code></params></msg>", which callers
                // parse like a normal XML reply.
                response.append("<msg><params><return>" + responseMessage + "</return>" +
                        "<return-code>" + responseCode + "</return-code>" +
                        "</params></msg>");
                errorReader.close();
                connection.getErrorStream().close();
            }
            // Runs only after a reply was read, and storeCookies also disconnects the connection.
            storeCookies(connection);
        } catch (Exception e) {
            if (connection != null)
                connection.disconnect();
            // Any failure while encoding, connecting, writing or reading returns null instead of a
            // partial response.
            return null;
        }
        String result = response.toString();
        return result;
    }


    public static HttpsURLConnection openConnection2(String urlString) throws IOException {
        URL url = new URL(urlString);
        // The connection is wrapped by Firebase performance instrumentation and uses the TLS
        // socket factory from InvidyoApi.
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        httpsURLConnection.setSSLSocketFactory(InvidyoApi.getTlsSocketFactory());
        String path = url.getPath();
        // Cookies are kept per parent domain
        String host = url.getHost();
        // Drops the first label only when the host has two or more dots: "api.video.example.com"
        // becomes "video.example.com", and "example.com" stays as it is.
        if (host.indexOf('.') != host.lastIndexOf('.')) {
            host = host.substring(host.indexOf('.') + 1);
        }
        Map domainCookies = (Map) cookieStore.cookies.get(host);
        if (domainCookies != null) {
            StringBuffer rv = new StringBuffer("");
            Iterator iterator = domainCookies.keySet().iterator();
            while (iterator.hasNext()) {
                String cookie = (String) iterator.next();
                Map cookieAttributes = (Map) domainCookies.get(cookie);
                String pathRegex = (String) cookieAttributes.get("path");
                // A missing path or "/" matches every request path. Otherwise the request path
                // must start with the cookie path, as "/vms" matches "/vms/mobile/videolist".
                if (pathRegex == null || pathRegex.equals("/")) {
                    pathRegex = null;
                }
                if (pathRegex == null || (path.regionMatches(0, pathRegex, 0, pathRegex.length()) ? 1 : 0) != 0) {
                    boolean expire;
                    String expires = (String) cookieAttributes.get("expires");
                    if (expires != null) {
                        try {
                            // The cookie is sent while the current time is at or before its
                            // expiry. An unparseable expires drops the cookie, and a cookie with
                            // no expires is always sent.
                            expire = new Date().compareTo(cookieStore.dateFormat.parse(expires)) <= 0;
                        } catch (ParseException e) {
                            expire = false;
                        }
                    } else {
                        expire = true;
                    }
                    if (expire) {
                        if (rv.length() > 0) {
                            rv.append("; ");
                        }
                        // The cookie's value is stored in its attribute map under the cookie's own
                        // name.
                        rv.append(cookie).append('=').append((String) cookieAttributes.get(cookie));
                    }
                }
            }

            try {
                // Set whenever the domain has a map, even when no cookie matched and the header is
                // empty.
                httpsURLConnection.setRequestProperty("Cookie", rv.toString());
            } catch (IllegalStateException ise) {
                throw new IOException("Illegal State! Cookies cannot be set on a URLConnection that is already connected. Only call setCookies(java.net.URLConnection) AFTER calling java.net.URLConnection.connect().");
            }
        }


        // Defaults of a 60 s connect timeout and a 350 s read timeout. sendRequest may override
        // the read timeout.
        httpsURLConnection.setConnectTimeout(60000);
        httpsURLConnection.setReadTimeout(350000);
        httpsURLConnection.setUseCaches(true);
        return httpsURLConnection;
    }

    public static void storeCookies(HttpsURLConnection urlConnection) {
        if (cookieStore != null) {
            // Cookies are kept per parent domain
            String host = urlConnection.getURL().getHost();
            if (host.indexOf('.') != host.lastIndexOf('.')) {
                host = host.substring(host.indexOf('.') + 1);
            }
            Map domainCookies;
            // A domain map is created on a host's first reply even when that reply sets no
            // cookies.
            boolean containsKey = cookieStore.cookies.containsKey(host);
            if (containsKey) {
                domainCookies = (Map) cookieStore.cookies.get(host);
            } else {
                domainCookies = new HashMap(5);
                cookieStore.cookies.put(host, domainCookies);
            }
            String cookie;
            String[] pair;
            String key;
            int i = 1;
            // Scans headers from index 1 until the first null key.
            while (urlConnection.getHeaderFieldKey(i) != null) {
                if (urlConnection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                    Map cookieAttributes = new HashMap(10);
                    StringTokenizer st = new StringTokenizer(urlConnection.getHeaderField(i), ";");
                    if (st.hasMoreTokens()) {
                        cookie = st.nextToken();
                        // The first token is name=value split at its first '=', so the value may
                        // contain '='. The new cookie replaces any earlier one of the same name in
                        // this domain.
                        String cookieName = cookie.substring(0, cookie.indexOf('='));
                        String cookieValue = cookie.substring(cookie.indexOf('=') + 1, cookie.length());
                        domainCookies.put(cookieName, cookieAttributes);
                        cookieAttributes.put(cookieName, cookieValue);
                    }

                    while (st.hasMoreTokens()) {
                        // Attribute keys are trimmed and lower-cased, while values are kept as
                        // they are, so " Path=/vms" stores path → "/vms". Flags without '=' are
                        // dropped.
                        pair = st.nextToken().split("=");
                        if (1 < pair.length) {
                            key = pair[0].trim().toLowerCase();
                            cookieAttributes.put(key, pair[1]);
                        }
                    }
                }
                i++;
            }
        }
        // Disconnects once the headers have been read. sendRequest relies on this to release the
        // connection.
        urlConnection.disconnect();
    }

}
