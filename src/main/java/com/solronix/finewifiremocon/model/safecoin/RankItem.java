/*
 * Holds one entry of a ranking list, keyed by device id, and looks an entry up by that id. The
 * lookup scans the list in order and returns the first entry whose Tid equals the given id. It
 * returns null for a null list, an empty list or no match.
 */
package com.solronix.finewifiremocon.model.safecoin;

import java.io.Serializable;
import java.util.List;

public class RankItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String Tid;                  // 디바이스 아이디
    public long mCoin;                  // 코인
    public int Rank;                // 등수 (1,2,3,4,5, ...)
    public String CTypeID;            // 차종아이디
    public int RNum;                // 이름구별을 위한 숫자기호 (1, 1, 2 ...)
    public String CarName;            // 차이름


    /**
     * 목록에서 주어진 디바이스 아이디의 등수 아이템을 반환합니다.
     */
    public static RankItem getRankItem(List<RankItem> rankList, String tid) {
        if (rankList == null || rankList.size() == 0) {
            return null;
        }

        for (RankItem item : rankList) {
            // String.equals is case-sensitive. Because the first match in list order wins, a later
            // entry with the same Tid is never returned.
            if ((item.Tid).equals(tid)) {
                return item;
            }
        }

        return null;
    }
}
