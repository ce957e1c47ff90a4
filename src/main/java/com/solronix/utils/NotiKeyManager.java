/*
 * Keeps a set of notification keys as a single comma-separated string in DataInstance storage.
 * Every operation reads the whole string, splits or rebuilds it, and writes it back, so keys must
 * not contain commas.
 */
package com.solronix.utils;

import android.content.Context;

import com.solronix.calendar.provider.DataInstance;

public class NotiKeyManager {
	/**
	 * Returns null, not an empty array, when nothing is stored.
	 */
	public static String[] getNotiKey(Context context) {
		String key = DataInstance.createInstance(context).getNotiKey();
		if(key.length() > 0) {
			return key.split(",");
		}
		return null;
	}
	
	
	/**
	 * Appends without checking for duplicates: putting "a" twice stores "a,a". Callers that need a
	 * set check contains first.
	 */
	public static void putNotiKey(Context context, String key) {
				
		String prevKey = DataInstance.createInstance(context).getNotiKey();		
		if(prevKey.length() > 0) {
			DataInstance.createInstance(context).putNotiKey(prevKey + "," + key);
		} else {
			DataInstance.createInstance(context).putNotiKey(key);
		}
	}
	
	public static boolean contains(Context context, String key) {
		String[] list = getNotiKey(context);
		if(list == null) {
			return false;
		}
		
		for(int i = 0; i < list.length; i++) {
			if(list[i].equals(key)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Removes every copy of the key: "a,b,a" minus "a" becomes "b" and returns true. The rebuilt
	 * string is written back even when the key was absent.
	 */
	public static boolean deleteNotiKey(Context context, String key) {
		String[] list = getNotiKey(context);
		
		if(list == null) {
			return false;
		}
		
		String finalList = "";
		boolean contained = false;
		for(int i = 0; i < list.length; i++) {
			if(list[i].equals(key)) {
				contained = true;
			} else {
				if(finalList.length() == 0) {
					finalList = list[i];
				} else {
					finalList += ("," + list[i]);
				}
			}
		}
				
		DataInstance.createInstance(context).putNotiKey(finalList);
		
		return contained;
	}
	
	public static void deleteAll(Context context) {		
		DataInstance.createInstance(context).putNotiKey("");
	}
}
