/*
 * Turns the system's ACL connected and disconnected broadcasts into calls on the callback given at
 * construction; Reciver registers it for the two actions getFilter returns and unregisters it.
 */
package org.braretro.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports remote devices connecting and disconnecting (ACL links).
 */
public class ConnectionNotify extends Reciver {

	/**
	 * Called on every matching broadcast without a null check, so it must be set before
	 * registerReciver.
	 */
	private DevicesConnectionIterface mCallback = null;

	public ConnectionNotify(Context context, DevicesConnectionIterface callback) {
		super(context);
		mCallback = callback;
	}

	@Override
	public IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
			mCallback.onOnConnection(device);
		} else {
			// The filter admits only the two ACL actions, so any action but connected is a
			// disconnection.
			mCallback.onOnDisconnection(device);
		}
	}

	public interface DevicesConnectionIterface {
		public void onOnConnection(BluetoothDevice device);

		public void onOnDisconnection(BluetoothDevice device);
	}
}
