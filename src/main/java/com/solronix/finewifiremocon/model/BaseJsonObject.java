package com.solronix.finewifiremocon.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 서버 JSON 으로 채워지는 모델의 기반. 필드가 없어 Gson 매핑에 끼어들지 않는다.
 */
public class BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
