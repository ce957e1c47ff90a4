/*
 * Provides the SafeCoinMain summary through a two-link DataChain. The first link reads and writes
 * CacheManager's SAFECOIN_MAIN entries, keyed by APIString plus the tid argument. The second,
 * marked with setNetworkChain, requests APIString plus the device MAC from SafeCoinAPI and decodes
 * the response with Gson. deleteCache clears the same key.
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

public class SafeCoinMainFacade extends
        DataFacade<String, SafeCoinMain> {
    public static SafeCoinMainFacade instance;

    public static SafeCoinMainFacade getInstance() {
        return instance;
    }

    /**
     * Prefix shared by the cache key, the request path and deleteCache, so all three stay in step.
     */
    public static final String APIString = "REQA006?TID=";

    static {

        DataChain<String, SafeCoinMain> chain = new DataChain<String, SafeCoinMain>() {
            @Override
            protected SafeCoinMain getData(String tid)
                    throws NetworkException, JSONException {
                return (SafeCoinMain) CacheManager.getInstance().getCache(CacheManager.CacheType.SAFECOIN_MAIN, APIString + tid);
            }

            @Override
            protected SafeCoinMain onSuccess(String tid,
                                               SafeCoinMain data) {
                CacheManager.getInstance().insertCache(CacheManager.CacheType.SAFECOIN_MAIN, APIString + tid, data);
                return data;
            }
        };

        DataChain<String, SafeCoinMain> chain2 = new DataChain<String, SafeCoinMain>() {
            @Override
            protected SafeCoinMain getData(String tid)
                    throws NetworkException, JSONException {

                // The request ignores tid and always sends the device MAC, so a cached entry
                // matches the fetched data only when callers pass that MAC as tid.
                JSONObject obj = SafeCoinAPI
                        .get(APIString + Utils.getMACAddress(FineRemoconApp.getApp()));

                // A null response gives null rather than an exception.
                if (obj != null)
                    return new Gson().fromJson(obj.toString(), SafeCoinMain.class);
                else
                    return null;
            }


        };
        chain2.setNetworkChain();

        chain.setNextChain(chain2);

        instance = new SafeCoinMainFacade(chain);
    }

    /**
     * Removes the entry that getData and onSuccess use for this tid.
     */
    public void deleteCache(String tid) {
        CacheManager.getInstance().deleteCache(CacheManager.CacheType.SAFECOIN_MAIN, APIString + tid);
    }

    public SafeCoinMainFacade(DataChain<String, SafeCoinMain> chain) {
        super(chain);
    }
}
