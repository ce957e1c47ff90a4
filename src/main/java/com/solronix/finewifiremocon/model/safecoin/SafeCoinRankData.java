/*
 * JSON-backed ranking for a month: total count, rank, this device's Tid and car name, plus the
 * ranked entries in rankItem.
 */
package com.solronix.finewifiremocon.model.safecoin;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;
import java.util.List;

public class SafeCoinRankData extends BaseJsonObject implements Serializable {

    private static final long serialVersionUID = 1L;
    public String Month;
    public int Total;
    public int Rank;
    public List<RankItem> rankItem;
    public String Tid;
    public String CarName;
    public int num;

    //랭크 리스트에서 본인의 safecoin을 찾는다 (없으면 -1)
    public long getMySafeCoin() {
        // The first item whose Tid equals this object's Tid wins; later items with the same Tid
        // are ignored.
        if (rankItem != null && rankItem.size() > 0) {
            for (RankItem item : rankItem) {
                if (Tid.equals(item.Tid))
                    return item.mCoin;
            }
        }
        return -1;
    }
}
