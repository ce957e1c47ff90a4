package com.solronix.finewifiremocon.model.openapi;

import java.io.Serializable;

/**
 * 중기 육상예보. 3~7일 뒤 오전/오후 하늘 문구("비", "눈" 포함 여부를 본다).
 */
public class LongForecastItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String wf3Am = "";
	public String wf3Pm = "";
	public String wf4Am = "";
	public String wf4Pm = "";
	public String wf5Am = "";
	public String wf5Pm = "";
	public String wf6Am = "";
	public String wf6Pm = "";
	public String wf7Am = "";
	public String wf7Pm = "";
}
