/*
 * Serves one accepted socket. It sends VERSION, and if the client agrees it reads a type byte,
 * then either receives one UTF message and reports it through the callback, or answers a ping. A
 * Break timer closes the socket if the peer stalls. The socket is also closed when doRecive ends,
 * so each Worker handles a single exchange.
 */
package org.valroza.api;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.me.constant.Constant;
import org.valroza.utils.SteamManager;
import org.valroza.utils.Timeout;

public class Worker implements Constant {
	private final ReciveInterface mCallBack;
	private final BluetoothSocket mSocket;
	private Break mBreak;

	public Worker(BluetoothSocket socket, ReciveInterface callBack) {
		mSocket = socket;
		mCallBack = callBack;
	}

	public interface ReciveInterface {
		public void onServerRecive(boolean recived, String content, String adress, long right_now);
	}

	private final class Break extends Timeout {
		@Override
		protected void onTimeout() {
			Log.v(LOG, "Server Breaking Dead Connection");
			SteamManager.closeSocket(mSocket);
		}
	}

	/**
	 * isActive is the reply given to a ping.
	 */
	public void doRecive(boolean isActive) {
		BluetoothDevice device = mSocket.getRemoteDevice();
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			mBreak = new Break();
			mBreak.begin(10000);
			outputStream = mSocket.getOutputStream();
			inputStream = mSocket.getInputStream();
			DataOutputStream writer = new DataOutputStream(outputStream);
			DataInputStream reader = new DataInputStream(inputStream);
			// Sends its VERSION; the client replies true only if it runs the same.
			writer.writeInt(VERSION);
			// True means the versions match; on false nothing more is exchanged.
			if (reader.readBoolean()) {
				// Confirms to the client, which reads this boolean before sending its type byte.
				writer.writeBoolean(true);
				String recived = null;
				long right_now = 0;
				byte type = reader.readByte();
				switch (type) {
					case STREAM_TYPE_MESSAGE :
						// A message gets the length limit; the client reads this int and ignores it.
						writer.writeInt(MAX_LEGNGTH);
						recived = reader.readUTF();
						right_now = System.currentTimeMillis();
						// An empty string is acknowledged with false, and the callback still runs
						// with recived set to false.
						boolean recivedData = recived != null && recived.length() > 0;
						writer.writeBoolean(recivedData);
						// The callback fires only after the acknowledgement is written, with the
						// time taken just after the text arrived.
						mCallBack.onServerRecive(recivedData, recived, device.getAddress(), right_now);
						break;
					case STREAM_TYPE_PINGING :
						 // A ping is answered with the caller's active state; any other
						 // type gets no reply.
						 writer.writeBoolean(isActive);
						break;
				}
			}
		} catch (OutOfMemoryError e) {
			Log.e(LOG,
			        "Server Out Of Memory Error " + e.getLocalizedMessage() + ", " + device.getAddress());
		} catch (SocketException e) {
			Log.e(LOG, "Server Worker Waiting " + device.getAddress());
		} catch (Exception e) {
			Log.e(LOG, "Server Worker Exception " + e.getLocalizedMessage() + ", " + device.getAddress());
		} finally {
			if (mBreak != null) {
				mBreak.end();
			}
			SteamManager.closeStream(inputStream);
			SteamManager.closeStream(outputStream);
			SteamManager.closeSocket(mSocket);
		}
	}
}
