/*
 * Process-wide crash handler: it renders the uncaught throwable's stack trace to a string, stores
 * it in preferences under bug_details, then kills the process.
 */
package com.raltedor.dialer;

import java.io.PrintWriter;
import java.io.StringWriter;

final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	private final PDApplication application;
	
	CrashReportHandler(PDApplication application) {
		this.application = application;
	}
	
	public final void uncaughtException(Thread thread, Throwable ex) {
		final StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		ex.printStackTrace(printWriter);
		printWriter.close();
		// Newlines become @@ so the whole trace is stored as one line; e.g. "A\nB" is saved as
		// "A@@B".
		String filteredText = stringWriter.toString().replaceAll("\n", "@@");
		Prefs.putString(application.getApplicationContext(), "bug_details", filteredText);
		
		// Kills the process directly, and the previous default handler is never invoked.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
