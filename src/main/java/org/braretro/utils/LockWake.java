package org.braretro.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * One partial wake lock shared by all transfers: the first getLock acquires it, the last
 * leaveLock releases it.
 */
public class LockWake {
	private static PowerManager.WakeLock mLock = null;
	private static int mCount = 0;

	public static synchronized void getLock(Context context) {
		if (mLock == null) {
			PowerManager power = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			mLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Bluetooth Chat");
		}
		// Only the step from zero acquires; later calls only count.
		if (mCount++ == 0) {
			mLock.acquire();
		}
	}

	public static synchronized void leaveLock() {
		// With the count at zero an extra leaveLock does nothing, so the count never goes below
		// zero and release runs only on an acquired lock.
		if ((mCount > 0) && (--mCount == 0)) {
			mLock.release();
		}
	}
}
