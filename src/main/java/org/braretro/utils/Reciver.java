/*
 * Base for receivers that build their own IntentFilter: registerReciver registers with it through
 * the stored Context, and unregisterReceiver undoes that at most once per registration.
 */
package org.braretro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import org.me.constant.Constant;

/**
 * A receiver that registers itself for the actions of its filter and can be unregistered safely.
 */
public abstract class Reciver extends BroadcastReceiver implements Constant {

	private Context mContext;
	private boolean mReceiver = false;

	public Reciver(Context context) {
		mContext = context;
	}

	public abstract IntentFilter getFilter();

	public void registerReciver() {
		mContext.registerReceiver(this, getFilter());
		mReceiver = true;
	}

	public void unregisterReceiver() {
		if (mReceiver) {
			// Cleared before the call, so a failed unregister is not retried; an
			// IllegalArgumentException, thrown when the Context holds no such registration, is
			// only logged.
			mReceiver = false;
			try {
				mContext.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				Log.d(LOG, "Cant Unregister " + e.getLocalizedMessage());
			}
		}
	}
}
