/*
 * Builds a singleton facade for the SafeCoin summary that tries a cache before the network. The
 * static block links a memory chain in front of a network chain and gives the memory chain to the
 * facade that getInstance returns. The memory chain reads and writes CacheManager entries of type
 * SAFECOIN_SUMMARY, and deleteCache removes one such entry.
 */
package com.solronix.finewifiremocon.model.safecoin;

import com.solronix.common.Utils;
import com.solronix.finewifiremocon.FineRemoconApp;
import com.solronix.finewifiremocon.model.CacheManager;
import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.NetworkException;
import com.solronix.network.SafeCoinAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeCoinSummaryFacade extends DataFacade<String, SafeCoinSummary> {
	public static final String APIString = "REQA005?TID=";
	public static SafeCoinSummaryFacade instance;
	static {
		DataChain<String, SafeCoinSummary> memoryChain = new DataChain<String, SafeCoinSummary>() {

			@Override
			protected SafeCoinSummary getData(String id) throws NetworkException,
					JSONException {
				// The cache key is the request prefix plus the id argument; onSuccess and
				// deleteCache build the same key, so all three must be given the same id to refer
				// to one entry.
				return (SafeCoinSummary) CacheManager.getInstance().getCache(
						CacheManager.CacheType.SAFECOIN_SUMMARY, APIString + id);
			}

			@Override
			protected SafeCoinSummary onSuccess(String key, SafeCoinSummary data) {
				// success 했을시 Local Data를 Insert / 또는 Update 한다.
				CacheManager.getInstance().insertCache(
						CacheManager.CacheType.SAFECOIN_SUMMARY, APIString + key, data);
				return data;
			}

		};

		// 이제 로컬에 데이터가 없을때 네트워크에서 Data를 받아오는 Chain을 만든다.

		DataChain<String, SafeCoinSummary> networkChain = new DataChain<String, SafeCoinSummary>() {

			@Override
			protected SafeCoinSummary getData(String id)
					throws NetworkException, JSONException {
				JSONObject json = null;
				// The network request uses the device MAC rather than id, so the fetched summary
				// does not depend on the id used for the cache key.
				String mac = Utils.getMACAddress(FineRemoconApp.getApp());
				json = SafeCoinAPI.get(APIString + mac);
				if (json != null) {
					return new SafeCoinSummary().toObject(json);
				}
				return null;
			}

		};

		// 이제 두 체인을 연결합니다.

		networkChain.setNetworkChain();
		memoryChain.setNextChain(networkChain);

		instance = new SafeCoinSummaryFacade(memoryChain);

	}

	public static SafeCoinSummaryFacade getInstance() {
		return instance;
	}


	public void deleteCache(String id) {
		CacheManager.getInstance().deleteCache(
				CacheManager.CacheType.SAFECOIN_SUMMARY,
				APIString + id);
	}
	
	public SafeCoinSummaryFacade(DataChain<String, SafeCoinSummary> nextChain) {
		super(nextChain);
	}

}
