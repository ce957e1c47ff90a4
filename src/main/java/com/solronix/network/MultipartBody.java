/*
 * Mutable pair of a part name and its content body, both null until set through the setters, with
 * no other logic.
 */
package com.solronix.network;

import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * 멀티파트 업로드의 한 부분: 부분 이름과 내용.
 */
public class MultipartBody {
	private String partName;
	private AbstractContentBody partBody;

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public AbstractContentBody getPartBody() {
		return partBody;
	}

	public void setPartBody(AbstractContentBody partBody) {
		this.partBody = partBody;
	}
}
