package com.solronix.safetycoin;

//코인 데이터
public class CoinData {
	public String strCoin;				// 안심코인 
	public String strRank;				// 코인 랭킹
	public String strTotalUserNum;		// 전체 이용자 수
	public String strDist;				// 이동거리
	public String strCarID;				// 차량 ID
	public String strCarNum;			// 차량번호
	public String strCarResName;		// 차량명(자동차 모델명)
	public String strNickName;			// 사용자 닉네임 
	public String strTopSpeed;			// 최고 속도
	public String strAvGasMileage;		// 평균 연비
	public String strTopGasMileage;		// 최고 연비
	public String strTopDist;			// 장거리 driving
	public String strCurMonthCoin;		// 이번달 누적 코인
	public String strCurMonthMile;		// 이번달 총 이동거리
	
	/* 초기화 변수 */
	public CoinData() {
		// Numeric fields start as "0" and text fields (car number, model name, nickname) as "", so
		// no field is null after construction.
		strCoin 			= "0";
		strRank			= "0";
		strTotalUserNum= "0";
		strDist			= "0";
		strCarID 			= "0";
		strCarNum			= "";
		strCarResName	= "";	
		strNickName		= "";
		strTopSpeed		= "0";
		strAvGasMileage = "0";
		strTopGasMileage= "0";
		strTopDist			= "0";
		strCurMonthCoin = "0";
		strCurMonthMile = "0";
	}
	
	/* Coin 데이터 리셋 */
	public void reset() {
		// Restores exactly the constructor's defaults, so a new field must be set in both places.
		strCoin 			= "0";
		strRank			= "0";
		strTotalUserNum= "0";
		strDist			= "0";
		strCarID 			= "0";
		strCarNum			= "";
		strCarResName	= "";	
		strNickName		= "";
		strTopSpeed		= "0";
		strAvGasMileage = "0";
		strTopGasMileage= "0";
		strTopDist			= "0";
		strCurMonthCoin = "0";
		strCurMonthMile = "0";
	}
}
