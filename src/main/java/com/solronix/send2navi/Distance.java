/*
 * Loads the distance_jni library at class load; getDistanceJNI runs natively.
 */
package com.solronix.send2navi;

public class Distance {
	static {
		   System.loadLibrary("distance_jni");
	}
	
    public native double getDistanceJNI(double fromLat,
						 				double fromLon,
						 				double toLat,
						 				double toLon);
}
