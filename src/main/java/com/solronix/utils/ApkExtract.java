/*
 * Finds the installed APK file for a package name, and copies single files or whole directory
 * trees. getApkFile works by building a map from every installed package to its public source path
 * and then looking up one name, so each call queries the whole package list again. The copy
 * helpers recurse over directories and use file channels for the bytes.
 */
package com.solronix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;

public class ApkExtract {

	private static final String TAG = ApkExtract.class.getSimpleName();

	public ApkExtract(){}
		
	/**
	 * Maps package name to the absolute path of its public source APK, keeping only paths that
	 * exist on disk. A package that throws is skipped, and a null or empty package list gives an
	 * empty map.
	 */
	private HashMap<String, String> getAllInstalledApkFiles(Context ctx){
		
		HashMap<String, String> filePaths = new HashMap<String, String>();
		PackageManager packageManager = ctx.getPackageManager();
		List<PackageInfo> packagInfos = packageManager.getInstalledPackages(0);
				
		if (isValid(packagInfos)){
			for (PackageInfo packInfo : packagInfos) {
				try {
					ApplicationInfo app = getApplicationInfoFrom(packageManager, packInfo);
					String appName = app.packageName;
					String appVersion = packInfo.versionName;
					int appVersionCode = packInfo.versionCode;

					File appApkFile = new File(app.publicSourceDir);
					if (appApkFile.exists()) {
						filePaths.put(appName, appApkFile.getAbsolutePath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return filePaths;
	}

	private boolean isValid(List<PackageInfo> packagInfos){
		return packagInfos != null && !packagInfos.isEmpty();
	}
	
	/**
	 * Returns null when the package is not in the map or when its file disappeared between
	 * building the map and this check.
	 */
	public File getApkFile(Context ctx, String packageName){
		HashMap<String, String> apkFilesList = getAllInstalledApkFiles(ctx);		
		String apkPath = apkFilesList.get(packageName);
		if (apkPath == null) {
			return null;
		}
		File apkFile = new File(apkPath);
		if (apkFile.exists()){
			return apkFile;
		}
		return null;
	}
	
	/**
	 * The PackageInfo already carries its ApplicationInfo, so it is returned as is.
	 */
	private ApplicationInfo getApplicationInfoFrom(PackageManager pm, PackageInfo packInfo){
		return packInfo.applicationInfo;
	}
	
	/**
	 * The source is copied into dstDir under its own name, so copying "/a/b" into "/c" creates
	 * "/c/b", and a child "/a/b/x.txt" becomes "/c/b/x.txt". Exceptions are only printed, so a
	 * copy can stop partway.
	 */
	public static void copyFileOrDirectory(String srcDir, String dstDir) {

	    try {
	        File src = new File(srcDir);
	        File dst = new File(dstDir, src.getName());

	        if (src.isDirectory()) {

	            String files[] = src.list();
	            int filesLength = files.length;
	            // Only copyFile creates folders, so an empty source directory produces nothing at
	            // the destination.
	            for (int i = 0; i < filesLength; i++) {
	                String src1 = (new File(src, files[i]).getPath());
	                String dst1 = dst.getPath();
	                copyFileOrDirectory(src1, dst1);

	            }
	        } else {
	            copyFile(src, dst);
	        }
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Creates missing parent folders and the destination file. FileOutputStream then truncates any
	 * existing content, and the whole source size is transferred from position 0. Both channels
	 * are closed in the finally block even when the transfer throws, and the IOException still
	 * reaches the caller.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		if (!destFile.getParentFile().exists())
		    destFile.getParentFile().mkdirs();

		if (!destFile.exists()) {
		    destFile.createNewFile();
		}

		FileChannel source = null;
		FileChannel destination = null;

		try {
		    source = new FileInputStream(sourceFile).getChannel();
		    destination = new FileOutputStream(destFile).getChannel();
		    destination.transferFrom(source, 0, source.size());
		} finally {
		    if (source != null) {
		        source.close();
		    }
		    if (destination != null) {
		        destination.close();
		    }
		}
	}
}
