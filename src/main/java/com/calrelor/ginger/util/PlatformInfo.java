/*
 * Supplies the fixed app id, the package version and a device identifier, and caches each in a
 * static field after the first successful lookup. Version lookups go through getPackageInfo with
 * the application instance as the context. The device id uses the secure Android id and falls back
 * to the telephony device id when that is empty.
 */
package com.calrelor.ginger.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calrelor.ginger.MiApplication;

public class PlatformInfo {
	private static final String TAG = "Ginger.PlatformUtils";
	
	public static final String APP_ID = "10505";
	private static String versionName = null;
	/**
	 * The code counts as unread while it is 1 or less, so an installed version code of 1 is looked
	 * up again on every call.
	 */
	private static int versionCode = 1;
	private static String deviceId = null;

	public static String getAppId() {
		return APP_ID;
	}

	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				pi = pm.getPackageInfo(context.getPackageName(), 0);
			} catch (Exception e) {
				LogUtils.warnWithThrowable(TAG, "get package info FAIL, %s", e, e.getMessage());
			}
		}
		return pi;
	}

	public static String getVersionName() {
		
		if (!TextUtils.isEmpty(versionName)) {
			return versionName;
		}

		PackageInfo pi = getPackageInfo(MiApplication.getInstance());
		if (pi == null) {
			// The "error" result is not cached, so a later call repeats the lookup.
			return "error";
		}

		versionName = pi.versionName;
		return versionName;
	}

	public static int getVersionCode() {
		if (versionCode > 1) {
			return versionCode;
		}

		PackageInfo pi = getPackageInfo(MiApplication.getInstance());
		if (pi == null) {
			return versionCode;
		}

		versionCode = pi.versionCode;
		return versionCode;
	}

	/**
	 * 获取设备ID，Android Id 或者 IMEI码，在前面加上a_前缀
	 * 
	 * @return 设备ID，格式 a_xx
	 */
	public static String getDeviceId() {
			
		if (!TextUtils.isEmpty(deviceId))
			return deviceId;

		// "a_error" results are never stored, so every failing call repeats both lookups. A
		// successful id x is cached as "a_x".
		String tmpDeviceId = "a_error";
		try {
			tmpDeviceId = Settings.Secure.getString(MiApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			LogUtils.info(TAG, "get secure device id %s", tmpDeviceId);
			
			if (TextUtils.isEmpty(tmpDeviceId)){
				// fall back to the telephony device id
				TelephonyManager tm = (TelephonyManager) MiApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				tmpDeviceId = tm.getDeviceId();
				
				LogUtils.info(TAG, "get tel device id %s", tmpDeviceId);
			}
			
			if (TextUtils.isEmpty(tmpDeviceId)){
				return "a_error";
			} else {				
				deviceId = "a_" + tmpDeviceId;
				return deviceId;
			}
		} catch (Exception e) {
			LogUtils.warnWithThrowable(TAG, "get device id FAIL, %s", e, e.getMessage());
			return "a_error";
		}
	}
}
