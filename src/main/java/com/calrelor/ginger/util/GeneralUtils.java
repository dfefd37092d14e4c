/*
 * Static helpers for copying bytes and streams, checking phone numbers and email addresses,
 * controlling the soft keyboard, reading display metrics, testing day-relative times, joining and
 * splitting on semicolons, MD5 hex digests, writing streams to files and parsing URIs. The methods
 * do not call each other. The today and yesterday tests share the same window arithmetic, measured
 * from local midnight.
 */
package com.calrelor.ginger.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

public class GeneralUtils {
    private static final String TAG = "Ginger.Utils";
	
	// Time
	public static final long SECOND_MILLIS = 1000;
	public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
	public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
	public static final long DAY_MILLIS = 24 * HOUR_MILLIS;
	
	/**
	 * A 4096-byte read buffer used by readAllBytes.
	 */
	private static final int BUFFER_SIZE = 0x1000;
	
	/**
	 * Copies every byte of in to the same index in out, so out must be at least as long as in. A
	 * null or empty in is logged and leaves out unchanged.
	 */
	public static void copyBytes(byte[] in, byte[] out) {

		if (in == null || in.length == 0) {
			LogUtils.error(TAG, "byteArrayCopy src null");
			return;
		}
		
		int length = in.length;
		for (int i=0; i<length; i++) {
			out[i] = in[i];
		}
		return;
	}
	
    /**
     * Reads until end of stream in 4 KB chunks and returns everything read, and a null stream
     * gives an empty array. The stream is not closed here.
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        if (in != null) {
	        byte[] buf = new byte[BUFFER_SIZE];
	        int temp = 0;
	        for (; (temp = in.read(buf)) != -1;) {
	        	result.write(buf, 0, temp);
	        }
        }
        return result.toByteArray();
    }
    
	public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
	}
	
	public static String buildServiceEmail(String bizEmailPrefix, String domain){
		return bizEmailPrefix + domain + "@mail.example";
	}

    /**
     * check if phone number
     */
	public static boolean isPhoneNumber(String phoneNumber){
		// An empty string passes the digit test but fails the 11-character length test.
		return TextUtils.isDigitsOnly(phoneNumber) && (phoneNumber.trim().length() == 11);
	}

    /**
     * check phone length
     */
	public static boolean isPhoneNumberLength(String phoneNumber){
		// Only the trimmed length is checked, not the characters.
		return  (phoneNumber.trim().length() == 11);
	}
	
	/**
	 * Email验证正则表达式 ^([a-z0-9A-Z]+[-|.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?.)+[a-zA-Z]{2,}$
	 */
	public static boolean isValidEmail(String email){
		if(email != null){
			Pattern emailPattern = Pattern.compile("^([a-z0-9A-Z]+[-|.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?.)+[a-zA-Z]{2,}$");
			return emailPattern.matcher(email).matches();
		} else {
			return false;
		}
	}
	
	/**
	 * Uses the window token of the currently focused view, or a null token when nothing has focus.
	 */
	public static void hideSoftKeyboard(Activity activity){
		if (activity == null){
			return;
		}
		IBinder windowToken = null;
		if (activity.getCurrentFocus() != null){
			windowToken = activity.getCurrentFocus().getWindowToken();
		}
		((InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Shows the keyboard implicitly when it is hidden, and otherwise hides it unless it was shown
	 * by force.
	 */
	public static void toggleSoftKeyboard(Context context){
		if (context == null){
			return;
		}
		((InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                        InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Returns null when the activity, its WindowManager or its default display is null.
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity){
		DisplayMetrics metric = null;
		
		if (activity != null){
			WindowManager wm = activity.getWindowManager();
			if (wm != null){
				Display display = wm.getDefaultDisplay();
				if (display != null){
					metric = new DisplayMetrics();
					display.getMetrics(metric);
				}
			}
		}
		return metric;
	}

    /**
     * show soft keyboard on the view
     */
	public static void showSoftKeyboard(View view) {
		// Focus is requested first so that the input method has this view as its target.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager)view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

    /**
     * hide soft keyboard on the view
     */
	public static void hideViewKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		view.clearFocus();
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * True when gmtTime is after today's local midnight T and at most 24 hours later, so T itself
	 * is not today.
	 */
	public static boolean isToday(Context context, long gmtTime){
		
		GregorianCalendar now = new GregorianCalendar();
		
		GregorianCalendar today = new GregorianCalendar(now.get(Calendar.YEAR),
				now.get(Calendar.MONTH), now.get(Calendar.DATE));
		if (gmtTime - (today.getTimeInMillis()) > 0
				&& (gmtTime - (today.getTimeInMillis()) <= DAY_MILLIS)) {
			return true;

		} else {
			return false;
		}
	}
	
    /**
     * get the relation of the time to today
     * return 0 today
     * return 1 yesterday
     * return 2 other
     */
	public static int getDayRelation(long gmtTime){
		GregorianCalendar now = new GregorianCalendar();
		GregorianCalendar today = new GregorianCalendar(now.get(Calendar.YEAR),
				now.get(Calendar.MONTH), now.get(Calendar.DATE));
		// The ranges are (T, T + DAY] for 0 and (T - DAY, T] for 1. For example, T - 1 hour plus
		// DAY_MILLIS is 23 hours after T, which is inside the window, so the result is 1.
		if (gmtTime - (today.getTimeInMillis()) > 0
				&& (gmtTime - (today.getTimeInMillis()) <= DAY_MILLIS)) {
			return 0;

		} else if (gmtTime + DAY_MILLIS - (today.getTimeInMillis()) > 0
				&& (gmtTime + DAY_MILLIS - (today.getTimeInMillis()) <= DAY_MILLIS)) {
			return 1;
		} else {
			return 2;
		}
	}
	
	/**
	 * 用";"分号,连接. 如 joinWithSemicolon(["aa", "bb", "cc"]) => "aa;bb;cc"
	 */
	public static String joinWithSemicolon(List<String> stringList){
		// Each element is converted with toString, and an empty list gives "".
		return TextUtils.join(";", stringList);
	}
	
	/**
	 * Each digest byte becomes two lowercase hex digits, high nibble first. The & 0xf after the
	 * shift discards sign-extended bits, so byte 0xAB gives "ab". The 16-byte digest yields 32
	 * characters, and any exception returns null.
	 */
	public static final String md5Hex(byte[] in) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(in);
			byte[] md = mdInst.digest();
			int len = md.length;
			char str[] = new char[len * 2];
			int k = 0;
			for (int i = 0; i < len; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 使用";"分号,分隔，将String转为List<String>
	 */
	public static List<String> splitSemicolon(String stringArrayString){
		// Null or empty input gives an empty ArrayList. Otherwise the result is a fixed-size list
		// backed by the split array, so adding or removing throws. split drops trailing empty
		// pieces: "a;b;" gives [a, b], while "a;;b" keeps the empty middle item.
		List<String> stringList = new ArrayList<String>();
		if (!TextUtils.isEmpty(stringArrayString)) {
			String[] separatedParentList = stringArrayString.split(";");
			stringList = Arrays.asList(separatedParentList);
		}
		return stringList;
	}
	
	/**
	 * Copies the stream in 16 KB chunks, overwriting dstPath, then closes both streams and returns
	 * true. Any exception returns false.
	 */
	public static boolean writeStreamToFile(InputStream is, String dstPath) {

		try {
			FileOutputStream out = new FileOutputStream(dstPath);

			byte[] buf = new byte[16384];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

			is.close();
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 判断是否不为空，采用 str1 优先原则；str1为空时返回str2，str2为空时返回str1，都为空返回str2。
	 */
	public static String firstNonEmpty(String str1, String str2) {
		// Only str1 is tested: when it is null or empty, str2 is returned as it is, even when str2
		// is empty too.
		return !TextUtils.isEmpty(str1) ? str1 : str2;
	}
	
	/**
	 * @param def 默认的uri
	 * @return 输入不规范的URL时，返回默认值 def
	 */
	public static Uri parseUri(String urlString, Uri def){
		// def is returned for a null or empty string, and also when parsing throws, in which case
		// the failure is logged.
		Uri uri = def;
		if (!TextUtils.isEmpty(urlString)){
			try{
				uri = Uri.parse(urlString);
			} catch (Exception e) {
				LogUtils.warn(TAG, "pares url[%s], fail:%s", urlString, e.getMessage());
			}
		}
		return uri;
	}
}
