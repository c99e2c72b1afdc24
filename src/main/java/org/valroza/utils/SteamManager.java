package org.valroza.utils;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.Closeable;

import org.me.constant.Constant;

/**
 * Closes sockets and streams; a null argument is skipped and a failed close is only logged.
 */
public class SteamManager {
	public static void closeSocket(BluetoothSocket socket) {
		close(socket);
	}

	public static void closeServer(BluetoothServerSocket server) {
		close(server);
	}

	public static void closeStream(Closeable stream) {
		close(stream);
	}

	/**
	 * BluetoothSocket and BluetoothServerSocket are Closeable, so all three go through here. Any
	 * Exception is caught, so a close never throws to the caller.
	 */
	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				Log.d(Constant.LOG, "Can Not Close " + e.getLocalizedMessage());
			}
		}
	}
}
