/*
 * Loads the JNI native library and records success in a static flag, so later calls return at
 * once. If the main name fails to link, it tries one prefixed alternative name, and returns false
 * only when both fail.
 */
package com.priveno.speech.util;

import android.util.Log;

public class LibraryLoader {
	private static final String TAG = "LibraryLoader";

	private static boolean isLoaded = false;

	public static boolean isLoaded()
	{
		return isLoaded;
	}

	public static boolean initializeLibrary()
	{
		if (isLoaded)
			return true;

		// Initializes native framework for jni.
		String libName = "priveno-apklib";

		try {
			System.loadLibrary(libName);
			Log.d(TAG, "initializeLibrary() - libName:"+libName);

			isLoaded = true;
			return true;
		}
		catch(UnsatisfiedLinkError e)
		{
			String preLoadLibname = "Daum" + libName;

			try {
				System.loadLibrary(preLoadLibname);
				Log.d(TAG, "initializeLibrary() - preLoadLibname:"+preLoadLibname);

				isLoaded = true;
				return true;
			}
			catch (UnsatisfiedLinkError e1)
			{
				return false;
			}
		}
	}
}
