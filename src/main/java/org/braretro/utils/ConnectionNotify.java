package org.braretro.utils;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import org.me.constant.Constant;

/**
 * Reports remote devices connecting and disconnecting (ACL links).
 */
public class ConnectionNotify extends BroadcastReceiver implements Constant {

	private Context mContext;
	private DevicesConnectionIterface mCallback = null;
	private boolean mReceiver = false;

	public ConnectionNotify(Context context, DevicesConnectionIterface callback) {
		mContext = context;
		mCallback = callback;
	}

	public void registerReciver() {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		mContext.registerReceiver(this, filter);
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
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
			mCallback.onOnConnection(device);
		} else {
			mCallback.onOnDisconnection(device);
		}
	}

	public interface DevicesConnectionIterface {
		public void onOnConnection(BluetoothDevice device);

		public void onOnDisconnection(BluetoothDevice device);
	}
}
