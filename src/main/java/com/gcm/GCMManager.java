/*
 * Reads the installed package's versionCode, and fails with an unchecked exception if the package
 * manager cannot find the app's own package.
 */
package com.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

public class GCMManager {
	// The app's versionCode from its manifest
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
