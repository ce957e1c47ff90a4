package com.solronix.send2navi.poi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POI는 경위도 위치와 주소와 명칭을 갖습니다.<br>
 * <pre>
 * 1. 장소를 설정하는 방법은 2가지가 있습니다<br>
 *    - 생성자를 통한 설정<br>
 *    - 설정함수를 통한 설정<br>
 * </pre>
 *
 */
public class POI implements Parcelable {
	public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
		public POI createFromParcel(Parcel in) {
			return new POI(in);
		}

		public POI[] newArray(int size) {
			return new POI[size];
		}
	};
	
	/**
	 * 생성자
	 * @param in :다른 Parcel에서 생성할 때 입력
	 */
	private POI(Parcel in) {
		_name = in.readString();
        _address = in.readString();
		_longitude = in.readDouble();
		_latitude = in.readDouble();
	}

	/**
	 * 초기화 생성자
	 * 
	 * @param name : 명칭
	 * @param address : 주소
	 * @param logitude : 경도
	 * @param latitude : 위도
	 */
	public POI(String name, String address, double logitude, double latitude) {
		_name = name;
		_address = address;
		_longitude  = logitude;
		_latitude = latitude;
	}


    /**
     * 설정 함수
     * @param :name 명칭
     * @param :address 주소
     * @param :logitude 경도
     * @param :latitude 위도
     */
	public void setLocation(String name, String address, double logitude, double latitude) {
		_name = name;
		_address = address;
		_longitude  = logitude;
		_latitude = latitude;
	}

	
	private String _name;
	private String _address;
	private double _longitude;
	private double _latitude;
	

    /**
     * 장소의 명칭을 설정한다.
     * @param :name 지원하려고 한는 장소의 명칭
     */
	public void setName(String name) {
		_name = name;
	}
	
	
    /**
     * 장소의 명칭을 가져온다.
     * @return  장소의 명칭
     */
	public String getName() {
		return _name;
	}
	
	
    /**
     * 장소의 주소를 가져온다.
     * @return  장소의 주소
     */
	public String getAddress() {
		return _address;
	}

	
    /**
     * 장소의 경도를 가져온다.
     * @return  장소의 경도
     */
	public double getLongitude() {
		return _longitude;
	}
	
    /**
     * 장소의 위도를 가져온다.
     * @return  장소의 위도
     */
	public double getLatitude() {
		return _latitude;
	}

	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_name);
		dest.writeString(_address);
		dest.writeDouble(_longitude);
		dest.writeDouble(_latitude);
	}
}
