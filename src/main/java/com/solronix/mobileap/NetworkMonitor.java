/*
 * Runs in the background to decide whether mobile data is usable. doInBackground first requires
 * the mobile network to report itself connected, then probes two fixed HTTP targets. The result
 * reaches the registered listener through onPostExecute on the UI thread. loadInstance hands out a
 * shared task that is replaced once it has started, because an AsyncTask can be executed only
 * once.
 */
package com.solronix.mobileap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkMonitor extends AsyncTask<Boolean, Void, Boolean>
{
	private static final String TAG = "NetworkMonitor";
	
	public static final String ACTION = ConnectivityManager.CONNECTIVITY_ACTION;
	private static final String TARGET_GOOGLE = "http://www.google.co.kr";
	private static final String TARGET_NAVER = "http://m.naver.com";
	
 	public interface ResultListener {
 		public void onResult(boolean result);
 	}

	/**
	 * Taken from the context given to the constructor; loadInstance passes the application context
	 * so the task does not hold an activity.
	 */
	private ConnectivityManager _manager;
	/**
	 * loadInstance keeps the instance until it has been executed, then creates a new one, since an
	 * AsyncTask can be executed only once. The application context is used to create it.
	 */
	private static NetworkMonitor _instance;
	/**
	 * Must be set before execute to receive the result; with no listener the result is dropped.
	 */
	private ResultListener _listener = null;
	
	public NetworkMonitor(Context context) 
	{
		super();
		_manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	protected Boolean doInBackground(Boolean... params)
	{
		boolean bResult = false;
		
		// Only the mobile network is considered, so being connected on Wi-Fi alone gives false
		// without any probe.
		bResult = checkSetting();
		if (bResult)
		{
			// The second target is contacted only when the first probe fails, because of
			// short-circuit evaluation.
			if (checkNetwork(TARGET_GOOGLE) || 
				checkNetwork(TARGET_NAVER))
			{
				bResult = true;
			}
			else
			{
				bResult = false;
			}
		}
		
		// execute needs at least one non-null Boolean argument: no argument throws
		// ArrayIndexOutOfBoundsException and a null one throws on unboxing; either branch returns
		// the same value.
		if (params[0])
		{
			return bResult;
		}
		
		return bResult;
	}

	@Override
	protected void onPostExecute(Boolean result) 
	{
		if (_listener != null)
		{
			_listener.onResult(result.booleanValue());
		}
		
		super.onPostExecute(result);
	}

	public static NetworkMonitor loadInstance(Context context)
	{
		// A still-pending instance is reused; one that is running or finished is replaced with a
		// fresh task.
		if (_instance == null || _instance.getStatus() != AsyncTask.Status.PENDING)
		{
			_instance = new NetworkMonitor(context.getApplicationContext());
		}
		return _instance;
	}
	
	public void setOnResultListener(ResultListener listener)
	{
		_listener = listener;
	}
	
	public boolean checkSetting()
	{
		NetworkInfo network;
		
		// TYPE_MOBILE info is null on devices without mobile data, and that case counts as not
		// connected.
		network = _manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (network == null)
		{
			return false;
		}
		
		if (!network.isConnected())
		{
			return false;
		}
		
		return true;
	}
	
	private boolean checkNetwork(String target)
	{
		boolean result = false;
		
		try 
		{
			URL url = new URL(target);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			InputStream in = null;
			try
			{
				in = con.getInputStream();

				// Success needs a first body byte greater than zero; an empty body (-1) or a
				// leading zero byte counts as failure, and any IOException leaves the result
				// false.
				if (in.read() > 0)
				{
					result = true;
				}
			}
			finally
			{
				if (in != null)
					in.close();
				// The stream and connection are released on every path, including when reading
				// throws.
				con.disconnect();
			}
		} 
		catch (IOException e) 
		{
		}
		
		return result;
	}
}
