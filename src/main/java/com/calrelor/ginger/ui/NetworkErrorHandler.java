/*
 * Shows a toast for a failed request and returns true; it returns false only when both domain and
 * type are 0.
 */
package com.calrelor.ginger.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.calrelor.ginger.R;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.ui.base.ToastUtils;

public class NetworkErrorHandler {
	public static boolean handleError(Context context, NetworkContext networkContext, int errorDomain, int errorType, String errorMessage) {
		boolean handled = false;
		// With domain 0 and type 0 there is no error, so no toast is shown and false is returned.
		if (errorDomain != 0 || errorType != 0) {
			// domain 1 with type -1 is reported as a plain network error
			if (errorDomain == 1 && errorType == -1) {
				Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
				handled = true;
			} else {
				// networkContext must be non-null here. Server error text wins, then errorMessage,
				// then the generic request_failed string.
				if (networkContext.response != null && !TextUtils.isEmpty(networkContext.response.error)) {
					ToastUtils.showToast(networkContext.response.error);
				} else {
					ToastUtils.showToast(errorMessage != null ? errorMessage : context.getString(R.string.request_failed));
				}
				handled = true;
			}
		}
		return handled;

	}
}
