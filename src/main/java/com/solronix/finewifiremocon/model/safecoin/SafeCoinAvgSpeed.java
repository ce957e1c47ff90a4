package com.solronix.finewifiremocon.model.safecoin;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

/**
 * 안전코인 평균속도 정보.
 */
public class SafeCoinAvgSpeed extends BaseJsonObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gson fills these fields by JSON key from one element of the REQA083 data array.
	 */
	public String drivedate; // 주행 일자
	public int locroadavgspeed; // 시내도로 평균속도
	public int highwayavgspeed; // 고속도로 평균속도

}
