/*
 * Provides a list of SafeCoinObdCode entries through a two-link DataChain built once in the static
 * block. The first link reads and writes CacheManager's SAFECOIN_OBD_CODE entry under an empty
 * key, so every Parameter value maps to the same single cache entry. The second link is marked
 * with setNetworkChain and placed after the cache link with setNextChain.
 */
package com.solronix.finewifiremocon.model.safecoin;

import com.solronix.common.Utils;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.model.CacheManager;
import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.NetworkException;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeCoinObdCodeFacade extends DataFacade<SafeCoinObdCodeFacade.Parameter, LinkedList<SafeCoinObdCode>> {
    public static SafeCoinObdCodeFacade instance;

    public static SafeCoinObdCodeFacade getInstance() {
        return instance;
    }

    static {

        DataChain<Parameter, LinkedList<SafeCoinObdCode>> chain = new DataChain<Parameter, LinkedList<SafeCoinObdCode>>() {

            @Override
            protected LinkedList<SafeCoinObdCode> getData(Parameter parameter) throws NetworkException, JSONException {
                // mac is refreshed from the device, but the lookup key uses neither it nor any
                // other Parameter field.
                parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());

                // Unchecked cast of whatever is cached under the empty key to the list type.
                return (LinkedList<SafeCoinObdCode>) CacheManager.getInstance().getCache(CacheManager.CacheType.SAFECOIN_OBD_CODE, "");
            }

            @Override
            protected LinkedList<SafeCoinObdCode> onSuccess(Parameter parameter, LinkedList<SafeCoinObdCode> data) {
                // A MAC read failure is only printed; the store below does not depend on mac.
                try {
                    parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());
                } catch (NetworkException e) {
                    e.printStackTrace();
                }
                String uri = "";

                // Uses the same empty key as getData, so each store replaces the one shared entry
                // whatever the parameter was.
                CacheManager.getInstance().insertCache(CacheManager.CacheType.SAFECOIN_OBD_CODE, uri, data);
                return data;
            }

        };
        DataChain<Parameter, LinkedList<SafeCoinObdCode>> chain2 = new DataChain<Parameter, LinkedList<SafeCoinObdCode>>() {
            @Override
            protected LinkedList<SafeCoinObdCode> getData(Parameter parameter) throws NetworkException, JSONException {
                parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());

                JSONObject object = null;

                JSONArray array = object.getJSONArray("data");

                LinkedList<SafeCoinObdCode> obd = new LinkedList<SafeCoinObdCode>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object0 = array.getJSONObject(i);

                    obd.add(i, new Gson().fromJson(object0.toString(), SafeCoinObdCode.class));
                }

                return obd;
            }

        };
        chain2.setNetworkChain();

        chain.setNextChain(chain2);

        instance = new SafeCoinObdCodeFacade(chain);
    }

    public SafeCoinObdCodeFacade(DataChain<SafeCoinObdCodeFacade.Parameter, LinkedList<SafeCoinObdCode>> chain) {
        super(chain);
    }

    /**
     * Request parameters for the chain. Each chain link overwrites mac with the device MAC before
     * doing its work.
     */
    public static class Parameter implements Serializable {
        private static final long serialVersionUID = 1L;
        public int resID;
        public int index;
        public String mac;
    }
}
