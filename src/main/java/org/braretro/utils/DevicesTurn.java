/*
 * Turns the adapter's state-change broadcast into two callbacks, one when the adapter is fully on
 * and one when it is fully off; Reciver registers it with the filter getFilter returns.
 */
package org.braretro.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the Bluetooth adapter being turned on and off.
 */
public class DevicesTurn extends Reciver {

	private DevicesTurnIterface mCallback = null;

	public DevicesTurn(Context context, DevicesTurnIterface callback) {
		super(context);
		mCallback = callback;
	}

	@Override
	public IntentFilter getFilter() {
		return new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The passing states (turning on, turning off) are ignored.
		switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
		// A broadcast without EXTRA_STATE reads as ERROR, which matches neither case, so no
		// callback runs.
		case BluetoothAdapter.STATE_ON:
			mCallback.onTurnOnChange();
			break;
		case BluetoothAdapter.STATE_OFF:
			mCallback.onTurnOffChange();
			break;
		}
	}

	public interface DevicesTurnIterface {
		public void onTurnOnChange();

		public void onTurnOffChange();
	}
}
