/*
 * Listens for Bluetooth bond-state broadcasts and calls the supplied callback only when a device
 * reaches the bonded state. Transitions to bonding or unbonded are ignored.
 */
package org.braretro.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DevicesBonded extends Reciver {

	private DevicesBondedIterface mCallback = null;

	public DevicesBonded(Context context, DevicesBondedIterface callback) {
		super(context);
		mCallback = callback;
	}

	@Override
	public IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A broadcast that lacks the bond-state extra falls back to BOND_NONE, so it never fires
		// the callback.
		if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)
				&& intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
						BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED) {
			mCallback.onBondedChange();
		}
	}

	public interface DevicesBondedIterface {
		public void onBondedChange();
	}

}
