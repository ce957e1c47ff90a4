/*
 * Extends POI with a string ID, which the four-argument constructor leaves null until setID is
 * called. Parcelling uses POI's writeToParcel, which writes only the name, the address and the
 * coordinates.
 */
package com.solronix.send2navi.poi;

public class POI_DB extends POI {

	private String mstrId;
	public POI_DB(String name, String address, double logitude,
			double latitude) {
		super(name, address, logitude, latitude);
	}
	public POI_DB(String ID, String name, String address, double logitude,
			double latitude) {
		super(name, address, logitude, latitude);
		mstrId = ID;
	}

	public String getID(){ return mstrId; }
	public void setID(String strId) { mstrId = strId; }
	

}
