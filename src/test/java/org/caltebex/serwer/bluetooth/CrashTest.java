/*
 * Checks crash reporting under Robolectric: crash throws from a new thread and returns the
 * activity the uncaught handler started, open runs ExceptionActivity and checks its info text, and
 * each test then presses a dialog button or saves two exceptions to the dump file.
 */
package org.caltebex.serwer.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.caltebex.stabilty.stacktrace.Debuger;
import org.caltebex.stabilty.stacktrace.ExceptionActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The crash report: the handler Global attaches, the report screen and the dump file.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private Intent crash() throws Exception {
		// The current manager is restored in finally so other tests see it unchanged.
		SecurityManager keep = System.getSecurityManager();
		/* The handler ends the process: refused here, so the test goes on */
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("broken on purpose");
			});
			thread.start();
			// join waits for the handler to finish before the started activity is read.
			thread.join();
		} finally {
			System.setSecurityManager(keep);
		}
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private AlertDialog open(ActivityController<ExceptionActivity> controller) {
		// setup runs the activity's lifecycle, after which its dialog is the latest one shown.
		controller.setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.org_caltebex_stabilty_stacktrace_info),
			((TextView) dialog.findViewById(R.id.org_caltebex_stabilty_stacktrace_info)).getText().toString());
		return dialog;
	}

	@Test
	public void uncaughtExceptionOpensTheReportAndOkMailsIt() throws Exception {
		Intent intent = crash();
		assertEquals(ExceptionActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("stacktrace").contains("broken on purpose"));

		ActivityController<ExceptionActivity> controller = Robolectric.buildActivity(ExceptionActivity.class, intent);
		open(controller).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work the click posted to the main looper before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent; the report is that intent's EXTRA_TEXT.
		String report = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The report must hold the app name, "1.0", the device name and the thrown message; a
		// missing part becomes the assertion's message.
		for (String part : new String[] {"Bluetooth Chat", "1.0", Build.DEVICE, "broken on purpose"}) {
			assertTrue(part, report.contains(part));
		}
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void cancelClosesTheReport() throws Exception {
		ActivityController<ExceptionActivity> controller = Robolectric.buildActivity(ExceptionActivity.class, crash());
		open(controller).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel starts nothing yet still finishes the screen.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void saveExceptionAppendsToTheDump() throws Exception {
		// Both saves must appear, so the dump is appended to rather than rewritten; it is the file
		// named from the package in external storage.
		Debuger.saveException(context, new IllegalStateException("first"));
		Debuger.saveException(context, new IllegalStateException("second"));
		String dump = new String(Files.readAllBytes(
			new File(Environment.getExternalStorageDirectory(), context.getPackageName() + ".stacktrace.dump").toPath()));
		assertTrue(dump.contains("first") && dump.contains("second"));
	}
}
