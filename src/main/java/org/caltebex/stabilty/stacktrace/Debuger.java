/*
 * Appends a throwable's stack trace to a file in external storage, named by the package name plus
 * STACKTRACE_FILE; failures while writing or closing are only logged.
 */
package org.caltebex.stabilty.stacktrace;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Writer;

public class Debuger implements ExceptionConstant {

	public static void saveException(Context context, Throwable e) {
		Writer writer = null;
		PrintWriter pWriter = null;
		try {
			// The true flag opens the file in append mode, so each saved trace is added after
			// earlier ones instead of replacing them.
			writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), context.getPackageName() + STACKTRACE_FILE), true);
			pWriter = new PrintWriter(writer);
			e.printStackTrace(pWriter);
			pWriter.close();
		} catch (Exception ex) {
			Log.d(LOG, "Fail To Save Exception " + ex.getLocalizedMessage());
		} finally {
			try {
				pWriter.close();
			} catch (Exception ex) {
				Log.d(LOG, "Exception ", ex);
			}
		}
	}
}
