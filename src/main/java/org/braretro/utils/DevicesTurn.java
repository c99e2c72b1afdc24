package org.braretro.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import org.me.constant.Constant;

/**
 * Reports the Bluetooth adapter being turned on and off.
 */
public class DevicesTurn extends BroadcastReceiver implements Constant {

	private Context mContext;
	private DevicesTurnIterface mCallback = null;
	private boolean mReceiver = false;

	public DevicesTurn(Context context, DevicesTurnIterface callback) {
		mContext = context;
		mCallback = callback;
	}

	public void registerReciver() {
		mContext.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		mReceiver = true;
	}

	public void unregisterReceiver() {
		if (mReceiver) {
			mReceiver = false;
			try {
				mContext.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				Log.d("Bluetooth Chat", "Cant Unregister " + e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The passing states (turning on, turning off) are ignored.
		switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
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
