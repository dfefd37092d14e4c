/*
 * Checks a failed request's response for the unauthorized code and, when it is found, exits the
 * app through MiApplication.exitApp.
 */
package com.calrelor.ginger.ui;

import android.content.Context;

import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.network.NetworkContext;

public class AuthorizationErrorHandler {
	private static final String TAG = "Ginger.AuthorizationErrorHandler";
	/**
	 * errorDomain and errorType are not read. Returns false when networkContext or its response is
	 * null, and true when sign-out ran.
	 */
	public static boolean handleAuthError(Context context, int errorDomain, int errorType, NetworkContext networkContext) {
		boolean handled = false;
		// response code 3003 means the session is no longer authorized
		if (networkContext != null && networkContext.response != null && 3003 == networkContext.response.code) {
			LogUtils.warn(TAG, "Unauthorized, force sign out");
			signOut(context);
			handled = true;
		}

		return handled;
	}

	private static void signOut(Context context) {
		MiApplication.exitApp(context);
	}
}
