package com.solronix.finewifiremocon.model.safecoin;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

/**
 * 안전코인 - 주행거리.
 */
public class SafeCoinDriveDistance extends BaseJsonObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson fills these fields by JSON key from one element of the REQA081 data array.
	 */
	public String drivedate; // 주행 일자
	public long locroaddistance; // 일반도로 주행 거리
	public long highwaydistance; // 고속도로 주행 거리

}
