/*
 * Provides the SafeCoinParking record through a two-link DataChain set up once in the static
 * block. The first link reads and stores CacheManager's SAFECOIN_PARKING entry, keyed by APIString
 * plus the tid argument. The second, marked with setNetworkChain, requests APIString plus the
 * device MAC from SafeCoinAPI and decodes the response with Gson. deleteCache removes the entry
 * under the same key.
 */
package com.solronix.finewifiremocon.model.safecoin;

import com.solronix.common.Utils;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.model.CacheManager;
import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeCoinParkingFacade extends DataFacade<String, SafeCoinParking> {
    private static final String TAG = SafeCoinParkingFacade.class.getSimpleName();
    public static SafeCoinParkingFacade instance;
    /**
     * Prefix used for the cache key, the request path and deleteCache alike.
     */
    public static final String APIString = "REQA093?TID=";

    public static SafeCoinParkingFacade getInstance() {
        return instance;
    }

    static {

        DataChain<String, SafeCoinParking> chain = new DataChain<String, SafeCoinParking>() {
            @Override
            protected SafeCoinParking getData(String tid)
                    throws NetworkException, JSONException {
                return (SafeCoinParking) CacheManager.getInstance().getCache(CacheManager.CacheType.SAFECOIN_PARKING, APIString + tid);
            }

            @Override
            protected SafeCoinParking onSuccess(String tid,
                                                SafeCoinParking data) {
                CacheManager.getInstance().insertCache(CacheManager.CacheType.SAFECOIN_PARKING, APIString + tid, data);
                return data;
            }
        };

        DataChain<String, SafeCoinParking> chain2 = new DataChain<String, SafeCoinParking>() {
            @Override
            protected SafeCoinParking getData(String tid)
                    throws NetworkException, JSONException {

                // tid is not sent. The request always carries the device MAC, so cache entries
                // line up with requests only when tid is that MAC.
                JSONObject obj = SafeCoinAPI
                        .get(APIString + Utils.getMACAddress(FineRemoconApp.getApp()));

                // A null response yields null rather than an exception.
                if (obj != null)
                    return new Gson().fromJson(obj.toString(), SafeCoinParking.class);
                else
                    return null;
            }


        };
        chain2.setNetworkChain();

        chain.setNextChain(chain2);

        instance = new SafeCoinParkingFacade(chain);
    }

    /**
     * Removes the entry that getData and onSuccess use for this tid.
     */
    public void deleteCache(String tid) {
        CacheManager.getInstance().deleteCache(CacheManager.CacheType.SAFECOIN_PARKING, APIString + tid);
    }

    public SafeCoinParkingFacade(DataChain<String, SafeCoinParking> chain) {
        super(chain);
    }
}
