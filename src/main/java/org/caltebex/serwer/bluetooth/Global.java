/*
 * Runs once at process start and passes a fixed label and the application context to
 * ExceptionHandler.atache.
 */
package org.caltebex.serwer.bluetooth;

import android.app.Application;

import org.caltebex.stabilty.stacktrace.ExceptionHandler;
import org.me.constant.Constant;

public class Global extends Application implements Constant {
	@Override
	public void onCreate() {
		super.onCreate();
		ExceptionHandler.atache("Bluetooth Chat", getApplicationContext());
	}
}
