/*
 * Static helpers over Android system services: layout inflater, keyboard hiding, vibrator
 * presence, clipboard copy, an API-dependent cleanup delay and a timestamp check. hasVibrator uses
 * getMethodFromClass to test at runtime whether the vibrator's class declares hasVibrator before
 * calling it. The class implements Constant so it can use LOG unqualified.
 */
package org.me.constant;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;
import java.util.Calendar;

public class Implements implements Constant{
	public static int getCleanUpTime() {
		// 5000 ms on API levels below 11, otherwise 1000 ms.
		return Build.VERSION.SDK_INT < 11 ? 5000 : 1000;
	}

	public static LayoutInflater getLayoutInflater(Context context) {
		return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public static InputMethodManager getKayboard(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void hideKeybord(Context context, IBinder token) {
		getKayboard(context).hideSoftInputFromWindow(token, 0);
	}

	public static boolean hasVibrator(Context context) {
		Vibrator vibrate = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// When the runtime class declares no method named like hasVibrator, a vibrator is assumed
		// to exist and true is returned.
		if (getMethodFromClass(vibrate, "hasVibrator") != null) return vibrate.hasVibrator();
		else return true;
	}

	public static Method getMethodFromClass(Object lier, String methodName) {
		Class<?> c = null;
		try {
			c = Class.forName(lier.getClass().getName());
		} catch (ClassNotFoundException e) {
			Log.d(LOG, "ClassNotFoundException for " + lier.getClass().getName());
		}
		// Searches only methods declared on the object's own runtime class, not inherited ones,
		// and returns the first whose name contains methodName; null if none matches or the class
		// lookup fails.
		if (c != null) for (Method method : c.getDeclaredMethods()) 
			if (method.getName().contains(methodName)) return method;
		return null;
	}

	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}

	/**
	 * Compares the given time and the current time, each truncated to the minute; if they differ,
	 * the current time is returned instead. Example: date 12:00:30 with now 12:00:55 both truncate
	 * to 12:00, so date is kept; date 11:59:50 with now 12:00:05 differ, so date becomes now.
	 */
	public static long corectDate(long date) {
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(System.currentTimeMillis());
		calender.clear(Calendar.SECOND);
		calender.clear(Calendar.MILLISECOND);
		long locatTime = calender.getTimeInMillis();

		calender.setTimeInMillis(date);
		calender.clear(Calendar.SECOND);
		calender.clear(Calendar.MILLISECOND);
		long remoteTime = calender.getTimeInMillis();

		if (locatTime != remoteTime) {
			date = System.currentTimeMillis();
			Log.d(LOG, "Corect Date " + locatTime + ", " + remoteTime);
		}
		return date;
	}
}
