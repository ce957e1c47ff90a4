/*
 * Holds the parts of a Kakao coordinate-to-address result. The field names equal the JSON keys of
 * the response's address object, and KakaoCoord2AddrFacade copies each one across.
 */
package com.solronix.finewifiremocon.model.openapi;

import java.io.Serializable;

public class KakaoCoord2AddrAddress implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String address_name;
	public String region_1depth_name; //시/도
	public String region_2depth_name; //구/군
	public String region_3depth_name; //동
	public String mountain_yn;
	public String main_address_no;
	public String sub_address_no;
	public String zip_code;
}
