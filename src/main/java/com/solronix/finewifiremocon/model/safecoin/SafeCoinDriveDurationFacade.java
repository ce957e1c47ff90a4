/*
 * Loads a list of SafeCoinDriveDuration records for one week, month or year through a two-link
 * DataChain built once in the static block. The first link looks in CacheManager under
 * SAFECOIN_DRIVE_DURATION. Its key is the same request path that the second link sends to
 * SafeCoinAPI, and its onSuccess stores the data it receives under that key. The second link turns
 * each element of the response's "data" array into a record with Gson. Every link replaces
 * Parameter.mac with the device MAC before building the path, so a value the caller put there is
 * not used.
 */
package com.solronix.finewifiremocon.model.safecoin;

import android.text.TextUtils;

import com.solronix.common.Utils;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.model.CacheManager;
import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shared instance is created in the static block, so getInstance returns it once the class is
 * loaded; the public constructor lets a different chain be supplied.
 */
public class SafeCoinDriveDurationFacade extends DataFacade<SafeCoinDriveDurationFacade.Parameter, LinkedList<SafeCoinDriveDuration>> {

    /**
     * Query for one period. Each setter clears the other two fields to an empty string, so after a
     * setter call only the field it set can be non-empty.
     */
    public static class Parameter implements Serializable {
        private static final long serialVersionUID = 1L;

        private String week;
        private String month;
        private String year;
        /**
         * Overwritten by the chain links from Utils.getMACAddress before any path is built.
         */
        public String mac;

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
            this.year = "";
            this.month = "";
        }

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
            this.week = "";
            this.year = "";
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
            this.week = "";
            this.month = "";
        }
    }

    public static SafeCoinDriveDurationFacade instance;

    public static SafeCoinDriveDurationFacade getInstance() {
        return instance;
    }

    static {

        DataChain<Parameter, LinkedList<SafeCoinDriveDuration>> chain = new DataChain<Parameter, LinkedList<SafeCoinDriveDuration>>() {

            @Override
            protected LinkedList<SafeCoinDriveDuration> getData(Parameter parameter) throws NetworkException, JSONException {
                parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());

                String uri = "";
                // Week wins over month, and month over year. With none set the key stays empty, so
                // the cache is looked up under an empty key, while the second link throws
                // ERROR_PARAMETER for the same input.
                if (!TextUtils.isEmpty(parameter.week)) {
                    uri = "REQA082?TID=" + parameter.mac + "&WEEK=" + parameter.week;
                } else if (!TextUtils.isEmpty(parameter.month)) {
                    uri = "REQA082?TID=" + parameter.mac + "&MONTH=" + parameter.month;
                } else if (!TextUtils.isEmpty(parameter.year)) {
                    uri = "REQA082?TID=" + parameter.mac + "&YEAR=" + parameter.year;
                }

                // Unchecked cast: whatever CacheManager holds under this key is returned as the
                // list.
                return (LinkedList<SafeCoinDriveDuration>) CacheManager.getInstance().getCache(CacheManager.CacheType.SAFECOIN_DRIVE_DURATION, uri);
            }

            @Override
            protected LinkedList<SafeCoinDriveDuration> onSuccess(Parameter parameter, LinkedList<SafeCoinDriveDuration> data) {
                String uri = "";

                // A failure to read the MAC is only printed, so the data is still cached, under a
                // path built from the mac value left from getData.
                try {
                    parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());
                } catch (NetworkException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(parameter.week)) {
                    uri = "REQA082?TID=" + parameter.mac + "&WEEK=" + parameter.week;
                } else if (!TextUtils.isEmpty(parameter.month)) {
                    uri = "REQA082?TID=" + parameter.mac + "&MONTH=" + parameter.month;
                } else if (!TextUtils.isEmpty(parameter.year)) {
                    uri = "REQA082?TID=" + parameter.mac + "&YEAR=" + parameter.year;
                }
                // The key is built exactly as in getData, so a later lookup for the same period
                // finds this entry.
                CacheManager.getInstance().insertCache(CacheManager.CacheType.SAFECOIN_DRIVE_DURATION, uri, data);
                return data;
            }

        };
        chain.setNextChain(new DataChain<SafeCoinDriveDurationFacade.Parameter, LinkedList<SafeCoinDriveDuration>>() {
            @Override
            protected LinkedList<SafeCoinDriveDuration> getData(Parameter parameter) throws NetworkException, JSONException {
                parameter.mac = Utils.getMACAddress(FineRemoconApp.getApp());
                JSONObject object = null;

                if (!TextUtils.isEmpty(parameter.week)) {
                    object = SafeCoinAPI.get("REQA082?TID=" + parameter.mac + "&WEEK=" + parameter.week);
                } else if (!TextUtils.isEmpty(parameter.month)) {
                    object = SafeCoinAPI.get("REQA082?TID=" + parameter.mac + "&MONTH=" + parameter.month);
                } else if (!TextUtils.isEmpty(parameter.year)) {
                    object = SafeCoinAPI.get("REQA082?TID=" + parameter.mac + "&YEAR=" + parameter.year);
                } else {
                    // An empty period is an error here, rather than the empty key the cache link
                    // falls back to.
                    throw new NetworkException(NetworkException.ERROR_PARAMETER, "no required parameters - week or month or year");
                }

                // getJSONArray throws JSONException when "data" is absent or not an array, and
                // that exception propagates out of getData.
                JSONArray array = object.getJSONArray("data");

                LinkedList<SafeCoinDriveDuration> list = new LinkedList<SafeCoinDriveDuration>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object0 = array.getJSONObject(i);
                        // Each element is converted by passing its JSON text to a fresh Gson.
                        // add(i, ...) with i equal to the current size appends, so the server's
                        // order is kept.
                        list.add(i, new Gson().fromJson(object0.toString(), SafeCoinDriveDuration.class));
                    }
                }

                return list;
            }
        });

        instance = new SafeCoinDriveDurationFacade(chain);
    }

    public SafeCoinDriveDurationFacade(DataChain<Parameter, LinkedList<SafeCoinDriveDuration>> chain) {
        super(chain);
    }
}
