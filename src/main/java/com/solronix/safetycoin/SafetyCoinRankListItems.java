/*
 * Holds the text of one rank row: rank, a car drawable resource name, nickname, coin amount and a
 * registration date string. All five values are plain Strings, stored and returned unchanged.
 * Setters allow an entry to be updated in place.
 */
package com.solronix.safetycoin;

public class SafetyCoinRankListItems {

    private String mRank;
    /**
     * Holds a drawable resource name rather than a numeric id; SafetyCoinRankListAdapter resolves
     * it with getIdentifier.
     */
    private String mCarResName;
    private String mCarNick;
    private String mCoin;
    private String mRegDate;

    public SafetyCoinRankListItems(String aRank, String aCarResID, String aCarNick, String aCoin, String aRegDate) {
        this.mRank = aRank;
        this.mCarResName = aCarResID;
        this.mCarNick = aCarNick;
        this.mCoin = aCoin;
        this.mRegDate = aRegDate;

    }


    public String getRank() {
        return mRank;
    }


    public String getCarResID() {
        return mCarResName;
    }


    public String getCarNick() {
        return mCarNick;
    }

    public String getCoin() {
        return mCoin;
    }

    public String getRegDate() {
        return mRegDate;
    }

    public void setRank(String aRank) {
        this.mRank = aRank;
    }


    public void setCarResID(String aCarResID) {
        this.mCarResName = aCarResID;
    }


    public void setCarNick(String aCarNick) {
        this.mCarNick = aCarNick;
    }

    public void setCoin(String aCoin) {
        this.mCoin = aCoin;
    }

    public void setRegDate(String aRegDate) {
        this.mRegDate = aRegDate;
    }


}
