/*
 * Runs keyword searches on a background thread and hands results to a registered listener through
 * a Handler, on the thread that created the provider. requestSearchByKeyword picks an address
 * lookup (NaverAddrSearchThread) when the keyword contains a digit, and a place search
 * (POISearchThread) otherwise. Each worker builds a URL-encoded GET request and parses the XML
 * reply into POI objects. It then posts either a completion message or an error message. The
 * thread fields double as busy flags: a new request is ignored while either one is non-null, and
 * each worker clears its own field in finally. Sort, page number, page size and reference
 * coordinate are read from the provider's fields when the place search builds its request, so they
 * must be set before searching.
 */
package com.solronix.send2navi.poi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.naver.api.security.client.MACManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 현재 위치를 기준으로 키워드 검색을 제공함.<br>
 *
 *  - 현재 위치 설정 : setCoordinate 함수를 통해 지정<br>
 *  - 페이지 당 요청하는 갯수 : setPageSize 함수를 통해 설정<br>
 *  - 정렬 별 검색 : setSort 함수를 통해 설정<br>
 *
 */
public class POIProvider {
    /**
     * Sort code sent as the sort parameter; the default 0 matches SORT_BY_EXACT.
     */
    private int 	_sort = 0;
    /**
     * Reference point for place searches; while it is null, no xPos, yPos or radius parameters are
     * sent.
     */
    private Coordinate _coord = null;
    /**
     * Search radius, sent only when it is above 0 and a coordinate is set.
     */
    private int		_radius = 0;
    /**
     * Page number and page size are sent as pageNo and pageSize with each place search; the
     * defaults ask for the first page of 20 items.
     */
    private int 	_pageNo = 1;
    private int 	_pageSize = 20;
    /**
     * Non-null while a place search is running; requestSearchByKeyword refuses new searches until
     * run clears it in its finally block. DaumAddrSearchThread also assigns it when it falls back
     * to a place search.
     */
    private POISearchThread _thread = null;
    /**
     * Busy flag for the address search thread, cleared at the end of that thread's run.
     */
    private NaverAddrSearchThread mNaverAddrSearchThread = null;
    private DaumAddrSearchThread mDaumAddrSearchThread = null;

    /**
     * Immutable longitude/latitude pair; because it is a non-static inner class, it can only be
     * created through a POIProvider instance, as setCoordinate does.
     */
    public class Coordinate {
        public Coordinate(double longitude, double latitude) {
            _logitude		= longitude;
            _latitude		= latitude;
        }

        /**
         * Copies both values from another coordinate; a null argument throws NullPointerException.
         */
        public Coordinate(Coordinate coord) {
            _logitude		= coord._logitude;
            _latitude		= coord._latitude;
        }

        private final double _logitude;
        private final double _latitude;


        public double getLongitude() {
            return _logitude;
        }

        public double getLatidude() {
            return _latitude;
        }
    }

    /**
     * totalCount is the count reported by the server and can exceed places.size(), because items
     * that fail to parse are dropped from places.
     */
    public interface OnPOISearchListener {
        void onSearchComplete(int totalCount, Collection<POI> places);
        void onSearchError(Exception e);
    }

    private static final String TAG 				= "POISearchActivity";
    private static final String CALLER 				= "FineDrive_Navi";
    /**
     * Milliseconds, applied both as the connection timeout and as the socket read timeout of each
     * request.
     */
    private static final int TIME_OUT 				= 5000;
    private static final String URL 				= "http://apis.naver.com/finedrive/map/searchPlace.xml";
    public static  final String NAVER_LOCAL_API_KEY = "YOUR_NAVER_API_KEY";
    private static final String DEFAULT_ENCODING 	= "UTF-8";

    /**
     * Values of Message.what that handleMessage switches on; arg1 carries the total count and obj
     * carries the result collection or the exception.
     */
    private static final int MSG_SEARCH_COMPLETE 	= 0;
    private static final int MSG_SEARCH_ERROR 		= 1;

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * POIProvider. Listener callbacks therefore run on that thread, which must have a Looper, and
     * not on the worker threads.
     */
    private Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With no listener registered, the result or error is discarded.
            if (_searchListener == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SEARCH_COMPLETE:
                    // The cast is unchecked; every worker puts a Collection<POI> into obj for this
                    // message code.
                    _searchListener.onSearchComplete(msg.arg1, (Collection<POI>)msg.obj);
                    break;
                case MSG_SEARCH_ERROR:
                    _searchListener.onSearchError((Exception) msg.obj);
                    break;
            }
        }
    };

    private OnPOISearchListener _searchListener = null;

    /**
     * Listener를 설정함.
     * Listener는 검색 완료/실패에 대하여 동작함.
     * @param listener : OnPOISearchListener
     */
    public void setOnPOISearchListener(OnPOISearchListener listener) {
        // The listener is read when each message is handled, so a listener set after a search
        // starts still receives that search's result.
        _searchListener = listener;
    }


    /**
     * 장소검색에 동작함.
     * 숫자가 포함되면 주소 검색, 아니면 장소명 검색을 하고 결과는 Listener로 전달함
     */
    public void requestSearchByKeyword(String keyword) {

        // Only one search runs at a time; a call made while either thread field is set returns
        // without starting anything and without notifying the listener.
        if(_thread != null || mNaverAddrSearchThread != null)
            return;

        // Example: a keyword containing a house number such as "12-3" has digits and goes to the
        // address search, while a name with no digits goes to the place search.
        if(containsDigit(keyword)){ //주소 검색

            mNaverAddrSearchThread = new NaverAddrSearchThread(keyword);
            mNaverAddrSearchThread.start();

        }else{ //장소명 검색

            _thread = new POISearchThread(keyword);
            _thread.start();
        }
    }

    /**
     * Returns true at the first character for which Character.isDigit holds, which includes
     * non-ASCII digits. An empty string gives false, and a null string throws NullPointerException
     * from toCharArray.
     */
    public boolean containsDigit(String str)
    {
        boolean numCheck = false;

        for(char ch : str.toCharArray())
        {
            if(Character.isDigit(ch))
            {
                numCheck = true;
                break;
            }
        }

        return numCheck;
    }

    /**
     * 페이지 번호를 가져옴.
     * @return page number
     */
    public int getPageNumber() {
        return _pageNo;
    }

    /**
     * 페이지 번호를 설정함.
     * @param pageNumber:page number
     */
    public void setPageNumber(int pageNumber) {
        // No range check; the value is sent unchanged as pageNo on the next place search.
        _pageNo = pageNumber;
    }

    /**
     * 페이지별 출력을 가져옴.
     * @return page size
     * @see getPageNumber()
     */
    public int getPageSize() {
        return _pageSize;
    }

    /**
     * 페이지 별 최대 출력 갯수를 설정함.
     * @param pageSize: Integer.
     */
    public void setPageSize(int pageSize) {
        // Not validated here; the value is sent as pageSize with the next place search.
        _pageSize = pageSize;
    }


    /**
     * 기준 좌표를 설정함. 장소검색 시 기준 좌표의 설정이 필요함.
     * @param longitude : 경도
     * @param latitude	: 위도
     */
    public void setCoordinate(double longitude, double latitude) {
        // Replaces any earlier coordinate with a new immutable one; no method in this class resets
        // it to null.
        _coord = new Coordinate(longitude, latitude);
    }

    /**
     * 기준 좌표를 가져옴
     * @return  coordinate : 기준 좌표
     */
    public Coordinate getCoordinate() {
        return _coord;
    }

    /**
     * 정렬 기준을 설정함.
     * @param sort : SORT_BY_EXACT / SORT_BY_DISTANCE
     */
    public void setSort(int sort) {
        // Any int is accepted; only SORT_BY_EXACT and SORT_BY_DISTANCE are defined as constants.
        _sort = sort;
    }

    /**
     * 정렬 기준을 가져옴
     * @return  sort : SORT_BY_EXACT / SORT_BY_DISTANCE
     */
    public int getSort() {
        return _sort;
    }

    /**
     * Sent as the decimal sort parameter; for example, SORT_BY_DISTANCE becomes sort=1.
     */
    public static final int SORT_BY_EXACT 		= 0;
    public static final int SORT_BY_DISTANCE 	= 1;

    /**
     * 장소 검색에 대한 동작을 담당
     * 
     *
     */
    private class POISearchThread extends Thread {
        /**
         * Fixed at construction; the other query values are read from the outer provider when the
         * request is built.
         */
        private String _keyword;

        public POISearchThread(String keyword) {
            _keyword			= keyword;
        }

        /**
         * Builds the query in a fixed order: caller, query, sort, pageNo, pageSize, the optional
         * position values, then both panorama flags set to false. Example: keyword K with default
         * settings and coordinate (127.0, 37.5) gives query=K, sort=0, pageNo=1, pageSize=20,
         * xPos=127.0 and yPos=37.5.
         */
        private ArrayList<NameValuePair> makeParams(String queryString) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("caller", 	CALLER));
            params.add(new BasicNameValuePair("query", 		queryString));
            params.add(new BasicNameValuePair("sort", 		Integer.toString(_sort)));
            params.add(new BasicNameValuePair("pageNo", 	Integer.toString(_pageNo)));
            params.add(new BasicNameValuePair("pageSize", 	Integer.toString(_pageSize)));

            if(_coord != null) {
                // xPos carries the longitude and yPos the latitude.
                params.add(new BasicNameValuePair("xPos", 		Double.toString(_coord.getLongitude())));
                params.add(new BasicNameValuePair("yPos", 		Double.toString(_coord.getLatidude())));

                if(_radius > 0) {
                    params.add(new BasicNameValuePair("radius", Integer.toString(_radius)));
                }
            }

            params.add(new BasicNameValuePair("useStreetPanorama", "false"));
            params.add(new BasicNameValuePair("useSkyPanorama", "false"));
            return params;
        }


        /**
         * 오류 요소가 있으면 POISearchException을 던진다.
         * @param elem
         * @throws POISearchException
         */
        private void checkValidateMessage(Element elem) throws POISearchException {
            // getElementsByTagName searches all descendants, so an error element anywhere in the
            // reply counts; only the first one is read.
            NodeList nodeList 	= elem.getElementsByTagName("error");
            if(nodeList.getLength() == 0) {
                return;
            }

            Node node			= nodeList.item(0);
            node = node.getFirstChild();
            String code			= "";
            String error 		= "";
            String displayMsg 	= "";

            // Walks the error element's children and keeps the text of code, msg and displayMsg;
            // unknown tags are ignored and missing ones stay empty strings.
            while(node != null) {
                if(node.getNodeType() == Node.ELEMENT_NODE) {
                    String name = node.getNodeName();
                    // A child element with no content has no first child, so this throws
                    // NullPointerException, which run reports as an ordinary search error rather
                    // than a POISearchException.
                    String val 	= node.getFirstChild().getNodeValue();

                    if(name.equals("code")) {
                        code = val;
                    }
                    else if(name.equals("msg")) {
                        error = val;
                    }
                    else if(name.equals("displayMsg")) {
                        displayMsg = val;
                    }
                }
                node = node.getNextSibling();
            }
            // Throws whenever an error element exists, even if it has no recognized children;
            // displayMsg becomes the exception message.
            throw new POISearchException(code, error, displayMsg);
        }

        private POI parsePOI(Node node) {
            // An item with no child nodes yields null, which parserResult skips.
            node 					= node.getFirstChild();
            if(node == null) return null;

            // Coordinates default to 0.0, and name and address default to null, when their tags
            // are missing.
            double longitude 	= 0.0f;
            double latitude 	= 0.0f;
            String name 		= null;
            String address 		= null;

            while(node != null) {
                if(node.getNodeType() == Node.ELEMENT_NODE) {
                    String tag = node.getNodeName();
                    String val = "";
                    // An empty element gives an empty string; for longitude or latitude that makes
                    // parseDouble throw, and parserResult then drops the whole item.
                    if(node.getFirstChild() != null) {
                        val = node.getFirstChild().getNodeValue();
                    }


                    if(tag.equals("name")) 			name = val;
                    else if(tag.equals("address")) 	address = val;
                    else if(tag.equals("longitude")) longitude = Double.parseDouble(val);
                    else if(tag.equals("latitude")) latitude = Double.parseDouble(val);
                }
                node = node.getNextSibling();
            }

            return new POI(name, address, longitude, latitude);
        }

        /**
         * Collects one POI per item element found anywhere under the root. An exception from a
         * single item is swallowed, so that item is left out and the rest still parse. Example: of
         * three items where the second has latitude "abc", two end up in the result.
         */
        private Collection<POI> parserResult(Element elem) {
            Collection<POI> result 	= new ArrayList<POI>();
            NodeList nodeList 		= elem.getElementsByTagName("item");

            for(int i = 0; i < nodeList.getLength(); i++) {
                try {
                    Node node = nodeList.item(i);
                    POI place = parsePOI(node);

                    if(place != null) {
                        result.add(place);
                    }
                }
                catch(Exception e) {
                }
            }
            return result;
        }



        /**
         * 검색 결과 총 갯수를 읽어온다.
         * totalCount
         * @param elem
         * @return
         */
        private int getTotalCount(Element elem) {
            // Reads the first totalCount element. If none exists, item(0) returns null and the
            // NullPointerException ends the search as an error; a non-numeric value fails the same
            // way through NumberFormatException.
            NodeList nodeList = elem.getElementsByTagName("totalCount");
            Node child = nodeList.item(0).getFirstChild();
            return Integer.parseInt(child.getNodeValue());
        }

        /**
         * 장소 검색을 위한 http요청을 수행함.
         * @return
         * @throws Exception
         */
        private InputStream requestPOISearchResult() throws Exception {
            HttpParams httpParams = new BasicHttpParams();
            // Requests use HTTP/1.1 without Expect: 100-continue, a UTF-8 content charset, and the
            // same timeout for connecting and for each socket read.
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, DEFAULT_ENCODING);
            HttpProtocolParams.setUseExpectContinue(httpParams, false);
            HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
            // Parameters are URL-encoded as UTF-8 and appended after '?'. The full URL is then
            // passed to MACManager.getEncryptUrl, and the string it returns is what gets
            // requested.
            String params = URLEncodedUtils.format(makeParams(_keyword), DEFAULT_ENCODING);
            String url = URL + "?" + params;
            url = MACManager.getEncryptUrl(url);

            HttpGet httpGet = new HttpGet(url);
            httpGet.setParams(httpParams);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity entity = httpResponse.getEntity();

            // Returns the body stream unread; run hands it straight to the XML parser.
            return entity.getContent();
        }


        /**
         * Runs in order: fetch, parse, normalize, check for a server error, read the total, then
         * parse the items, so a server error element takes precedence over a missing total count.
         * Any exception along the way, including timeouts and parse errors, is posted as
         * MSG_SEARCH_ERROR with the exception as obj.
         */
        public void run() {
            try {
                InputStream is = requestPOISearchResult();
                DocumentBuilder docBuilder	= DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc 				= docBuilder.parse(is);

                Element elem = doc.getDocumentElement();
                // normalize merges adjacent text nodes, so getFirstChild().getNodeValue() in the
                // parsers sees each element's full text.
                elem.normalize();

                checkValidateMessage(elem);

                // parsing total count
                int totalPlaces = getTotalCount(elem);

                // parsing
                Collection<POI>ret 	= parserResult(elem);

                //성공
                _handler.obtainMessage(MSG_SEARCH_COMPLETE, totalPlaces, 0, ret).sendToTarget();
            }
            catch(Exception e) {
                //실패
                _handler.obtainMessage(MSG_SEARCH_ERROR, e).sendToTarget();
            }
            finally {
                // Clearing the busy flag in finally lets the next requestSearchByKeyword call
                // through, whether this search succeeded or failed.
                _thread = null;
            }
        }
    }

    //네이버 주소검색
    private class NaverAddrSearchThread extends Thread {

        private String mServerURL = "http://openapi.map.naver.com/api/geocode.php";

        private String mKeyword;

        public NaverAddrSearchThread(String keyword) {
            mKeyword = keyword;
        }

        /**
         * Sends the API key, coord=latlng and the keyword; this lookup uses no paging, sort or
         * position values.
         */
        private ArrayList<NameValuePair> makeParams(String queryString) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("key", 	NAVER_LOCAL_API_KEY));
            params.add(new BasicNameValuePair("coord",	"latlng"));
            params.add(new BasicNameValuePair("query", 	queryString));
            return params;
        }


        /**
         * 네이버 주소 검색을 위한 http요청을 수행함.
         * @return
         * @throws Exception
         */
        private InputStream requestAddrSearchResult() throws Exception {
            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, DEFAULT_ENCODING);
            HttpProtocolParams.setUseExpectContinue(httpParams, false);
            HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
            String params = URLEncodedUtils.format(makeParams(mKeyword), DEFAULT_ENCODING);
            String url = mServerURL + "?" + params;
            // As with the place search, the URL goes through MACManager.getEncryptUrl before the
            // request is made.
            url = MACManager.getEncryptUrl(url);

            HttpGet httpGet = new HttpGet(url);
            httpGet.setParams(httpParams);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity entity = httpResponse.getEntity();

            return entity.getContent();
        }

        /**
         * 오류 요소가 있으면 POISearchException을 던진다.
         * @param elem
         * @throws POISearchException
         */
        private void checkValidateMessage(Element elem) throws POISearchException {
            // Same error parsing as in POISearchThread: the first error element's code, msg and
            // displayMsg go into a POISearchException.
            NodeList nodeList 	= elem.getElementsByTagName("error");
            if(nodeList.getLength() == 0) {
                return;
            }

            Node node			= nodeList.item(0);
            node = node.getFirstChild();
            String code			= "";
            String error 		= "";
            String displayMsg 	= "";

            while(node != null) {
                if(node.getNodeType() == Node.ELEMENT_NODE) {
                    String name = node.getNodeName();
                    String val 	= node.getFirstChild().getNodeValue();

                    if(name.equals("code")) {
                        code = val;
                    }
                    else if(name.equals("msg")) {
                        error = val;
                    }
                    else if(name.equals("displayMsg")) {
                        displayMsg = val;
                    }
                }
                node = node.getNextSibling();
            }
            throw new POISearchException(code, error, displayMsg);
        }

        /**
         * Builds a POI from one address item: the name tag is ignored, address supplies both the
         * POI name and its address, and the point element supplies the coordinates.
         */
        private POI parsePOI(Node node) {
            node 					= node.getFirstChild();
            if(node == null) return null;

            double longitude 	= 0.0f;
            double latitude 	= 0.0f;
            String address 		= null;

            while(node != null) {
                if(node.getNodeType() == Node.ELEMENT_NODE) {
                    String tag = node.getNodeName();

                    String val = "";
                    if(node.getFirstChild() != null)
                        val = node.getFirstChild().getNodeValue();


                    if(tag.equals("name"))
                    {

                    }
                    else if(tag.equals("address"))
                    {
                        address = val;
                    }
                    else if(tag.equals("point")) {
                        // Scans every child of point. Text nodes such as whitespace have no first
                        // child and are skipped; x becomes the longitude and y the latitude.
                        // Example: x 127.03 and y 37.50 give longitude 127.03 and latitude 37.50.
                        NodeList childNodes = node.getChildNodes();

                        int nLength = childNodes.getLength();
                        for(int i = 0; i < nLength; i++) {
                            Node child = childNodes.item(i);

                            if(child == null)
                                continue;

                            String strTag = child.getNodeName();

                            Node subChild = child.getFirstChild();
                            if(subChild == null)
                                continue;

                            String strVal = subChild.getNodeValue();

                            if(strTag.equals("x")) longitude = Double.parseDouble(strVal);
                            else if(strTag.equals("y")) latitude = Double.parseDouble(strVal);
                        }
                    }

                }
                node = node.getNextSibling();
            }

            // The address is passed as both name and address, so the matched address appears as
            // the place name; a missing point leaves both coordinates at 0.0.
            return new POI(address, address, longitude, latitude);
        }

        /**
         * Same per-item handling as the place search: items that fail to parse are skipped
         * silently.
         */
        private Collection<POI> parserResult(Element elem) {
            Collection<POI> result 	= new ArrayList<POI>();
            NodeList nodeList 		= elem.getElementsByTagName("item");

            for(int i = 0; i < nodeList.getLength(); i++) {
                try {
                    Node node = nodeList.item(i);
                    POI place = parsePOI(node);

                    if(place != null) {
                        result.add(place);
                    }
                }
                catch(Exception e) {
                }
            }
            return result;
        }


        /**
         * 검색 결과 총 갯수를 읽어온다.
         * @param elem
         * @return
         */
        private int getTotalCount(Element elem) {
            // This reply reports its count in a total element rather than totalCount; if that
            // element is missing, the NullPointerException ends the search as an error.
            NodeList nodeList = elem.getElementsByTagName("total");
            Node child = nodeList.item(0).getFirstChild();
            return Integer.parseInt(child.getNodeValue());
        }


        /**
         * Fetches, parses and normalizes the XML, then reads the total and the items. It posts
         * either a completion with the total as arg1 or the exception as an error.
         */
        public void run() {
            try {
                InputStream is = requestAddrSearchResult();
                DocumentBuilder docBuilder	= DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc 				= docBuilder.parse(is);

                Element elem = doc.getDocumentElement();
                elem.normalize();

                // parsing total count
                int totalPlaces = getTotalCount(elem);

                // parsing
                Collection<POI>ret 	= parserResult(elem);

                //성공
                _handler.obtainMessage(MSG_SEARCH_COMPLETE, totalPlaces, 0, ret).sendToTarget();
            }
            catch(Exception e) {
                //실패
                _handler.obtainMessage(MSG_SEARCH_ERROR, e).sendToTarget();
            }
            finally {
                // Clears the busy flag so that later address or place searches can start.
                mNaverAddrSearchThread = null;
            }
        }
    }

    //다음 주소검색
    private class DaumAddrSearchThread extends Thread {

        /**
         * These shadow the outer constants, so this thread uses a 3000 ms timeout instead of 5000
         * ms.
         */
        private static final String DEFAULT_ENCODING = "UTF-8";
        private static final int TIME_OUT 				= 3000;

        private String mKeyword;
        /**
         * Filled from the JSON channel by parsePOI; run uses mTotalCount to choose between
         * returning the results and falling back to a place search.
         */
        private int mTotalCount = 0;
        private int mPageCount = 0;

        public DaumAddrSearchThread(String keyword) {
            mKeyword = keyword;
        }

        /**
         * The q value comes from the mKeyword field, not from the queryString argument;
         * output=json asks for the JSON reply that parsePOI reads.
         */
        private ArrayList<NameValuePair> makeParams(String queryString) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apikey", 	"YOUR_DAUM_API_KEY"));
            params.add(new BasicNameValuePair("q", 	mKeyword));
            params.add(new BasicNameValuePair("output", 	"json"));
            return params;
        }


        /**
         * 다음 주소 검색을 위한 http요청을 수행함.
         * @return
         * @throws Exception
         */
        private String requestHttp() throws Exception {
            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, DEFAULT_ENCODING);
            HttpProtocolParams.setUseExpectContinue(httpParams, false);
            HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
            String params = URLEncodedUtils.format(makeParams(mKeyword), DEFAULT_ENCODING);
            // This URL is not passed through MACManager, and the body is read fully into a string
            // instead of being streamed to a parser.
            String url = "http://apis.daum.net/local/geo/addr2coord?" + params;

            HttpGet httpGet = new HttpGet(url);
            httpGet.setParams(httpParams);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity entity = httpResponse.getEntity();

            return EntityUtils.toString(entity);
        }

        /**
         * Reads channel.pageCount and channel.totalCount into fields, then turns each element of
         * channel.item into a POI named after its building address, with newAddress as its
         * address. Any exception, such as a missing key, stops the loop and returns the POIs built
         * so far. If the exception happens before totalCount is read, mTotalCount stays 0.
         */
        private Collection<POI> parsePOI(JSONObject jobj) {
        	Collection<POI> places 	= new ArrayList<POI>();
            try {
            	JSONObject jobjChannel = (JSONObject) jobj.get("channel");
                JSONArray jArr = (JSONArray) jobjChannel.get("item");

                mPageCount = jobjChannel.getInt("pageCount");
                mTotalCount = jobjChannel.getInt("totalCount");

                for (int i = 0; i < jArr.length(); i++) {
                	JSONObject jobj1 = (JSONObject) jArr.get(i);

                    String buildingAddress = jobj1.getString("buildingAddress").toString();
                    String mountain = jobj1.getString("mountain").toString();
                    String mainAddress = jobj1.getString("mainAddress").toString();
                    String subAddress = jobj1.getString("subAddress").toString();
                    String newAddress = jobj1.getString("newAddress").toString();

                    // point_x is the longitude and point_y the latitude.
                    double longitude = jobj1.getDouble("point_x");
                    double latitude = jobj1.getDouble("point_y");

                    // 건물 주소가 없으면 지역명과 번지로 주소를 만든다
                    if(buildingAddress.equals("")) {
                    	// Fallback label: the three local names joined by spaces, then the
                    	// mountain part, then main-sub. Example: local names A, B and C with
                    	// mountain M, main 12 and sub 3 give "A B C M 12-3"; with main 12 and an
                    	// empty sub, the label ends in "12-".
                    	buildingAddress = jobj1.getString("localName_1").toString() + " " +
                    			jobj1.getString("localName_2").toString() + " " +
                    			jobj1.getString("localName_3").toString();

                    	if(mountain.length() > 0)
                    		buildingAddress += " " + mountain;

                    	if(mainAddress.length() > 0 || subAddress.length() > 0)
                    		buildingAddress += " " + mainAddress + "-" + subAddress;
                    }
                    
                    places.add(new POI(buildingAddress, newAddress, longitude, latitude));
				}

            }
            catch(Exception e) {

            }
            return places;
        }


        /**
         * Exceptions from the request or from JSON parsing are only logged here, so the listener
         * receives no callback for them.
         */
        public void run() {
            try {
                String strResult = requestHttp();

                Collection<POI>ret 	= parsePOI(new JSONObject(strResult));

                // With a total of 0, the keyword is handed to a new POISearchThread, which posts
                // its own result and later clears _thread; otherwise the address results are
                // posted with mTotalCount as arg1.
                if(mTotalCount == 0) {
                    //어드레스에서 못찾으면 장소검색
                    _thread = new POISearchThread(mKeyword);
                    _thread.start();
                }
                else {
                	//어드레스에서 이미 찾았으면 리턴
                    _handler.obtainMessage(MSG_SEARCH_COMPLETE, mTotalCount, 0, ret).sendToTarget();
                }
            }
            catch(Exception e) {
                //실패
                Log.e(TAG, "", e);
            }
        }
    }
}
