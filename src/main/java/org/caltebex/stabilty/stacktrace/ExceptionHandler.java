/*
 * Process-wide uncaught-exception handler. atache installs it as the default handler, keeping the
 * context and application name for later. On a crash it logs the throwable, renders its stack
 * trace to a string and looks up the package version name. It then starts ExceptionActivity with
 * these as extras and ends the process.
 */
package org.caltebex.stabilty.stacktrace;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler,
		ExceptionConstant {

	private final Context mContext;
	private final String mApplication;

	public ExceptionHandler(String application, Context context) {
		super();
		this.mContext = context;
		this.mApplication = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable trow) {
		Log.e(LOG, "UncaughtException", trow);
		// If either value was null at attach time, the crash is only logged and this handler does
		// not exit the process.
		if (mContext != null && mApplication != null) {
			sendToEmail(mContext, getStacktrace(trow), getVersion(mContext),
					mApplication);
		}
	}

	public static void atache(String application, Context cont) {
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
				application, cont));
	}

	private static void sendToEmail(Context contex, String stacktrace,
			String version, String application) {
		try {
			Intent intent = new Intent(contex, ExceptionActivity.class);
			// NEW_TASK lets the activity start from a context that is not itself an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("stacktrace", stacktrace);
			if (version != null)
				intent.putExtra("version", version);
			intent.putExtra("application", application);
			contex.startActivity(intent);
		} catch (Exception e) {
			Log.d(LOG, "Exception while sending stacktrace "
					+ e.getLocalizedMessage());
		} finally {
			// This runs whether or not the launch succeeded, so the crashed process ends right
			// after the report screen is requested.
			System.exit(0);
		}
	}

	private static String getStacktrace(Throwable trow) {
		StringWriter isw = new StringWriter();
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(isw);
			trow.printStackTrace(pw);
		} catch (Exception ex) {
			Log.d(LOG,
					"Exception while geting stacktrace "
							+ ex.getLocalizedMessage());
		} finally {
			// pw stays null only if creating the PrintWriter failed.
			if (pw != null)
				pw.close();
		}
		return isw.toString();
	}

	private static String getVersion(Context contex) {
		try {
			PackageInfo info = contex.getPackageManager().getPackageInfo(
					contex.getPackageName(), 0);
			return info.versionName;
		} catch (Exception ex) {
			Log.d(LOG,
					"Exception while geting version"
							+ ex.getLocalizedMessage());
		}
		// Returning null makes sendToEmail leave out the version extra.
		return null;
	}
}
