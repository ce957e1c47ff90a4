package com.solronix.finewifiremocon.model.safecoin;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

/**
 * 안전코인 - 주행시간
 */
public class SafeCoinDriveDuration extends BaseJsonObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Minute totals for one drive date, split into local road and highway driving.
	 */
	public String drivedate; // 주행 일자
	public long locroadminute; // 일반도로 주행 시간
	public long highwayminute; // 고속도로 주행 시간

}
