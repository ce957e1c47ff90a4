/*
 * Performs HTTP GET requests through the Google HTTP client and returns the body as a string.
 * Failures are mapped to NetworkException codes. Before any request, checkNetwork asks the system
 * ConnectivityManager whether any network is active. Redirect responses that carry a Location
 * header are followed by calling get again.
 */
package com.solronix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.solronix.finewifiremocon.FineRemoconApp;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;

public class API {
    private static final String TAG = "API";

    /**
     * These are static and are read by the request initializer when buildGetRequest runs, so each
     * request uses the values the most recent get call stored.
     */
    private static int mnConnenctTimeout = 5000;
    private static int mnReadTimeout = 5000;
    private static int mnRetryCount = 0;

    public static String get(String url, int connect, int read, int retry)
            throws NetworkException, JSONException {
        // Fails fast with ERROR_NO_ACTIVE_NETWORK before any socket is opened.
        if (!checkNetwork()) {
            throw new NetworkException(NetworkException.ERROR_NO_ACTIVE_NETWORK,
                    "no available network");
        }
        mnConnenctTimeout = connect;
        mnReadTimeout = read;
        mnRetryCount = retry;
        Log.v(TAG, "get : " + url);
        String response = "";

        HttpRequestFactory requestFactory = new NetHttpTransport()
                .createRequestFactory(new HttpRequestInitializer() {

                    @Override
                    public void initialize(HttpRequest request) throws IOException {
                        // The initializer runs for each request the factory builds, applying the
                        // timeouts in milliseconds and the retry count taken from the static
                        // fields.
                        request.setParser(new JsonObjectParser(new JacksonFactory()));
                        request.setConnectTimeout(mnConnenctTimeout);
                        request.setReadTimeout(mnReadTimeout);
                        request.setNumberOfRetries(mnRetryCount);
                    }
                });
        GenericUrl reqUrl = new GenericUrl(url);
        try {
            HttpRequest getReq = requestFactory.buildGetRequest(reqUrl);
            HttpResponse res = getReq.execute();

            // Non-2xx statuses normally arrive as HttpResponseException, so this rejects other
            // successful codes such as 204 as ERROR_RESPONSE.
            if (HttpURLConnection.HTTP_OK != res.getStatusCode()) {
                Log.e(TAG, "get - NetworkException.ERROR_RESPONSE response : " + res.getStatusCode());
                throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
            } else {
                response = res.parseAsString();
            }
        } catch (HttpResponseException e) {
            Log.e(TAG, "get - HttpResponseException : " + e.getMessage());
            // Covers 300 to 307 except 306, which is an unused code: a 302 with a Location header
            // restarts get at that address with the same timeouts and retries.
            if (e.getStatusCode() >= 300 && e.getStatusCode() <= 307 && e.getStatusCode() != 306) {
                List<String> value = e.getHeaders().getHeaderStringValues("Location");
                if (value != null && value.size() > 0) {
                    Log.e(TAG, e.getStatusCode() + " " + e.getStatusMessage() + " " + value.size() +" " + value.get(0));
                    return get(value.get(0), connect, read, retry);
                }
            }
            // A redirect without a Location header, and any other error status, becomes
            // ERROR_RESPONSE carrying the client's message.
            throw new NetworkException(NetworkException.ERROR_RESPONSE, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "get - IOException : " + e.getMessage());
            // Connection, timeout and read failures become ERROR_IO.
            throw new NetworkException(NetworkException.ERROR_IO, e.getMessage());
        }

        return response;
    }

    public static boolean checkNetwork() {
        boolean bResult = false;

        ConnectivityManager manager = (ConnectivityManager) FineRemoconApp.getApp().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Any active network counts, whether or not it is connected yet; the application-wide
        // context from FineRemoconApp is used, so no caller context is needed.
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info != null) {
            bResult = true;
        }
        return bResult;
    }
}
