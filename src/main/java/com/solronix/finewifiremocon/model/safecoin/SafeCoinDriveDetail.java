/*
 * Maps one drive event record from the server and offers static helpers that turn its codes into
 * display text and count records in a list. Both getCount overloads and getCountByDriveType scan
 * the whole list and return 0 for null or empty input. DriveEvent ties each event code to its
 * title, and getTitle does the reverse lookup.
 */
package com.solronix.finewifiremocon.model.safecoin;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 안전코인 - 주행 상세 정보
 */
public class SafeCoinDriveDetail  extends BaseJsonObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public String datetime; // 주행 일시

	public int eventtype; // 이벤트 종류

	@Deprecated
	public int mission; // 미션 종류

	public int roadattr; // 주행 도로 종류 - (0:시내도로, 1:고속도로)

	public int avgspeed; // 당시 속도

	@Deprecated
	public int minspeed; // 최소 속도

	@Deprecated
	public int maxspeed; // 최대 속도

	public int maxaccel; // 최대 가속도

	public int drivetype; // 주행 성향

	public int distance; // 주행 거리

	@Deprecated
	public int drivegrade; // 등급 - (1 : A, 2 : B, 3 : C)

	/**
	 * 도로 종류
	 */
	public static String getRoadAttr(int roadattr){
		// Any code other than 0 or 1 yields "".
		String ra = "";
		if(roadattr == 0){
			ra = "시내도로";
		}else if(roadattr == 1){
			ra = "고속도로";
		}
		return ra;
	}

	/**
	 * 등급 종류
	 */
	public static String getDriveGrade(int drivegrade){
		// Any code outside 1 to 3 yields "".
		String dgStr = "";
		if(drivegrade == 1){
			dgStr = "A";
		}else if(drivegrade == 2){
			dgStr = "B";
		}else if(drivegrade == 3){
			dgStr = "C";
		}
		return dgStr;
	}

	/**
	 * 이벤트 타입에 대한 건수를 얻습니다.
	 */
	public static int getCount(List<SafeCoinDriveDetail> list, DriveEvent driveEvent) {

		if (list == null || list.size() == 0) {
			return 0;
		}

		int eventCount = 0;

		for (SafeCoinDriveDetail data : list) {
			// A call with exactly one DriveEvent binds to this overload, not the varargs one. A
			// record counts when its eventtype equals the event's code.
			if (data.eventtype == driveEvent.value) {
				eventCount++;
			}
		}

		return eventCount;
	}

	/**
	 * 여러 이벤트 타입에 대한 건수를 합산하여 얻습니다.
	 */
	public static int getCount(List<SafeCoinDriveDetail> list, DriveEvent... driveEvent) {

		if (list == null || list.size() == 0) {
			return 0;
		}

		int eventCount = 0;

		for (SafeCoinDriveDetail data : list) {
			// Each record is tested against every listed event, so an event passed twice counts
			// its records twice. With records 110, 120 and 110, the pair (RapidStart, RapidStop)
			// gives 3, while (RapidStart, RapidStart) gives 4.
			for (DriveEvent event : driveEvent) {
				if (data.eventtype == event.value) {
					eventCount++;
				}
			}
		}

		return eventCount;
	}


	/**
	 * 주행 성향에 대한 건수를 얻습니다.
	 */
	public static int getCountByDriveType(List<SafeCoinDriveDetail> list, int driveType) {

		if (list == null || list.size() == 0) {
			return 0;
		}

		int driveCount = 0;
		for (SafeCoinDriveDetail data : list) {
			// An exact match on the raw drivetype code; no mapping of the code is applied.
			if (data.drivetype == driveType) {
				driveCount++;
			}
		}

		return driveCount;
	}

	public enum DriveEvent {

		RapidStart("급출발", 110),
		RapidStop("급정지", 120),
		RapidUp("급가속", 130),
		RapidDown("급감속", 140),
		OverSpeed("과속", 150),
		SafeStart("안전출발", 160),
		SafeStop("안전정지", 170),
		SafeUp("안전가속", 180),
		SafeDown("안전감속", 190),
		GoodSpeed("속도준수", 200),
		Idle("공회전", 210),
		NormalStart("보통출발", 310),
		NormalStop("보통정지", 320),
		NormalUp("보통가속", 330),
		NormalDown("보통감속", 340),
		NormalSpeed("보통과속", 350);

		public String title;

		public int value;


		DriveEvent(String title, int value) {
			this.title = title;
			this.value = value;
		}

		public static String getTitle(int eventType) {
			// This is a linear search over values(). An unknown code returns "" rather than null.
			for (DriveEvent event : DriveEvent.values()) {
				if (event.value == eventType) {
					return event.title;
				}
			}
			return "";
		}
	}

}
