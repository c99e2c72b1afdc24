package org.braretro.utils;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import org.me.constant.Constant;

public class DevicesBonded extends BroadcastReceiver implements Constant {

	private Context mContext;
	private DevicesBondedIterface mCallback = null;
	private boolean mReceiver = false;

	public DevicesBonded(Context context, DevicesBondedIterface callback) {
		mContext = context;
		mCallback = callback;
	}

	public IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		return filter;
	}

	public void registerReciver() {
		mContext.registerReceiver(this, getFilter());
		mReceiver = true;
	}

	public void unregisterReceiver() {
		if (mReceiver) {
			mReceiver = false;
			try {
				// The flag is cleared before unregistering, so a failed unregister is only logged
				// and never retried.
				mContext.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				Log.d("Bluetooth Chat", "Cant Unregister " + e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only a transition to bonded triggers the callback. A missing state extra counts as not
		// bonded, and unbonding is ignored.
		if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)
				&& intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
						BluetoothDevice.BOND_NONE) == BluetoothDevice.BOND_BONDED) {
			// The callback must not be null when a bonded broadcast arrives.
			mCallback.onBondedChange();
		}
	}

	public interface DevicesBondedIterface {
		public void onBondedChange();
	}

}
