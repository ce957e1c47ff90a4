package com.solronix.finewifiremocon.model;

import com.solronix.network.NetworkException;

import org.json.JSONException;

/**
 * 데이터 체인의 한 고리. getData 가 null 을 돌려주면 다음 고리에 묻는다(캐시 먼저, 그다음 네트워크).
 * 결과는 돌아오는 길에 각 고리의 onSuccess 를 지나므로 캐시 고리가 네트워크 결과를 저장한다.
 */
public abstract class DataChain<P, R> {
	private DataChain<P, R> next;
	private boolean networkChain;

	protected abstract R getData(P param) throws NetworkException, JSONException;

	protected R onSuccess(P param, R data) {
		return data;
	}

	public void setNextChain(DataChain<P, R> next) {
		this.next = next;
	}

	public void setNetworkChain() {
		networkChain = true;
	}

	boolean hasNetworkChain() {
		return networkChain || (next != null && next.hasNetworkChain());
	}

	/** networkOnly 이면 네트워크 고리 앞의 고리는 getData 를 건너뛰지만 onSuccess 로 갱신은 받는다. */
	R request(P param, boolean networkOnly) throws NetworkException, JSONException {
		R data = null;
		if (!networkOnly || networkChain)
			data = getData(param);
		if (data == null && next != null)
			data = next.request(param, networkOnly && !networkChain);
		if (data != null)
			data = onSuccess(param, data);
		return data;
	}
}
