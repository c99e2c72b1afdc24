/*
 * Crash-report screen: it reads the stacktrace, version and application extras that
 * ExceptionHandler puts in its launch intent and shows an ExceptionPopup. On the positive choice
 * it builds a plain-text report and hands it to an email app through a chooser. Both buttons, and
 * cancelling the dialog, end the activity.
 */
package org.caltebex.stabilty.stacktrace;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class ExceptionActivity extends Activity implements ExceptionConstant,
		ExceptionInteraction {
	private String stackTrace = null;
	private String appVersion = null;
	private String appName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_caltebex_stabilty_stacktrace_main);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Any extra may be missing, and version is only added when the handler could read
				// it, so each field stays null in that case.
				stackTrace = extras.getString("stacktrace");
				appVersion = extras.getString("version");
				appName = extras.getString("application");
			}
		}
		// The activity is both the dialog's context and its callback, so the popup's buttons drive
		// onPositive and onNegative below.
		new ExceptionPopup(this, this).deploy(getText(
				R.string.org_caltebex_stabilty_stacktrace_info).toString());
	}

	@Override
	public void onPositive() {
		// Without a stack trace nothing is sent, but the activity still finishes.
		if (stackTrace != null) {
			StringBuilder builder = new StringBuilder();
			if (appName != null) {
				builder.append(appName);
				builder.append(NEW_LINE);
			}
			if (appVersion != null) {
				builder.append(appVersion);
				builder.append(NEW_LINE);
			}
			// The report lists name, version, SDK level, device, model, manufacturer and then the
			// trace, with each header line ending in CRLF.
			builder.append(Build.VERSION.SDK_INT);
			builder.append(NEW_LINE);
			builder.append(Build.DEVICE);
			builder.append(NEW_LINE);
			builder.append(Build.MODEL);
			builder.append(NEW_LINE);
			builder.append(Build.MANUFACTURER);
			builder.append(NEW_LINE);
			builder.append(stackTrace);
			try {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type asks for apps that handle email messages.
				sendIntent.setType("message/rfc822");
				sendIntent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { EMAIL });
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,
						getText(R.string.org_caltebex_stabilty_stacktrace_subject));
				sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(sendIntent,
						getText(R.string.org_caltebex_stabilty_stacktrace_choose)));
			} catch (ActivityNotFoundException ex) {
				// If no app can take the intent, the report is dropped and only logged.
				Log.d(LOG,
						"Exception while sending stacktrace "
								+ ex.getLocalizedMessage());
			}
		}
		finish();
	}

	@Override
	public void onNegative() {
		finish();
	}
}
