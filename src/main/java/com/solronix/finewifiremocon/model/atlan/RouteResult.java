/*
 * Gson target for a route search reply: rpresults wraps the item count and the route list, each
 * route holding its time as a string.
 */
package com.solronix.finewifiremocon.model.atlan;

import com.solronix.finewifiremocon.model.BaseJsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 간이 경로 탐색 결과. time 은 총 소요 시간(초).
 */
public class RouteResult extends BaseJsonObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public RpResults rpresults;

	public static class RpResults implements Serializable {
		private static final long serialVersionUID = 1L;

		public int itemcnt;
		public List<RouteItem> rpresult;

		public RouteItem getRouteItemByIndex(int index) {
			// Returns null when the list is absent or index is at or past its size.
			if(rpresult != null && index < rpresult.size()) {
				return rpresult.get(index);
			}

			return null;
		}
	}

	public static class RouteItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public String time;
	}
}
