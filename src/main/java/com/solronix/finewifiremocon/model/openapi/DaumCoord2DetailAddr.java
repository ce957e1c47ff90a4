package com.solronix.finewifiremocon.model.openapi;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

/**
 * Filled by DaumCoord2DatailAddrFacade from the first document's address object; regionId stays null.
 */
public class DaumCoord2DetailAddr extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String region;	// 주소 ex) 도농동,경기도 이천시 
	public String regionId;	// regionID
	public String bcode;	// 읍면동
	public String x;	// 경도
	public String y;	// 위도
}
