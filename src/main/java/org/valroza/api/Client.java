/*
 * Opens an RFCOMM connection to a device and runs the client side of the version handshake that
 * Worker serves, either to deliver one text message or to ping. Each attempt arms a Break timer
 * that closes the socket if the exchange stalls. Failed attempts are retried after a pause on the
 * FlowControl monitor, which abort() can cut short. The version read and the error and connected
 * flags stay readable afterwards.
 */
package org.valroza.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.me.constant.Constant;
import org.valroza.utils.FlowControl;
import org.valroza.utils.SteamManager;
import org.valroza.utils.Timeout;

public class Client implements Constant {
	private final FlowControl mControll = new FlowControl();
	private BluetoothSocket mSocket = null;
	private Break mBreak = null;
	/**
	 * Holds VERSION until a peer's version is read, then the last value received.
	 */
	private int mVersion = VERSION;
	private boolean mError = false;
	/**
	 * Set after the first successful connect and never reset.
	 */
	private boolean mConnected = false;

	private final class Break extends Timeout {
		@Override
		protected void onTimeout() {
			Log.v(LOG, "Client Breaking Dead Connection");
			SteamManager.closeSocket(mSocket);
		}
	}

	/**
	 * Clearing the flag stops further retries, and notify wakes a retry pause. A connect or read
	 * already in progress ends only through the Break timer.
	 */
	public void abort() {
		mControll.setWorking(false);
		synchronized (mControll) {
			mControll.notify();
		}
	}

	public boolean send(BluetoothAdapter adapter, BluetoothDevice device, String content) {
		boolean worked = false;
		if ((adapter != null) && (device != null)) {
			mControll.setWorking(true);
			worked = doConnection(adapter, device, content, STREAM_TYPE_MESSAGE, 5);
		}
		return worked;
	}

	public boolean ping(BluetoothAdapter adapter, BluetoothDevice device) {
		boolean worked = false;
		if ((adapter != null) && (device != null)) {
			mControll.setWorking(true);
			worked = doConnection(adapter, device, null, STREAM_TYPE_PINGING, 5);
		}
		return worked;
	}

	/**
	 * Makes up to max_atempts tries while the flag is set and Bluetooth is on; send and ping both
	 * pass 5. A return inside try still runs finally, so the timer, streams and socket are
	 * released on every path.
	 */
	private boolean doConnection(BluetoothAdapter adapter, BluetoothDevice device, String content, byte type,
	        int max_atempts) {
		boolean worked = false;
		int atemps = 0;
		while ((atemps < max_atempts) && (mControll.isWorking()) && (adapter.isEnabled())) {
			atemps++;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				mSocket = device.createRfcommSocketToServiceRecord(CONECT_UUID);
				if (mSocket != null) {
					mBreak = new Break();
					mBreak.begin(10000);
					adapter.cancelDiscovery();
					mSocket.connect();
					mConnected = true;
					inputStream = mSocket.getInputStream();
					outputStream = mSocket.getOutputStream();
					DataInputStream reciver = new DataInputStream(inputStream);
					DataOutputStream sender = new DataOutputStream(outputStream);
					Log.d(LOG, "Client Open Stream " + device.getAddress());
					// The peer sends its version first; only VERSION is accepted, otherwise false is
					// returned without retrying.
					mVersion = reciver.readInt();
					if (mVersion == VERSION) {
						sender.writeBoolean(true);
						if (reciver.readBoolean()) {
							sender.writeByte(type);
							switch (type) {
								case STREAM_TYPE_MESSAGE :
									// A message: the int from the server is read and ignored, then
									// the text is sent and the peer's acknowledgement returned.
									reciver.readInt();
									sender.writeUTF(content);
									worked = reciver.readBoolean();
									return worked;
								case STREAM_TYPE_PINGING :
									worked = reciver.readBoolean();
									return worked;
							}
						} else {
							return false;
						}
					} else {
						sender.writeBoolean(false);
						return false;
					}
				}
			} catch (OutOfMemoryError e) {
				Log.e(LOG,
				        "Client Out Of Memory Error " + e.getLocalizedMessage() + ", " + device.getAddress());
				mError = true;
				return false;
			} catch (SocketException e) {
				Log.e(LOG, "Client Socket Exception " + e.getLocalizedMessage() + ", " + device.getAddress());
				mError = true;
				return false;
			} catch (Exception e) {
				Log.e(LOG, "Client Exception " + e.getLocalizedMessage() + ", " + device.getAddress());
				mError = true;
			} finally {
				if (mBreak != null) {
					mBreak.end();
				}
				SteamManager.closeStream(inputStream);
				SteamManager.closeStream(outputStream);
				SteamManager.closeSocket(mSocket);
			}
			// For example, with 5 attempts that all fail on a general exception, the loop makes 5
			// tries, each followed by a wait of up to 1000 ms on the monitor, then returns false.
			if (mControll.isWorking()) {
				synchronized (mControll) {
					try {
						mControll.wait(1000L);
					} catch (Exception e) {
						Log.v(LOG, "Forced Wait Break", e);
					}
				}
				Log.v(LOG, "Client Retry Connetion " + device.getAddress());
			}
		}
		return worked;
	}

	public int getVersion() {
		return mVersion;
	}

	public boolean isError() {
		return mError;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
