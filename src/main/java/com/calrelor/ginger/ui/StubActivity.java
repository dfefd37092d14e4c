/*
 * Entry screen that, on each resume, either finishes itself or sends the user on. It first shows
 * the what's-new screen when WhatsnewLogic needs it, then opens HomeTabActivity when logged in or
 * LoginActivity otherwise. onNewIntent keeps an intent delivered to a running instance in
 * pendingIntent, and the next handleJump, run from onResume, uses it once. The notification flag
 * read there is forwarded to the target activity.
 */
package com.calrelor.ginger.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AccountManager;
import com.calrelor.ginger.ui.account.LoginActivity;
import com.calrelor.ginger.ui.whatsnew.WhatsnewLogic;
import com.calrelor.ginger.util.IntentUtils;
import com.calrelor.ginger.util.LogUtils;

public class StubActivity extends MiBaseActivity{
	private static final String TAG="Ginger.StubActivity";
	private static final int DELAY_MS = 1000;
	private Handler handler = new Handler();
	private View rootView;
	private Intent pendingIntent;
	private boolean hasResumed = true;
	private boolean fromNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stub);
		rootView=findViewById(R.id.root);
	}

	@Override
	public void onResume() {
		super.onResume();
		handleJump();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	public static void launch(Context context) {
		Intent intent = new Intent(context, StubActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * CLEAR_TOP plus the kill-self extra brings an existing instance forward, closing activities
	 * above it in the task, and its next resume then finishes it.
	 */
	public static void launchAndFinish(Context context) {
		Intent intent = new Intent(context, StubActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("intent_kill_self", true);
		context.startActivity(intent);
	}

	private void handleJump() {
		fromNotification = false;
		if (pendingIntent != null) {
			fromNotification = IntentUtils.getBooleanExtraSafe(pendingIntent, "intent_from_notification", false);
			// finish is posted instead of called, so it runs after onResume returns.
			if (IntentUtils.getBooleanExtraSafe(pendingIntent, "intent_kill_self", false)) {
				LogUtils.info(TAG, "handleJump finish");
				pendingIntent = null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
				return;
			}
			// Cleared so a later resume does not act on the same new intent again.
			pendingIntent = null;
		} else {
			// onNewIntent does not call setIntent, so getIntent still returns the intent that
			// first launched this instance.
			fromNotification = IntentUtils.getBooleanExtraSafe(getIntent(), "intent_from_notification", false);
			if (IntentUtils.getBooleanExtraSafe(getIntent(), "intent_kill_self", false)) {
				LogUtils.info(TAG, "handleJump finish");
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
				return;
			}
		}

		if (hasResumed) {
			proceedAfterWhatsNew();
		} else {
			hasResumed = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					proceedAfterWhatsNew();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							rootView.setBackgroundResource(R.color.transparent);
						}
					},	2000L);
				}
			}, DELAY_MS);
		}
	}

	private void proceedAfterWhatsNew() {
		// True means nothing needs showing, so navigation goes on now; otherwise onActivityResult
		// goes on once what's-new returns with SHOWN_REQUEST_CODE.
		boolean isFinished = WhatsnewLogic.showWhatsNewIfNeeded(this);

		if (isFinished) {
			jumpToHome();
		}
	}

	private void jumpToHome() {
		boolean logined = AccountManager.getInstance().isLoggedIn();
		Class<?> targetActivity = LoginActivity.class;
		if (logined) {
			targetActivity = HomeTabActivity.class;
		}

		if (isDebuggable() && false) {
			targetActivity = null;
		}

		Intent intent = new Intent(this, targetActivity);
		// Carries the notification origin read in handleJump on to the target activity.
		intent.putExtra("intent_from_notification", fromNotification);
		startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtils.debug(TAG, "onNewIntent");
		pendingIntent = intent;
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.debug(TAG, "onDestroy");
	}

	private boolean isDebuggable() {
		// Tests the FLAG_DEBUGGABLE bit: flags with that bit set give a nonzero result and so
		// true.
		return 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.info(TAG, "onActivityResult, requestCode %s, resultCode %s", requestCode, resultCode);
		// Any result code is accepted, so returning from what's-new always moves on to the next
		// screen.
		if (WhatsnewLogic.SHOWN_REQUEST_CODE == requestCode) {
			jumpToHome();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
