/*
 * Holds shared constants and small helpers for the app: the API base URL, preference keys, vote
 * status strings, debug logging, a styled toast, query-string building, thousands-separator
 * formatting and screen-size lookup. `ServerCoordinator` uses the URL builder, the vote statuses,
 * `EXCLUDED_PREF` and `printLogs`.
 */
package com.lorredex.navad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredex.navad.utils.PersianReshape;

import java.util.ArrayList;

public class gen {

	public static final String baseUrl = "https://api.example:7978/v3/";
	public static final int TIME_OUT = 15;
	public static final int WR_TIME_OUT = 15;
	public static final String IMAGE_PRE = "http://api.example/panel";

	public static final String	TIMESTAMP = "timestamp";
	public static final String	CURRENT_WEEK = "curWeek";
	public static final String	TIMESTAMP_HOME = "timestamp_home";
	public static final String	RELOAD_MESSAEGS = "RELOAD_MESSAEGS";

	static final String PREFERENCE_NAME = "name";
	static final String PREFERENCE_LNAME = "lname";
	static final String PREFERENCE_MALE = "male";
	public static final String PREFERENCE_EMAIL = "email";
	public static final String PREFERENCE_PHONE_NO = "phone_no";

	/**
	 * Set in shared preferences by `vote` when the server reports an excluded success.
	 */
	public static final String EXCLUDED_PREF = "EXCLUDED_PREF";
	
	/**
	 * The vote code matches some of these with substring checks, so their overlaps matter.
	 * "FAIL_LATE" contains "FAIL", and every success status contains "OK".
	 */
	static final String VOTE_STATUS_FAIL_LATE = "FAIL_LATE";
	static final String VOTE_STATUS_FAIL = "FAIL";
	static final String VOTE_STATUS_DUP_SUCCESS = "OK_DUP";
	static final String VOTE_STATUS_SUCCESS = "OK";
	static final String VOTE_STATUS_DUP_EXCL_SUCCESS = "OK_DUP_EXCL";
	static final String VOTE_STATUS_EXCL_SUCCESS = "OK_EXCL";

	/**
	 * While false, every log and stack-trace helper below prints. Setting it to true silences them
	 * all.
	 */
	private static final boolean release = false;
	private static String cacheDir;

	public static String TAG = "Navad";
	static void printLogs(String msg) {
		printLogs(gen.TAG, msg);
	}

	public static void printLogs(int stringId) {
		printLogs(gen.TAG, NavadApplication.getContext().getResources().getString(stringId));
	}
	public static void printLogs(String tag, int stringId) {
		printLogs(tag, NavadApplication.getContext().getResources().getString(stringId));
	}
	
	/**
	 * Null messages are dropped, and everything else is logged at error level.
	 */
	public static void printLogs(String tag, String msg) {
		if (msg == null)
			return;
		if (!release)
			Log.e(tag, msg);
	}

	private static void printAllStackTrace(Exception e) {
		if (!release)
			e.printStackTrace();
	}

	public static void printAllStackTrace(Throwable e) {
		if (!release)
			e.printStackTrace();
	}

	public static void printException(Exception e) {
		printAllStackTrace(e);
	}

	/**
	 * Inflates the custom toast layout and shows it centered for a short duration. The error flag
	 * swaps the text background, and the text is passed through `PersianReshape.reshape` before
	 * display.
	 */
	public static void showToast(Activity act, int stringId, boolean error) {
		View toastLayout = LayoutInflater.from(act).inflate(R.layout.toast_layout, null);
		if (toastLayout != null) {
			TextView textView = toastLayout.findViewById(R.id.toast_text);
			if (textView != null) {
				if (error) 
					textView.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.background_rect4));
				textView.setTypeface(NavadApplication.getInstance().getNormalTypeFace());
				
				String text = act.getString(stringId);
				text = PersianReshape.reshape(text);
				
				textView.setText(text);
				Toast toast = new Toast(act);
				toast.setView(toastLayout);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	
	/**
	 * Appends each key=value pair after "?", separating them with "&" and adding none after the
	 * last. For example, a and 1 followed by b and 2 give "ws?a=1&b=2". Values are inserted
	 * through string concatenation without URL encoding. At least one parameter is required, since
	 * an empty list makes `get(-1)` throw.
	 */
	public static String getURLWithParams(String ws, ArrayList<WSParameter> wsParameters) {
		String url = ws + "?";
		for (int i = 0; i < wsParameters.size() - 1; i++) {
			WSParameter wsParameter = wsParameters.get(i);
			url += wsParameter.key + "=" + wsParameter.value + "&";
		}
		WSParameter wsParameter = wsParameters.get(wsParameters.size() - 1);
		url += wsParameter.key + "=" + wsParameter.value;
		return url;
	}

	public static class WSParameter {
		public String key;
		public Object value;
	
		public WSParameter(String key, Object value) {
			this.key = key;
			this.value = value;
		}
	}

	public static class ScreenSize {
		public int width;
		public int height;

		public ScreenSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Removes every non-digit character, including any decimal point, then inserts a comma every
	 * three digits from the right and restores a leading minus. "-1234567" becomes digits
	 * "1234567", then "1234,567" at i=4 and "1,234,567" at i=1, giving "-1,234,567". Empty input
	 * returns "".
	 */
	public static String amountFormater(String s){
		String amt;
		if(s.length()>0){
			boolean f= s.startsWith("-");
			amt = s.replaceAll("[^\\d]", "");
			int size = amt.length();
			int st = size-3;
			// Commas are inserted from the right end, so earlier insertions do not shift the
			// smaller indices still to be visited.
			for(int i=st;i>0;i=i-3){
				amt= amt.substring(0,i)+","+amt.substring(i);
			}
			if(f){
				amt = "-"+amt;
			}
		}else{
			amt = "";
		}

		return amt;
	}
	
	public static ScreenSize getScreenSize() {
		ScreenSize screenSize;
		// `Display.getSize` is used from API 13 onward, while older versions fall back to
		// `getWidth` and `getHeight`.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = ((WindowManager) NavadApplication.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			//Determine device screen width and height
			Point size = new Point();
			display.getSize(size);
			screenSize = new ScreenSize(size.x, size.y);
		}
		else {
			Display display = ((WindowManager) NavadApplication.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			screenSize = new ScreenSize(display.getWidth(), display.getHeight());
		}
		return screenSize;
	}


}
