package com.solronix.finewifiremocon.model.atlan;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

/**
 * 검색 결과 장소 하나. X 는 경도, Y 는 위도(십진 문자열). 호출부가 바로 쓰므로 모두 "" 로 시작한다.
 */
public class PlaceItem extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String PoiStr = "";	// 장소명
	public String LHCodeNm = "";	// 행정구역
	public String JibunStr = "";	// 지번
	public String TelNum = "";
	public String PoiX = "";
	public String PoiY = "";
	public String EPoiX = "";	// 입구점 경도
	public String EPoiY = "";	// 입구점 위도
}
