/*
 * Plain JSON-backed record of a parking position: latitude and longitude strings, a datetime
 * string and an address.
 */
package com.solronix.finewifiremocon.model.safecoin;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

public class SafeCoinParking extends BaseJsonObject implements Serializable {
    public String lat;
    public String lon;
    public String datetime;
    public String address;
}
