package com.solronix.finewifiremocon.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 프로세스 안의 데이터 캐시. 종류별로 요청 문자열을 키로 결과를 보관한다.
 * 직렬화한 사본을 보관하고 꺼낼 때마다 새 사본을 주므로, 화면이 받은 목록을 고쳐도 캐시는 그대로다.
 */
public class CacheManager {
	public enum CacheType {
		SAFECOIN_MAIN, SAFECOIN_SUMMARY, SAFECOIN_PARKING, SAFECOIN_DRIVE_DETAIL, SAFECOIN_DRIVE_DISTANCE,
		SAFECOIN_DRIVE_DURATION, SAFECOIN_AVG_SPEED, SAFECOIN_RANK, SAFECOIN_OBD_CODE,
		OPEN_API_FORECAST, OPEN_API_DAUM_COORD2ADDR, OPEN_API_KAKAO_COORD2ADDR
	}

	private static final CacheManager instance = new CacheManager();
	private final Map<CacheType, Map<String, byte[]>> caches = new EnumMap<>(CacheType.class);

	public static CacheManager getInstance() {
		return instance;
	}

	private Map<String, byte[]> cache(CacheType type) {
		Map<String, byte[]> map = caches.get(type);
		if (map == null) {
			map = new HashMap<>();
			caches.put(type, map);
		}
		return map;
	}

	public synchronized Object getCache(CacheType type, String key) {
		byte[] b = cache(type).get(key);
		if (b == null) return null;
		try {
			return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	public synchronized void insertCache(CacheType type, String key, Object value) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			new ObjectOutputStream(b).writeObject(value);
			cache(type).put(key, b.toByteArray());
		} catch (IOException e) {
			cache(type).remove(key);
		}
	}

	public synchronized void deleteCache(CacheType type, String key) {
		cache(type).remove(key);
	}

	public synchronized void deleteCaches() {
		caches.clear();
	}
}
