/*
 * Builds a place-search query from Parameter, sends it, and maps the reply into SearchPlace with
 * Gson. With a single network link, every get reaches the server. The page size is fixed at 20, so
 * Page picks which block of 20 results comes back.
 */
package com.solronix.finewifiremocon.model.atlan;

import com.solronix.finewifiremocon.model.DataChain;
import com.solronix.finewifiremocon.model.DataFacade;
import com.solronix.network.AtlanAPI;
import com.solronix.network.NetworkException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * 정렬과 페이지마다 결과가 달라 캐시 없이 네트워크에서만 읽는다.
 */
public class SearchPlaceDataFacade extends DataFacade<SearchPlaceDataFacade.Parameter, SearchPlace> {

	public static class Parameter implements Serializable {
		private static final long serialVersionUID = 1L;

		public String Keyword;
		public int Sort;	// 0 이름, 1 거리, 2 조회, 3 체크인, 4 추천
		/**
		 * Starts at 1 unless the caller sets another page.
		 */
		public int Page = 1;
		public boolean isCurrentLocation;
		public double curPosX;	// 경도
		public double curPosY;	// 위도
	}

	public static final String APIString = "search?Keyword=";
	public static SearchPlaceDataFacade instance;

	public static SearchPlaceDataFacade getInstance() {
		return instance;
	}

	static {
		DataChain<Parameter, SearchPlace> networkChain = new DataChain<Parameter, SearchPlace>() {
			@Override
			protected SearchPlace getData(Parameter param) throws NetworkException, JSONException {
				StringBuilder sb = new StringBuilder(APIString);
				try {
					// Encoding keeps spaces and non-ASCII keywords valid in the query, e.g. a
					// space becomes "+"; Java always supports UTF-8, so the catch only satisfies
					// the checked exception.
					sb.append(URLEncoder.encode(param.Keyword, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new NetworkException(NetworkException.ERROR_ENCODE, e.getMessage());
				}
				sb.append("&Sort=").append(param.Sort);
				sb.append("&Page=").append(param.Page);
				sb.append("&PageSize=20");
				// Position is sent only for current-location searches; otherwise PosX and PosY are
				// left out.
				if (param.isCurrentLocation) {
					sb.append("&PosX=").append(param.curPosX);
					sb.append("&PosY=").append(param.curPosY);
				}
				try {
					return new Gson().fromJson(AtlanAPI.getSearchPlace(sb.toString()).toString(), SearchPlace.class);
				} catch(JsonParseException e) {
					throw new NetworkException(NetworkException.ERROR_RESPONSE, "invalid response");
				}
			}
		};
		networkChain.setNetworkChain();

		instance = new SearchPlaceDataFacade(networkChain);
	}

	public SearchPlaceDataFacade(DataChain<Parameter, SearchPlace> chain) {
		super(chain);
	}
}
