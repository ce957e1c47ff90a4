package com.solronix.finewifiremocon.model;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 프로세스 안의 데이터 캐시. 종류별로 요청 문자열을 키로 결과를 보관한다.
 */
public class CacheManager {
	public enum CacheType {
		SAFECOIN_MAIN, SAFECOIN_SUMMARY, SAFECOIN_PARKING, SAFECOIN_DRIVE_DETAIL, SAFECOIN_DRIVE_DISTANCE,
		SAFECOIN_DRIVE_DURATION, SAFECOIN_AVG_SPEED, SAFECOIN_RANK, SAFECOIN_OBD_CODE,
		OPEN_API_FORECAST, OPEN_API_DAUM_COORD2ADDR, OPEN_API_KAKAO_COORD2ADDR
	}

	private static final CacheManager instance = new CacheManager();
	private final Map<CacheType, Map<String, Object>> caches = new EnumMap<>(CacheType.class);

	public static CacheManager getInstance() {
		return instance;
	}

	private Map<String, Object> cache(CacheType type) {
		Map<String, Object> map = caches.get(type);
		if (map == null) {
			map = new HashMap<>();
			caches.put(type, map);
		}
		return map;
	}

	public synchronized Object getCache(CacheType type, String key) {
		return cache(type).get(key);
	}

	public synchronized void insertCache(CacheType type, String key, Object value) {
		cache(type).put(key, value);
	}

	public synchronized void deleteCache(CacheType type, String key) {
		cache(type).remove(key);
	}

	public synchronized void deleteCaches() {
		caches.clear();
	}
}
