/*
 * Plain JSON-backed record of a recent destination: latitude and longitude strings, address, a
 * yearmonthday string and poi_name.
 */
package com.solronix.finewifiremocon.model.safecoin;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

public class SafeCoinRecentDst extends BaseJsonObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public String latitude;
    public String longitude;
    public String address;
    public String yearmonthday;
    public String poi_name;
}
