package com.solronix.finewifiremocon.model;

import java.io.Serializable;

/**
 * 공지 한 건. type 은 "normal"(티커) 또는 "popup"(key 마다 한 번 띄움).
 */
public class NoticeData extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String no = "";
	public String title = "";
	public String link = "";
	public String type = "";
	public String key = "";
}
