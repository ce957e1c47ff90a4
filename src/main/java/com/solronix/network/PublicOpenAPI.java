/*
 * Wraps three HTTP lookups: coordinates to an address string, and short-range and mid-range
 * forecasts. The forecast methods work out the latest issue time from the device clock, build a
 * query and share getBody, which fetches the URL and returns the nested response.body object.
 * Short-range requests need grid indices, which toGrid derives from latitude and longitude;
 * mid-range requests need a region ID, chosen by matching the address prefix against MID_REGIONS.
 */
package com.solronix.network;

import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 카카오 좌표→주소 변환과 기상청 동네예보/중기예보. 예보는 응답의 response.body 를 돌려준다.
 */
public class PublicOpenAPI {
	private static final String PROTOCOL = "http";
	private static final String TAG = "PublicOpenAPI";

	public static String KAKAO_HOST = "dapi.kakao.example/";
	public static String KMA_HOST = "newsky2.kma.example/service/";
	public static String KAKAO_REST_API_KEY = "";
	public static String KMA_SERVICE_KEY = "";

	// 중기예보 구역 ID, 그다음은 그 구역의 시도 이름 머리글
	private static final String[][] MID_REGIONS = {
		{"11B00000", "서울", "인천", "경기"},
		{"11D10000", "강원"},
		{"11C20000", "대전", "세종", "충남", "충청남"},
		{"11C10000", "충북", "충청북"},
		{"11F20000", "광주", "전남", "전라남"},
		{"11F10000", "전북", "전라북"},
		{"11H10000", "대구", "경북", "경상북"},
		{"11H20000", "부산", "울산", "경남", "경상남"},
		{"11G00000", "제주"}
	};

	public static String getKakaoCoord2DetailAddr(double latitude, double longitude) throws NetworkException {
		// Without an available network it fails before any request is built.
		if (!API.checkNetwork()) {
			throw new NetworkException(NetworkException.ERROR_NO_ACTIVE_NETWORK, "no available network");
		}
		// Longitude goes into x and latitude into y, the reverse of the parameter order.
		String url = PROTOCOL + "://" + KAKAO_HOST + "v2/local/geo/coord2address.json?x=" + longitude + "&y=" + latitude;
		try {
			HttpRequest request = new NetHttpTransport().createRequestFactory().buildGetRequest(new GenericUrl(url));
			request.getHeaders().setAuthorization("KakaoAK " + KAKAO_REST_API_KEY);
			request.setConnectTimeout(5000);
			request.setReadTimeout(5000);
			// The raw reply body is returned as text; any I/O failure is logged and rethrown as
			// NetworkException with ERROR_IO.
			return request.execute().parseAsString();
		} catch (IOException e) {
			Log.e(TAG, "getKakaoCoord2DetailAddr - IOException : " + e.getMessage());
			throw new NetworkException(NetworkException.ERROR_IO, e.getMessage());
		}
	}

	public static JSONObject getShortForecast(double latitude, double longitude) throws NetworkException, JSONException {
		// 02시부터 3시간마다 발표, 발표 10분 뒤부터 제공
		Calendar cal = Calendar.getInstance();
		// Stepping back ten minutes skips a release made in the last ten minutes. Example: at
		// 10:05 the clock reads 09:55, and 9 - (10 % 3) = 8 gives base_time 0800; at 11:15 it
		// reads 11:05, 11 - 0 = 11 gives 1100. Before 02:00 the previous day's 2300 release is
		// used.
		cal.add(Calendar.MINUTE, -10);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		if (hour < 2) {
			cal.add(Calendar.DATE, -1);
			hour = 23;
		} else {
			hour -= (hour + 1) % 3;
		}
		int[] grid = toGrid(latitude, longitude);
		return getBody("SecndSrtpdFrcstInfoService2/ForecastSpaceData?ServiceKey=" + KMA_SERVICE_KEY
				+ "&base_date=" + new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(cal.getTime())
				+ "&base_time=" + String.format(Locale.US, "%02d00", hour)
				+ "&nx=" + grid[0] + "&ny=" + grid[1] + "&numOfRows=300&pageNo=1&_type=json");
	}

	/**
	 * region 은 "시도 시군구 동" 주소 문자열이며 시도 이름으로 중기예보 구역을 고른다.
	 */
	public static JSONObject getLongForecast(String region) throws NetworkException, JSONException {
		String regId = null;
		for (String[] r : MID_REGIONS) {
			// The inner guard stops at the first matching prefix and later rows cannot overwrite
			// it, so table order decides ties.
			for (int i = 1; i < r.length && regId == null; i++) {
				if (region.startsWith(r[i])) regId = r[0];
			}
		}
		if (regId == null) {
			throw new NetworkException(NetworkException.ERROR_PARAMETER, "unknown region : " + region);
		}
		// Within that region, an address whose second word is one of the listed city names
		// switches to a separate region ID.
		if (regId.equals("11D10000") && region.matches("\\S+ (강릉|동해|삼척|속초|고성|양양|태백).*")) {
			regId = "11D20000";	// 강원 영동
		}
		// 06시, 18시 발표
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Before 06:00 the previous day's 1800 issue is used, from 06:00 to 17:59 today's 0600,
		// and from 18:00 today's 1800.
		if (hour < 6) {
			cal.add(Calendar.DATE, -1);
		}
		String tmFc = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(cal.getTime()) + (hour >= 6 && hour < 18 ? "0600" : "1800");
		return getBody("MiddleFrcstInfoService/getMiddleLandWeather?ServiceKey=" + KMA_SERVICE_KEY
				+ "&regId=" + regId + "&tmFc=" + tmFc + "&numOfRows=10&pageNo=1&_type=json");
	}

	private static JSONObject getBody(String param) throws NetworkException, JSONException {
		try {
			String response = API.get(PROTOCOL + "://" + KMA_HOST + param, 5000, 5000, 2);
			// Parse failures and replies lacking response or body are logged and rethrown as
			// NetworkException with ERROR_RESPONSE.
			return new JSONObject(response).getJSONObject("response").getJSONObject("body");
		} catch (JSONException e) {
			Log.e(TAG, "getBody - JSONException : " + e.getMessage());
			throw new NetworkException(NetworkException.ERROR_RESPONSE, e.getMessage());
		}
	}

	/**
	 * 위경도를 기상청 5km 격자(nx, ny)로 바꾼다(람베르트 정각원추 투영).
	 */
	private static int[] toGrid(double lat, double lon) {
		double degrad = Math.PI / 180.0;
		double re = 6371.00877 / 5.0;
		double slat1 = 30.0 * degrad, slat2 = 60.0 * degrad, olon = 126.0 * degrad, olat = 38.0 * degrad;
		double sn = Math.log(Math.cos(slat1) / Math.cos(slat2))
				/ Math.log(Math.tan(Math.PI * 0.25 + slat2 * 0.5) / Math.tan(Math.PI * 0.25 + slat1 * 0.5));
		double sf = Math.pow(Math.tan(Math.PI * 0.25 + slat1 * 0.5), sn) * Math.cos(slat1) / sn;
		double ro = re * sf / Math.pow(Math.tan(Math.PI * 0.25 + olat * 0.5), sn);
		double ra = re * sf / Math.pow(Math.tan(Math.PI * 0.25 + lat * degrad * 0.5), sn);
		double theta = (lon * degrad - olon) * sn;
		// Each coordinate is floored after adding its offset, giving integer grid indices.
		return new int[] { (int) Math.floor(ra * Math.sin(theta) + 43.5), (int) Math.floor(ro - ra * Math.cos(theta) + 136.5) };
	}
}
