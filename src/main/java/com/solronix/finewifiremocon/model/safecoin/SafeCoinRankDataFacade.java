/*
 * Fetches SafeCoinRankData for a rank value through a two-link DataChain built once in the static
 * block. Parameter.isTotal chooses the request path, REQA091 when false and REQA092 when true. The
 * same path string is the CacheManager key under SAFECOIN_RANK, so cached and fetched data line
 * up. The first link reads and stores that cache entry; the second requests the path from
 * SafeCoinAPI and builds the rank list from the response's "data" array. Every link replaces
 * Parameter.mac with the device MAC first.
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

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeCoinRankDataFacade extends DataFacade<SafeCoinRankDataFacade.Parameter, SafeCoinRankData> {
    public static SafeCoinRankDataFacade instance;

    public static SafeCoinRankDataFacade getInstance() {
        return instance;
    }

    static {

        DataChain<Parameter, SafeCoinRankData> chain = new DataChain<Parameter, SafeCoinRankData>() {

            @Override
            protected SafeCoinRankData getData(Parameter parameter) throws NetworkException, JSONException {
                // The caller's mac is replaced, so the key always names this device.
                parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());

                String uri = "";
                // The key matches the second link's request path exactly. For example, rank 3 with
                // isTotal false gives "REQA091?TID=" + mac + "&RANK=3".
                if (!parameter.isTotal) {
                    uri = "REQA091?TID=" + parameter.mac + "&RANK=" + parameter.rank;
                } else {
                    uri = "REQA092?TID=" + parameter.mac + "&RANK=" + parameter.rank;
                }

                return (SafeCoinRankData) CacheManager.getInstance().getCache(CacheManager.CacheType.SAFECOIN_RANK, uri);
            }

            @Override
            protected SafeCoinRankData onSuccess(Parameter parameter, SafeCoinRankData data) {
                // A MAC read failure is only printed, and the data is then cached under a key
                // built from the mac left from getData.
                try {
                    parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());
                } catch (NetworkException e) {
                    e.printStackTrace();
                }
                String uri = "";

                if (!parameter.isTotal) {
                    uri = "REQA091?TID=" + parameter.mac + "&RANK=" + parameter.rank;
                } else {
                    uri = "REQA092?TID=" + parameter.mac + "&RANK=" + parameter.rank;
                }
                CacheManager.getInstance().insertCache(CacheManager.CacheType.SAFECOIN_RANK, uri, data);
                return data;
            }

        };
        // The second link is passed straight to setNextChain and sends the same path that the
        // first link uses as its key.
        chain.setNextChain(new DataChain<Parameter, SafeCoinRankData>() {
            @Override
            protected SafeCoinRankData getData(Parameter parameter) throws NetworkException, JSONException {
                parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());

                JSONObject object = null;

                if (!parameter.isTotal) {
                    object = SafeCoinAPI.get("REQA091?TID=" + parameter.mac + "&RANK=" + parameter.rank);
                } else {
                    object = SafeCoinAPI.get("REQA092?TID=" + parameter.mac + "&RANK=" + parameter.rank);
                }

                JSONArray array = null;
                SafeCoinRankData data = null;
                Gson gson = new Gson();
                // A null response leaves both array and data null, so the method returns null.
                if (object != null) {
                    // getJSONArray throws JSONException when "data" is missing, before Gson runs.
                    array = object.getJSONArray("data");
                    // Gson decodes the top-level fields first. rankItem is then replaced below by
                    // a new list built from the "data" array, so any rankItem value Gson produced
                    // is discarded.
                    data = gson.fromJson(object.toString(), SafeCoinRankData.class);
                }

                if (array != null) {
                    data.rankItem = new ArrayList<>();
                    // Items keep the order of the response array.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object0 = array.getJSONObject(i);
                        RankItem item = gson.fromJson(object0.toString(), RankItem.class);
                        data.rankItem.add(item);
                    }
                }

                return data;
            }
        });

        instance = new SafeCoinRankDataFacade(chain);
    }

    public SafeCoinRankDataFacade(DataChain<Parameter, SafeCoinRankData> chain) {
        super(chain);
    }

    /**
     * rank is sent as the RANK value and isTotal selects the request path; mac is overwritten by
     * the links.
     */
    public static class Parameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public String mac;
        public int rank;
        public boolean isTotal;
    }
}
