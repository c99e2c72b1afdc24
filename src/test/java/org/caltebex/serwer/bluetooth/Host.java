package org.caltebex.serwer.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.ContactsContract;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import contacts.ContactsProvider;

/**
 * The host's part, as the phone plays it for the app: Bluetooth on, paired devices, the contacts
 * provider and the Engine service bound as Panel binds it. As Robolectric's adapter shadow it also
 * keeps the server socket the app listens on.
 */
@Implements(BluetoothAdapter.class)
public class Host extends ShadowBluetoothAdapter {
	/**
	 * Written when the app's listen call returns and read on the test thread, hence volatile.
	 * start() waits until it is set again.
	 */
	static volatile BluetoothServerSocket server = null;
	/* How many times listening fails before it works, as on a busy adapter */
	static volatile int refusals = 0;

	@Implementation
	@Override
	protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
		// Each call while refusals is above zero uses one up and fails. With 2, the first two
		// calls throw and the third gets the socket.
		if (refusals > 0) {
			refusals--;
			throw new IOException("busy");
		}
		// Kept so peer() can connect devices to the socket the app is listening on.
		return server = super.listenUsingRfcommWithServiceRecord(name, uuid);
	}

	/**
	 * Makes the device bonded, with the given name and class, so the app lists it as paired.
	 */
	static BluetoothDevice device(String adress, String name, int deviceClass) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(adress);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		// BluetoothClass has no public constructor from an int, so the int one is called by
		// reflection.
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
			ReflectionHelpers.ClassParameter.from(int.class, deviceClass)));
		return device;
	}

	static Engine start(BluetoothDevice... bonded) {
		// The field is static and outlives a test, so it is cleared first. Otherwise the wait
		// below could pass on the previous test's socket.
		server = null;
		ShadowBluetoothDevice.reset();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(bonded)));
		// Registered before the Engine is created, so the contacts are there when it looks them
		// up.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Engine engine = Robolectric.buildService(Engine.class).create().get();
		Application application = RuntimeEnvironment.getApplication();
		// Binding to Engine hands back this instance's binder, so Panel talks to the service this
		// test holds.
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, Engine.class),
			engine.onBind(null));
		// Returns only once the app listens, so peer() always has a server to connect to.
		idleUntil(() -> server != null);
		return engine;
	}

	/**
	 * The paired device connects to the app's server and runs its half of the protocol: a text
	 * (type 0) or a ping (type 1). Returns the app's answer.
	 */
	static boolean peer(BluetoothDevice device, int type, String text) throws Exception {
		BluetoothSocket socket = shadowOf(server).deviceConnected(device);
		FutureTask<Boolean> talk = new FutureTask<Boolean>(() -> {
			DataInputStream fromApp = new DataInputStream(shadowOf(socket).getOutputStreamSink());
			DataOutputStream toApp = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
			// The steps must match the app's side one for one. A missing or swapped read or write
			// blocks both ends until idleUntil times out.
			fromApp.readInt();
			toApp.writeBoolean(true);
			fromApp.readBoolean();
			toApp.writeByte(type);
			if (type == 0) {
				fromApp.readInt();
				toApp.writeUTF(text);
			}
			return fromApp.readBoolean();
		});
		// The streams block, so the peer runs on its own thread while this thread keeps the main
		// looper turning.
		new Thread(talk).start();
		idleUntil(talk::isDone);
		return talk.get();
	}

	/**
	 * Runs the main looper until the condition holds, for at most 15 seconds. The host's clock
	 * moves along with the real one, as the app's waits (ConditionVariable) read it.
	 */
	static void idleUntil(BooleanSupplier condition) {
		// Each pass sleeps 20 ms and idles the looper 20 ms, so both clocks move together; 15000
		// ms bounds the wait.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Runs what was posted in the pass that met the condition.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
