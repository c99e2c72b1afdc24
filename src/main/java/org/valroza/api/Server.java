/*
 * Accepts incoming RFCOMM connections under SERVER_NAME and CONECT_UUID and hands each accepted
 * socket to the callback. When listening fails, the listen socket is rebuilt after a five-second
 * pause, as long as the flag stays set and Bluetooth is on. abort() clears the flag and closes the
 * listen socket to break a blocked accept.
 */
package org.valroza.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import org.me.constant.Constant;
import org.valroza.utils.FlowControl;
import org.valroza.utils.SteamManager;

public class Server implements Constant {
	private final FlowControl mControll = new FlowControl();
	private BluetoothServerSocket mSocket = null;
	private ServerCallback mCallback = null;

	public interface ServerCallback {
		public void onRequest(BluetoothSocket socket);
	}

	public Server(ServerCallback callback) {
		mCallback = callback;
	}

	public void abort() {
		mControll.setWorking(false);
		SteamManager.closeServer(mSocket);
	}

	public void listen(BluetoothAdapter adapter) {
		if (adapter != null) {
			mControll.setWorking(true);
			doListen(adapter);
		}
	}

	/**
	 * onRequest runs on this thread, so the next accept waits until it returns. Called directly
	 * without listen(), this exits at once unless the flag is already set.
	 */
	public void doListen(BluetoothAdapter adapter) {
		while (mControll.isWorking() && adapter.isEnabled()) {
			try {
				Log.d(LOG, "Server Creating Listen Socket");
				mSocket = adapter.listenUsingRfcommWithServiceRecord(SERVER_NAME, CONECT_UUID);
				if (mSocket != null) {
					try {
						while (mControll.isWorking()) {
							Log.d(LOG, "Server Waiting For Connections");
							BluetoothSocket socket = mSocket.accept();
							if (socket != null) {
								mCallback.onRequest(socket);
							}
						}
					} catch (Exception e) {
						if (mControll.isWorking()) {
							SteamManager.closeServer(mSocket);
						}
						Log.e(LOG, "Server Exception " + e.getLocalizedMessage());
					}
				}
			} catch (Exception e) {
				Log.e(LOG, "Server Could not listen " + e.getLocalizedMessage());
			}
			if (mControll.isWorking()) {
				synchronized (mControll) {
					try {
						mControll.wait(5000L);
					} catch (Exception e) {
						Log.d(LOG, "Server Forced Wait Break", e);
					}
				}
				Log.v(LOG, "Server Restarting Listner");
			}
		}
	}
}
