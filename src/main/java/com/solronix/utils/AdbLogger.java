/*
 * Captures the last stretch of the device log into a timestamped text file in the public downloads
 * folder, and holds helpers for multipart uploads: one wraps a content body as a named part and
 * one maps a file extension to a MIME type. The name and folder of the most recent capture are
 * kept in static fields, so they are shared by every instance and outlive the one that wrote them.
 * A separate helper walks an application list and logs each package that reports a launch intent.
 */
package com.solronix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.solronix.finewifiremocon.Environment;
import com.solronix.network.Command;
import com.solronix.network.MultipartBody;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.mime.content.AbstractContentBody;

public class AdbLogger {
	
	private static final String TAG = AdbLogger.class.getSimpleName();
		
	private static final int FILE_SEARCH_RETRY = 10;
	
	private PackageManager packageManager = null;
	private Command commandUpload;
	
	private Context mContext;
	private Environment mEnvironment;
	/**
	 * Folder and name of the latest capture; each call of saveLogcatToFile overwrites both,
	 * whichever instance makes it.
	 */
	private static String mFilePath;
	private static String mFileName;

	public AdbLogger(Context context) {
		mContext = context;
		mEnvironment = new Environment(context);
	}
		
	public synchronized void uploadLogcatFile() {
	}
	
	/**
	 * The file name is the prefix, then "_SF_", then the time to the second, then ".txt". Two
	 * captures with the same prefix in the same second get the same name, and the second replaces
	 * the first because FileWriter opens without append.
	 */
	private void saveLogcatToFile(String prefix) {
        
        try {
        	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
    		Date currentTime = new Date ( );
    		String dTime = formatter.format ( currentTime );
		
        	// The name is stored before any file work, so after a failed capture mFileName still
        	// names a file that may not exist.
        	mFileName = prefix + "_SF_" + dTime + ".txt";
			
			File outDir = android.os.Environment.getExternalStorageDirectory();
			File dir = new File(outDir, android.os.Environment.DIRECTORY_DOWNLOADS);
			// The result of mkdirs is not checked; if the folder can't be made, the FileWriter
			// below throws and the catch handles it.
			if (!dir.exists())
			{
				dir.mkdirs();
			} 
			mFilePath = dir.getAbsolutePath();
			File outputFile = new File(dir.getAbsoluteFile(), mFileName);
			
	        Process cmdProcess;
	        // "-t 1000" limits the dump to the last 1000 lines and "-d" makes logcat exit
	        // afterwards, so the read loop ends at end of stream instead of blocking.
	        cmdProcess = Runtime.getRuntime().exec("logcat -t 1000 -d");
			BufferedReader reader = new BufferedReader(new InputStreamReader(cmdProcess.getInputStream()));
	        String line;
	            
	        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(outputFile));
	        
	        // readLine strips line terminators, so each line gets a "\n" again when written.
	        while((line = reader.readLine()) != null) {
	        	bufferedWriter.write(line + "\n");
	        }
	        bufferedWriter.flush();
	        bufferedWriter.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }
	
	private MultipartBody makeBody(String name, AbstractContentBody body) {
	    MultipartBody result = new MultipartBody();
	    result.setPartName(name);
	    result.setPartBody(body);
	    return result;
	}
	
	/**
	 * Returns null when the lookup has no MIME type for the extension.
	 */
	private String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
    }

	
	@SuppressWarnings("unused")
	private void checkForLaunchIntent(List<ApplicationInfo> list) {
		for (ApplicationInfo info : list) {
		    try {
		        if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
		            // Apps with launch intent
		            Log.i(TAG, "" + info.packageName);
		        }
		    } catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
