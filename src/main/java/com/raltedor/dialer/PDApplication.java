/*
 * Installs CrashReportHandler as the default uncaught-exception handler before the application
 * finishes starting.
 */
package com.raltedor.dialer;

import android.app.Application;

public class PDApplication extends Application {
	@Override
	public void onCreate() {
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
		super.onCreate();
	}
}
