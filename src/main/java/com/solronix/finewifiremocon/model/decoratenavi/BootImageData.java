/*
 * Gson target for the REQ0013 boot image reply: image size, a type code, a time string and an
 * image key.
 */
package com.solronix.finewifiremocon.model.decoratenavi;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;

public class BootImageData extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public int imgsize;	// 이미지용량.
	public int type;
	public String time;
	public String imgkey;
}
