/*
 * Shared constants for the crash reporter: report recipient, log tag, CRLF line separator and
 * dump-file suffix.
 */
package org.caltebex.stabilty.stacktrace;

public interface ExceptionConstant {
		String EMAIL = "crash.reports@mail.example";
		String LOG = "Exception";
		String NEW_LINE = "\r\n";
		String STACKTRACE_FILE = ".stacktrace.dump";
	}
