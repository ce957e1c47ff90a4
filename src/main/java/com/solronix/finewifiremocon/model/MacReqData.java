package com.solronix.finewifiremocon.model;

import java.io.Serializable;

/**
 * 내비 TID 로 조회한 등록 정보. Gson 이 서버 키 이름 그대로 채운다.
 */
public class MacReqData extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String bssid;	// 내비 MAC
	public String date;
	public String modelname;
}
