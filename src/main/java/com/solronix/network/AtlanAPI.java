/*
 * Calls a map search service whose responses are wrapped in a named callback. Each request goes
 * through API.get with 10-second connect and read timeouts and 2 retries. The JSON object is then
 * cut out of the wrapper and returned. Every JSON parse failure is rethrown as a NetworkException
 * with ERROR_RESPONSE.
 */
package com.solronix.network;

import android.util.Log;

import com.solronix.finewifiremocon.FineRemoconApp;
import com.google.api.client.http.GenericUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class AtlanAPI {
    private static final String PROTOCOL = "http";
    private static final String TAG = "AtlanAPI";

    /**
     * Both hosts include the path prefix, and callers append an already encoded query to it.
     */
    public static String HOST = "api.navi-maps.example/maps/";
    public static String HOST_TEST = "api.navi-maps.example/maps/";

    /**
     * Chooses the host by the build-time test flag on FineRemoconApp.
     */
    public static String getURL() {
        if (FineRemoconApp.BUILD_USE_TEST_SERVER) {
            return HOST_TEST;
        } else {
            return HOST;
        }
    }

    public static JSONObject getSearchPlace(String encQuery) throws NetworkException,
            JSONException {
        Log.v(TAG, "getSearchPlace : " + encQuery);

        try {
            // Passing through GenericUrl normalizes the assembled address before it is handed to
            // API.get as a string.
            String url = new GenericUrl(PROTOCOL + "://" + getURL() + encQuery).toString();
            String response = API.get(url, 10000, 10000, 2);

            // A response is accepted only if it starts with the expected callback name and
            // contains a brace; anything else is logged and rejected.
            if (response.startsWith("search_callback") && response.indexOf("{") != -1) {
                // Takes the text from the first brace up to, but not including, the final
                // character: search_callback({"TotCnt":3}) becomes {"TotCnt":3}.
                JSONObject jsonFeed = new JSONObject(response.substring(response.indexOf("{"),
                        response.length() - 1));
                // throws when the result count is missing
                jsonFeed.getInt("TotCnt");
                return jsonFeed;
            }

            Log.e(TAG, "getSearchPlace - response : " + response);
            throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
        } catch (JSONException e) {
            Log.e(TAG, "getSearchPlace - JSONException : " + e.getMessage());
            throw new NetworkException(NetworkException.ERROR_RESPONSE, e.getMessage());
        }
    }

    public static JSONObject getSimpleSearchRoute(String param) throws NetworkException,
            JSONException {
        Log.v(TAG, "getSimpleSearchRoute : " + param);

        try {
            String url = new GenericUrl(PROTOCOL + "://" + getURL() + param).toString();
            String response = API.get(url, 10000, 10000, 2);

            // Unlike the place search, no field is checked after parsing; any well-formed object
            // is returned.
            if (response.startsWith("simplesearchroute_callback") && response.indexOf("{") != -1) {
                return new JSONObject(response.substring(response.indexOf("{"),
                        response.length() - 1));
            }
            Log.e(TAG, "getSimpleSearchRoute - response : " + response);
            throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
        } catch (JSONException e) {
            Log.e(TAG, "getSimpleSearchRoute - JSONException : " + e.getMessage());
            throw new NetworkException(NetworkException.ERROR_RESPONSE, e.getMessage());
        }
    }
}
