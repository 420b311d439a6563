/*
 * Sends HTTPS requests through one shared client object and hands back the connected
 * HttpsURLConnection, which the caller then reads. Each verb method opens a connection for the
 * URL, sets the method and, for POST and PUT, enables output; overloads fill missing arguments
 * with null. sendRequest then applies caller headers, the TLS socket factory, timeouts and fixed
 * default headers, writes any body and connects. PATCH goes out as a POST with an override header.
 * The only state is the socket factory built once in the private constructor.
 */
package net.solnovia.android.network;

import android.util.Base64;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import net.solnovia.android.App;

public class SharedHttpClient {
    private static final String TAG = SharedHttpClient.class.getSimpleName();
    /**
     * volatile keeps the published instance visible across threads. Every access still goes
     * through the lock in getInstance.
     */
    private static volatile SharedHttpClient sInstance = null;
    private TLSSocketFactory mSocketFactory;

    /**
     * Locks on every call, so at most one instance is ever created, even when the first calls come
     * at the same time.
     */
    public static SharedHttpClient getInstance() {
        synchronized (SharedHttpClient.class) {
            if (sInstance == null) {
                sInstance = new SharedHttpClient();
            }

            return sInstance;
        }
    }

    /**
     * If TLSSocketFactory cannot be built, the error is printed and the factory stays null.
     * Requests then keep the connection's default socket factory.
     */
    private SharedHttpClient() {
        try {
            mSocketFactory = new TLSSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public HttpsURLConnection delete(String url) throws IOException {
        return delete(url, null);
    }

    public HttpsURLConnection delete(String url, HashMap<String, String> headers) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("DELETE");
        return sendRequest(connection, headers, null, null);
    }

    public HttpsURLConnection get(String url) throws IOException {
        return get(url, null, null);
    }

    public HttpsURLConnection get(String url, HashMap<String, String> headers, QueryStringParams params) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(getUrlWithQueryString(url, params)).openConnection();

        return sendRequest(connection, headers, null, null);
    }

    public HttpsURLConnection get(String url, QueryStringParams params) throws IOException {
        return get(url, null, params);
    }

    public String getUrlWithQueryString(String url, QueryStringParams params) throws UnsupportedEncodingException {
        if (params != null) {
            String paramString = params.getParamString();
            if (url.indexOf("?") == -1) {
                url += "?" + paramString;
            } else {
                url += "&" + paramString;
            }
        }
        return url;
    }

    public HttpsURLConnection head(String url, HashMap<String, String> headers) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("HEAD");
        return sendRequest(connection, headers, null, null);
    }

    /**
     * Writes the override header into the caller's map, so headers must not be null and the map
     * still holds that header after the call.
     */
    public HttpsURLConnection patch(String url, HashMap<String, String> headers, byte[] postBody) throws IOException {
        headers.put("X-HTTP-Method-Override", "PATCH");
        return post(url, headers, postBody, null);
    }

    public HttpsURLConnection post(String url) throws IOException {
        return post(url, null, null, null);
    }

    public HttpsURLConnection post(String url, byte[] postBody) throws IOException {
        return post(url, null, postBody, null);
    }

    public HttpsURLConnection post(String url, byte[] postBody, String contentType) throws IOException {
        return post(url, null, postBody, contentType);
    }

    /**
     * setDoOutput(true) is what lets sendRequest write the body. Methods that leave it false never
     * send one.
     */
    public HttpsURLConnection post(String url, HashMap<String, String> headers, byte[] postBody, String contentType) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        return sendRequest(connection, headers, contentType, postBody);
    }

    public HttpsURLConnection put(String url, byte[] putBody) throws IOException {
        return put(url, null, putBody, null);
    }

    public HttpsURLConnection put(String url, HashMap<String, String> headers) throws IOException {
        return put(url, headers, null, null);
    }

    public HttpsURLConnection put(String url, HashMap<String, String> headers, byte[] putBody, String contentType) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("PUT");
        return sendRequest(connection, headers, contentType, putBody);
    }

    /**
     * Caller headers are set first and the defaults after them. Because setRequestProperty
     * replaces an existing value, the defaults win on any key both set.
     */
    private HttpsURLConnection sendRequest(HttpsURLConnection connection, HashMap<String,
            String> headers, String contentType, byte[] body) throws IOException {
        if (headers != null) {
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }
        }

        if (mSocketFactory != null) {
            connection.setSSLSocketFactory(mSocketFactory);
        }

        connection.setInstanceFollowRedirects(true);
        // Both timeouts are 60,000 ms, one minute each for connecting and for each read.
        connection.setConnectTimeout(60 * 1000 * 1);
        connection.setReadTimeout(60 * 1000 * 1);
        connection.setUseCaches(false);

        // These overwrite any caller-supplied Accept, Accept-Encoding, User-Agent or
        // Authorization, and Content-Type too when contentType is non-null.
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("User-Agent", App.sUserAgent);
        // Basic credentials come from a fixed string encoded with NO_WRAP, so the header value
        // contains no line break.
        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        // A body is written only when it is non-empty and output was enabled. A null or
        // zero-length body just connects.
        if (body != null && body.length > 0 && connection.getDoOutput()) {
            // Fixed-length mode sends Content-Length up front and streams the bytes without
            // buffering the whole request.
            connection.setFixedLengthStreamingMode(body.length);
            connection.connect();
            DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
            try {
                stream.write(body);
                stream.flush();
            } finally {
                // Closing in finally releases the output stream even if the write fails. The
                // IOException still reaches the caller.
                stream.close();
            }
        } else {
            connection.connect();
        }

        // The connection is returned already connected. Status, headers and response body are read
        // by the caller.
        return connection;
    }
}
