/*
 * Fires onTimeout on its own thread after the interval unless end runs first: run waits on the
 * condition variable that begin closes, and end opens it and clears the running state.
 */
package org.valroza.utils;

import android.os.ConditionVariable;
import android.util.Log;

import org.me.constant.Constant;

public abstract class Timeout extends Thread implements Constant {
	public enum Running {YES, NO};
	
	private final ConditionVariable mLock = new ConditionVariable();
	private int mInterval = 0;
	private volatile Running mRunnung = Running.NO;
	
	public void begin(int interval) {
		if (mRunnung != Running.YES) {
			mRunnung = Running.YES;
			mInterval = interval;
			try {
				mLock.close();
				// A Thread starts only once, so a begin after end throws here and is only logged.
				start();
			} catch (IllegalThreadStateException e) {
				Log.d(LOG, "Alredy running", e);
			}
		}
	}
	
	public void end() {
		mRunnung = Running.NO;
    	mLock.open();
	}
	
	@Override
	public void run() {
		Log.d(LOG, "Begin Timeout Thread");
		mLock.block(mInterval);
		if (mRunnung == Running.YES) {
			onTimeout();
		}
		Log.d(LOG, "End Timeout Thread");
	}
	
	protected abstract void onTimeout();
}
