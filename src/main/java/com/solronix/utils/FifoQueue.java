/*
 * Keeps a fixed-size window of the most recent ints. Each put shifts every value one slot toward
 * index 0, dropping the oldest, and writes the new value at the last index. The array starts out
 * all zeros.
 */
package com.solronix.utils;

import android.util.Log;

public class FifoQueue {
	private static final String TAG = FifoQueue.class.getSimpleName();
	
	public static final int TYPE_INTEGER = 0;
	private int[] values = null;
	private int mnType = TYPE_INTEGER;
	private int mnMax = 0;
	
	/**
	 * Only TYPE_INTEGER allocates the array; the size is fixed here.
	 */
	public FifoQueue(int nMax, int nType){
		mnMax = nMax;
		if (nType == TYPE_INTEGER) {
			mnType = TYPE_INTEGER;
			values = new int[mnMax];
		}
	}
	
	/**
	 * With a size of 3 holding [1,2,3], put(4) leaves [2,3,4]. Each put costs one pass over the
	 * array.
	 */
	public void put(int value){
		for (int i = 0; i < mnMax - 1 ; i++) {
			values[i] = values[i+1];
		}
	
		values[mnMax-1] = value;
	}

	/**
	 * Position 0 holds the oldest value and mnMax - 1 the newest.
	 */
	public int get(int pos){
		return values[pos];
	}

	public boolean has(int value){
		for (int i = 0; i < mnMax; i++) {
			if (values[i] == value) { 
				return true; 
			}
		}
		
		return false;
	}
	
	/**
	 * Zero counts as empty, so a window filled with zeros reports empty even after puts.
	 */
	public boolean isEmpty(){
		for (int i = 0; i < mnMax; i++) {
			if (values[i] != 0) { 
				return false; 
			}
		}
		
		return true;
	}
	
	public void fill(int value){
		for (int i = 0; i < mnMax; i++) {
			values[i] = value; 
		}
	}
	
	public void printAll(){
		if (mnType == TYPE_INTEGER){
			for (int i = 0; i < mnMax; i++) {
				Log.i(TAG, "marInt[" + i + "] :" + values[i]);
			}
		}
	}
}
