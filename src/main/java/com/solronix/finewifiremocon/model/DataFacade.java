/*
 * Runs a DataChain, normally letting cache links answer first; useNetworkChain(true) sets a
 * per-thread flag that makes only the next get on that thread skip them.
 */
package com.solronix.finewifiremocon.model;

import com.solronix.network.NetworkException;

import org.json.JSONException;

/**
 * 데이터 체인의 입구. useNetworkChain(true) 는 그 스레드의 다음 get 한 번만 캐시를 건너뛴다.
 */
public class DataFacade<P, R> {
	private final DataChain<P, R> chain;
	private final ThreadLocal<Boolean> useNetwork = new ThreadLocal<>();

	public DataFacade(DataChain<P, R> chain) {
		this.chain = chain;
	}

	public DataFacade<P, R> useNetworkChain(boolean use) {
		useNetwork.set(use);
		return this;
	}

	public R get(P param) throws NetworkException, JSONException {
		try {
			boolean networkOnly = Boolean.TRUE.equals(useNetwork.get()) && chain.hasNetworkChain();
			return chain.request(param, networkOnly);
		} finally {
			// Cleared even when the request throws, so the flag never carries into a later call.
			useNetwork.remove();
		}
	}
}
