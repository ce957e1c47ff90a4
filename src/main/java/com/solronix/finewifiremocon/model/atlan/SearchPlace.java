package com.solronix.finewifiremocon.model.atlan;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 장소 검색 한 페이지(20건 단위). Gson 이 서버 키 이름 그대로 채운다.
 */
public class SearchPlace extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public int TotCnt;
	public int CurPgNo;
	public int ItemCnt;
	public List<PlaceItem> Item;

	public PlaceItem getPlaceItemByIndex(int index) {
		if(Item != null && index < Item.size()) {
			return Item.get(index);
		}

		return null;
	}
}
