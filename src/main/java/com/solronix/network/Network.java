/*
 * Sends HTTP requests to a server built from protocol, host and endpoint, and returns the response
 * body as text; it also has multipart upload and file download helpers. The get, post, put and
 * delete wrappers build the URL and pass it to one of two synchronized request overloads. These
 * encode the body with makeBodyString, append it to the query string for GET and DELETE or write
 * it as the POST body, and read the reply line by line. Both overloads share the static tryCount,
 * which counts attempts across recursive retries and is set back to 1 on success and before each
 * NetworkException they throw. upload uses the Apache HttpClient multipart API instead, and
 * download copies a URL's content into a directory.
 */
package com.solronix.network;

import android.text.TextUtils;
import android.util.Log;

import com.solronix.finewifiremocon.FineRemoconApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Network {
	private static final String TAG = "Network__";
	/**
	 * Attempt number of the request in progress, starting at 1. Both request overloads and their
	 * recursive retries read and change it, all while holding the class lock that their static
	 * synchronized modifier takes.
	 */
	private static int tryCount = 1;

	/**
	 * Attempt limit used by the request overload without a retry count.
	 */
	private static final int RETRY_COUNT = 3;

	/**
	 * Uses a 5000 ms connect and read timeout. It goes through the request overload that takes no
	 * retry count.
	 */
	public static String get(String protocol, String server, String endPoint,
			Properties header, Properties boby) throws NetworkException {
		Log.v(TAG, "get");
		StringBuilder url = new StringBuilder();
		url.append(protocol).append("://").append(server).append(endPoint);
		return request(url.toString(), "GET", header, boby, 5000);
	}

	/**
	 * Builds the URL the same way as the other get, but takes a caller-chosen timeout and a retry
	 * count for the retrying request overload. With retryCount 3, a reply status other than 200
	 * allows up to three attempts.
	 */
	public static String get(String protocol, String server, String endPoint,
			Properties header, Properties boby, int timeoutMillis, int retryCount)
			throws NetworkException {
		Log.v(TAG, "get");
		StringBuilder url = new StringBuilder();
		url.append(protocol).append("://").append(server).append(endPoint);
		return request(url.toString(), "GET", header, boby, timeoutMillis,
				retryCount);
	}

	/**
	 * Sends the form-encoded body as the POST payload with a 5000 ms timeout; header may be null.
	 */
	public static String post(String protocol, String server, String endPoint,
			Properties header, Properties body) throws NetworkException {
		Log.v(TAG, "post");
		StringBuilder url = new StringBuilder();
		url.append(protocol).append("://").append(server).append(endPoint);
		return request(url.toString(), "POST", header, body, 5000);
	}

	/**
	 * Sends a POST with an X-HTTP-Method-Override: PUT header, creating the header set when it is
	 * null. A header object passed in is changed in place and keeps that entry after the call.
	 */
	public static String put(String protocol, String server, String endPoint,
			Properties header, Properties body) throws NetworkException {
		Log.v(TAG, "post");
		StringBuilder url = new StringBuilder();
		url.append(protocol).append("://").append(server).append(endPoint);
		if (header == null)
			header = new Properties();
		header.put("X-HTTP-Method-Override", "PUT");
		return request(url.toString(), "POST", header, body, 5000);
	}

	/**
	 * The body becomes query parameters, as for GET, and no output stream is opened; a status
	 * other than 200 raises NetworkException.
	 */
	public static String delete(String protocol, String server,
			String endPoint, Properties header, Properties body)
			throws NetworkException {
		Log.v(TAG, "delete");
		StringBuilder url = new StringBuilder();
		url.append(protocol).append("://").append(server).append(endPoint);
		return request(url.toString(), "DELETE", header, body, 5000);
	}

	/**
	 * Posts the parts as a browser-compatible multipart entity and copies every header entry onto
	 * the request; header must not be null, because its key set is read without a check. The
	 * response entity is returned as a string. Protocol errors map to code 10001 and other I/O
	 * errors to 10002, and nothing here retries or checks the status code.
	 */
	public static String upload(String protocol, String server,
			String endPoint, Properties header, List<MultipartBody> parts)
			throws NetworkException {
		
		HttpClient client = new DefaultHttpClient();
		String url = protocol + "://" + server + endPoint;
		Log.v(TAG, "upload - endpoint : " + url);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Cache-Control", "max-age=0");
		
		Set<String> keys = (Set<String>) (Set) header.keySet();
		for (String key : keys) {
			String value = header.getProperty(key);

			httpPost.addHeader(key, value);
		}

		
		MultipartEntity entities = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		for (MultipartBody part : parts) {
			ContentBody content = part.getPartBody();
			// Byte and string parts are logged with their content details, and a StringBody's text
			// is read through its reader for the log; other part types are added without logging.
			if(content instanceof ByteArrayBody ){
				Log.v(TAG, "name : " + part.getPartName() + ",  value : " + content.getCharset() + ", " +content.getContentLength() + ", " + content.getFilename() + ", " + content.getMediaType() + ", " + content.getMimeType()  + ", " + content.getSubType() + ", " + content.getTransferEncoding());
			}else if(content instanceof StringBody){
				StringBody stringBody = (StringBody)content;
				Log.v(TAG, "name : " + part.getPartName() + ",  value : " + content.getCharset() + ", "  +content.getContentLength() + ", " + content.getFilename() + ", " + content.getMediaType() + ", " + content.getMimeType()  + ", " + content.getSubType() + ", " + content.getTransferEncoding() + ", " + ReaderToString(stringBody.getReader()));
			}
			entities.addPart(part.getPartName(), part.getPartBody());
		}
		
		httpPost.setEntity(entities);
		try {
			HttpResponse response = client.execute(httpPost);
			String result = EntityUtils.toString(response.getEntity());
			Log.v(TAG, "post - response : " + result);
			return result;

		} catch (ClientProtocolException e) {
			Log.e(TAG, "request ; ????? " + e.getLocalizedMessage());
			throw new NetworkException(10001, e.getLocalizedMessage());
		} catch (IOException e) {
			Log.e(TAG, "request ; " + e.getLocalizedMessage());
			throw new NetworkException(10002,
					e.getLocalizedMessage());
		}
		
	}

	/**
	 * Saves the content at url as filePath plus "/" plus the text after the last '/' of url, so a
	 * URL ending in /a/b.bin is written to filePath/b.bin, and returns that file's absolute path.
	 * An invalid URL raises ERROR_URL, and an I/O error while copying or closing raises code
	 * 10002.
	 */
	public static String download(String url, String filePath)
			throws NetworkException {
		Log.v(TAG, "download - endpoint : " + url);
		
		URL downloadUrl = null;
		try {
			downloadUrl = new URL(url);
		} catch (MalformedURLException e1) {
			Log.w(TAG, "download ; invalid url - " + url);
			throw new NetworkException(NetworkException.ERROR_URL,
					"invalid url: " + url);
		}

		String[] splits = url.split("/");
		String fileName = splits[splits.length - 1];

		InputStream is = null;
		FileOutputStream os = null;

		try {
			File file = new File(filePath + "/" + fileName);
			is = downloadUrl.openStream();
			os = new FileOutputStream(file);
			int i;
			// Copies one byte per read call until the stream reports end of data.
			while ((i = is.read()) != -1) {
				os.write(i);
			}
			os.flush();

			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.w(TAG, "download ; " + e.getLocalizedMessage());
			throw new NetworkException(10002,
					e.getLocalizedMessage());
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Log.w(TAG, "download ; " + e.getLocalizedMessage());
				throw new NetworkException(10002,
						e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Makes one attempt. When an I/O failure happens with the access point off, it sleeps 200 ms
	 * and calls itself again with the unmodified URL. A status other than 200 on POST, GET or
	 * DELETE is not retried; it raises NetworkException carrying that status and message.
	 */
	private static synchronized String request(String url, String method,
			Properties header, Properties body, int timeoutConnection)
			throws NetworkException {

		// Keeps the URL as it was before query parameters are appended, so a retry starts from it
		// and does not append the body a second time.
		String orgUrl = new String(url);
		BufferedReader reader = null;
		HttpURLConnection conn = null;
		OutputStream out = null;

		try {
			String bodyString = makeBodyString(body);

			// A null body gives an empty string and adds nothing. Otherwise GET and DELETE join
			// the encoded body to the URL with '?', or with '&' when the URL already has a query.
			if (!TextUtils.isEmpty(bodyString)) {
				if (method.equals("GET") || method.equals("DELETE")) {
					StringBuilder sb = new StringBuilder(url);
					if (url.contains("?")) {
						sb.append('&');
					} else {
						sb.append('?');
					}
					sb.append(bodyString);
					url = sb.toString();
				}
			}

			URL url2 = null;
			try{
				url2 = new URL(url);
			}catch(MalformedURLException e){
				tryCount = 1;
				throw new NetworkException(NetworkException.ERROR_URL, e.getLocalizedMessage());
			}

			conn = (HttpURLConnection) url2.openConnection();
			conn.setConnectTimeout(timeoutConnection);
			conn.setReadTimeout(timeoutConnection);
			conn.setDoInput(true);
			// Only POST enables output, so only POST sends a body; put also reaches here as POST.
			if (method.equals("POST")) {
				conn.setDoOutput(true);
			}
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			// This is set before the caller's headers, so a Content-Type entry in header replaces
			// it.
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");

			if (header != null) {
				Set<?> keys = header.keySet();
				Iterator<?> iter = keys.iterator();
				Log.v(TAG, "request - header ; start");
				while (iter.hasNext()) {
					String key = (String) iter.next();
					String value = header.getProperty(key);
					conn.setRequestProperty(key, value);
				}
				Log.v(TAG, "request - body ; end");
			}

			if (method.equals("POST")) 
			{
				byte[] output = bodyString.getBytes();
				// The length is fixed before writing, so the connection streams exactly these
				// bytes. getBytes uses the platform default charset.
				conn.setFixedLengthStreamingMode(output.length);
				out = conn.getOutputStream();
				try{
					out.write(output);
				}finally{
					out.close();
				}
			}

			// getResponseCode sends the request if it has not gone out yet, then waits for the
			// status line.
			int status = conn.getResponseCode();
			if ("POST".equals(method) || "GET".equals(method)
					|| "DELETE".equals(method)) {
				if (status != 200) {
					Log.e(TAG,"request - status : " + status + ", conn.getResponseMessage() - " + conn.getResponseMessage());
					tryCount = 1;
					throw new NetworkException(status,conn.getResponseMessage());
				}
			}

			InputStreamReader isr = new InputStreamReader(conn.getInputStream(),"UTF-8");
			// Reads the reply as UTF-8, one line at a time, and gives each line a trailing
			// newline, so a reply "ok" without one comes back as "ok\n".
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));


			try{
			String line;
			StringBuffer response = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				response.append(line);
				response.append("\n");
			}
			reader.close();
			// On success the attempt counter is reset for the next request.
			tryCount = 1;

			String rlt = response.toString();
			Log.v(TAG, "request - response : " + rlt);
			return rlt;
			}finally{
				if(conn != null)
					conn.disconnect();
				
			}
		} catch (IOException e) {
			// The finally below closes out and reader and disconnects conn, once the retry has
			// returned or the error has been thrown.
			try {
				// With the access point enabled the error is reported; otherwise the request is retried
				if (FineRemoconApp.getApp() != null &&  FineRemoconApp.isApEnabled) {
					tryCount = 1;
					throw new NetworkException(10002,
							(TextUtils.isEmpty(e.getLocalizedMessage()) ? "unknown ioexception" : e.getLocalizedMessage()));
				} else {
					// Without the access point, an I/O failure is retried every 200 ms, up to
					// RETRY_COUNT attempts in all.
					if (tryCount >= RETRY_COUNT) {
						tryCount = 1;
						throw new NetworkException(10002,
								(TextUtils.isEmpty(e.getLocalizedMessage()) ? "unknown ioexception" : e.getLocalizedMessage()));
					}
					// An interrupt during the wait restores the thread's interrupt flag and ends
					// the retries with code 10002.
					try {
						Thread.sleep(200);	// 200ms sleep
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						Thread.currentThread().interrupt();
						tryCount = 1;
						throw new NetworkException(10002, "interrupted");
					}
					// With RETRY_COUNT 3, tryCount goes 1, 2, 3 across the attempts, and the check
					// above throws on the third failure.
					tryCount++;
					return request(orgUrl, method, header, body, timeoutConnection);
				}
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				
				if (conn != null) {
					conn.disconnect();
				}
			}
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * A status other than 200 on POST, GET or DELETE is retried after 200 ms until tryCount
	 * reaches retryCount. With the access point enabled, an I/O failure is retried at once under
	 * the same limit. With it off, the method waits 200 ms and hands over to the overload without
	 * retryCount, whose RETRY_COUNT limit then applies to the same shared tryCount.
	 */
	private static synchronized String request(String url, String method,
			Properties header, Properties body, int timeoutConnection, int retryCount)
			throws NetworkException {

		String orgUrl = new String(url);
		BufferedReader reader = null;
		HttpURLConnection conn = null;
		OutputStream out = null;

		try {
			String bodyString = makeBodyString(body);

			if (!TextUtils.isEmpty(bodyString)) {
				if (method.equals("GET") || method.equals("DELETE")) {
					StringBuilder sb = new StringBuilder(url);
					if (url.contains("?")) {
						sb.append('&');
					} else {
						sb.append('?');
					}
					sb.append(bodyString);
					url = sb.toString();
				}
			}
			if (method.equals("POST")) {
				Log.d(TAG, "request - bodyString : " + bodyString);
			}

			URL url2 = null;
			try{
				url2 = new URL(url);
			}catch(MalformedURLException e){
				tryCount = 1;
				throw new NetworkException(NetworkException.ERROR_URL, e.getLocalizedMessage());
			}

			conn = (HttpURLConnection) url2.openConnection();
			conn.setConnectTimeout(timeoutConnection);
			conn.setReadTimeout(timeoutConnection);
			conn.setDoInput(true);
			if (method.equals("POST")) {
				conn.setDoOutput(true);
			}
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");

			if (header != null) {
				Set<?> keys = header.keySet();
				Iterator<?> iter = keys.iterator();
				Log.v(TAG, "request - header ; start");
				while (iter.hasNext()) {
					String key = (String) iter.next();
					String value = header.getProperty(key);
					conn.setRequestProperty(key, value);
				}
				Log.v(TAG, "request - body ; end");
			}

			// The stream is closed here without a local finally; if write fails, the IOException
			// handler and the finally blocks below close it.
			if (method.equals("POST")) {
				byte[] output = bodyString.getBytes();
				conn.setFixedLengthStreamingMode(output.length);
				out = conn.getOutputStream();
				out.write(output);
				out.close();
			}

			int status = conn.getResponseCode();
			if ("POST".equals(method) || "GET".equals(method)
					|| "DELETE".equals(method)) {
				if (status != 200) {
					// With retryCount 2, the first reply other than 200 sleeps and retries with
					// tryCount 2, and a second such reply throws with its status. An interrupted
					// sleep is only printed, and the retry still goes ahead.
					if (tryCount >= retryCount) {
						tryCount = 1;
						throw new NetworkException(status,conn.getResponseMessage());
					} else {
						try {
							Thread.sleep(200);	// 200ms sleep
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						tryCount++;
						return request(orgUrl, method, header, body, timeoutConnection, retryCount);
					}
				}
			}

			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));

			String line;
			StringBuffer response = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				response.append(line);
				response.append("\n");
			}
			reader.close();
			tryCount = 1;

			return response.toString();
		} catch (IOException e) {
			try {
				// With the access point enabled the request is retried up to retryCount times
				if (FineRemoconApp.getApp() != null && FineRemoconApp.isApEnabled) {
					if (tryCount >= retryCount) {
						tryCount = 1;
						throw new NetworkException(10002,
								(TextUtils.isEmpty(e.getLocalizedMessage()) ? "unknown ioexception" : e.getLocalizedMessage()));
					} else {
						tryCount++;
						return request(orgUrl, method, header, body, timeoutConnection, retryCount);
					}
				} else {
					try {
						Thread.sleep(200);	// 200ms sleep
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// tryCount is not reset here, so the other overload goes on counting from the
					// current attempt. If it is already at or past RETRY_COUNT, the next I/O
					// failure there throws.
					return request(orgUrl, method, header, body, timeoutConnection);
				}
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e2) {
					e2.printStackTrace();
				}

				if (conn != null) {
					conn.disconnect();
				}
			}
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Decodes each chunk of up to 1024 bytes with the platform default charset. On a read error it
	 * closes the stream and returns what was read so far; at normal end of stream the stream is
	 * left open.
	 */
	private static String InputStreamToString(InputStream is) {
		StringBuffer sb = new StringBuffer();
		byte[] temp = new byte[1024];
		try {
			while (true) {
				int i = is.read(temp);
				if (i == -1)
					break;
				sb.append(new String(temp, 0, i));
			}
		} catch (IOException e) {
			Log.v(TAG, e.getLocalizedMessage());
			try {
				is.close();
			} catch (IOException e1) {
				Log.v(TAG, e1.getLocalizedMessage());
			}
		}
		return sb.toString();
	}
	/**
	 * Joins all lines with their line breaks removed, so "a\nb" becomes "ab". A read error is
	 * logged, and the text read so far is returned.
	 */
	private static String ReaderToString(Reader reader){
		StringBuilder sb = new StringBuilder();
		try{
			BufferedReader bf = new BufferedReader(reader);
			String s;
			while((s = bf.readLine()) != null){
				sb.append(s);
			}
		}catch(IOException e){
			Log.w(TAG, e.getLocalizedMessage());
		}
		return sb.toString();
	}

	/**
	 * Builds a form-encoded string from prop, URL-encoding each value as UTF-8 unless it starts
	 * with '['; keys are not encoded. For {a=x y} the result is "&a=x+y", and a null prop gives
	 * "". Pair order follows the Properties key set.
	 */
	private static String makeBodyString(Properties prop)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();

		if (prop != null) {
			sb.append('&');
			Set<?> keys = prop.keySet();
			Iterator<?> iter = keys.iterator();
			Log.v(TAG, "request - body ; start");
			while (iter.hasNext()) {
				String key = (String) iter.next();
				String value = prop.getProperty(key);
				if(!value.startsWith("[")){
					value = URLEncoder.encode(value, "UTF-8");
				}
				sb.append(key).append('=').append(value);
				if (iter.hasNext()) {
					sb.append('&');
				}
			}
			Log.v(TAG, "reqeust - body ; end");
		}
		return sb.toString();
	}

	/**
	 * Wraps a part name and a content body into a MultipartBody, the element type that upload
	 * takes in its list.
	 */
	public static MultipartBody makeBody(String partName,
			AbstractContentBody partBody) {
		MultipartBody body = new MultipartBody();
		body.setPartName(partName);
		body.setPartBody(partBody);

		return body;
	}

}
