package com.solronix.finewifiremocon.model;

import android.os.SystemClock;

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
 * 종류마다 수명이 있어, 그보다 오래된 항목은 없는 것처럼 null 을 돌려 체인이 서버에 다시 묻게 한다.
 */
public class CacheManager {
	public enum CacheType {
		SAFECOIN_MAIN, SAFECOIN_SUMMARY, SAFECOIN_PARKING, SAFECOIN_DRIVE_DETAIL, SAFECOIN_DRIVE_DISTANCE,
		SAFECOIN_DRIVE_DURATION, SAFECOIN_AVG_SPEED, SAFECOIN_RANK, SAFECOIN_OBD_CODE,
		OPEN_API_FORECAST, OPEN_API_DAUM_COORD2ADDR, OPEN_API_KAKAO_COORD2ADDR
	}

	/** 주행 데이터(랭킹, 메인, 요약, 주차 위치, 통계)는 몇 분이면 낡고, 예보와 주소, OBD 코드표는 한 시간쯤 간다. */
	private static long lifetime(CacheType type) {
		switch (type) {
		case SAFECOIN_OBD_CODE: case OPEN_API_FORECAST: case OPEN_API_DAUM_COORD2ADDR: case OPEN_API_KAKAO_COORD2ADDR:
			return 60 * 60 * 1000L;
		default:
			return 3 * 60 * 1000L;
		}
	}

	private static final CacheManager instance = new CacheManager();
	private final Map<CacheType, Map<String, Object[]>> caches = new EnumMap<>(CacheType.class);

	public static CacheManager getInstance() {
		return instance;
	}

	private Map<String, Object[]> cache(CacheType type) {
		Map<String, Object[]> map = caches.get(type);
		if (map == null) {
			map = new HashMap<>();
			caches.put(type, map);
		}
		return map;
	}

	public synchronized Object getCache(CacheType type, String key) {
		// 항목은 {넣은 시각, 직렬화한 값}
		Object[] entry = cache(type).get(key);
		if (entry == null || SystemClock.elapsedRealtime() - (Long) entry[0] > lifetime(type)) return null;
		try {
			return new ObjectInputStream(new ByteArrayInputStream((byte[]) entry[1])).readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	public synchronized void insertCache(CacheType type, String key, Object value) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			new ObjectOutputStream(b).writeObject(value);
			cache(type).put(key, new Object[] {SystemClock.elapsedRealtime(), b.toByteArray()});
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
