/*
 * Drives Engine through the binder its onBind returns, with messages shaped as Panel's, while Host
 * plays the paired phone: peer connects from the phone, answer feeds the phone's replies ahead of
 * time, and idleUntil waits on a condition. Notices the service sends back are kept in notices,
 * stored rows are read back through rows, and shadows give the notifications, toasts and socket
 * state to check. Each test starts from setUp's service and device and destroys the service
 * afterward.
 */
package org.caltebex.serwer.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.me.constant.Constant;
import org.me.database.Connector;
import org.me.database.Database;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The service's jobs through its Messenger, as Panel uses it, with the test as the other phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class EngineTest {
	/**
	 * The address of the fake phone and the sendAdress of every request.
	 */
	static final String ADRESS = "00:11:22:33:44:55";
	private final Context context = RuntimeEnvironment.getApplication();
	/* What the service sent to the client: what, then obj */
	private final List<Object[]> notices = new ArrayList<Object[]>();
	/**
	 * Handler on the main looper, so notices arrive only while that looper runs.
	 */
	private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			notices.add(new Object[] {msg.what, msg.obj});
		}
	});
	private BluetoothDevice phone;
	private Engine engine;

	@Before
	public void setUp() {
		phone = Host.device(ADRESS, "Anna's phone", BluetoothClass.Device.PHONE_SMART);
		engine = Host.start(phone);
	}

	@After
	public void tearDown() {
		engine.onDestroy();
	}

	private void send(int what, Object obj, String content) throws Exception {
		// Same bundle keys Panel.sendService uses; replyTo is the recording client, and obj
		// carries Booleans such as ACCEPT_PING's value.
		Message msg = Message.obtain(null, what, obj);
		msg.replyTo = client;
		Bundle data = new Bundle();
		data.putString("sendAdress", ADRESS);
		data.putString("sendContent", content);
		msg.setData(data);
		// onBind's binder wrapped in a Messenger reaches the service's handler as a bound Panel
		// would.
		new Messenger(engine.onBind(null)).send(msg);
		Host.idleUntil(() -> true);
	}

	private Object notice(int what) {
		// Waits until a notice with this code arrives and returns the obj of the first one
		// recorded, so an earlier notice of the same code wins.
		Host.idleUntil(() -> notices.stream().anyMatch(n -> n[0].equals(what)));
		return notices.stream().filter(n -> n[0].equals(what)).findFirst().get()[1];
	}

	/** The stored rows, newest first, as "type address content state". */
	static List<String> rows(Context context) {
		List<String> rows = new ArrayList<String>();
		// Each getDatabase is matched by leaveDatabase in finally, as Panel does; null is passed
		// where Panel gives the history setting.
		try (Cursor cursor = Connector.getDatabase(context).retriveDatabase(null)) {
			while (cursor.moveToNext()) {
				// Columns 1, 2, 3 and 5 give rows such as "in <address> hello 1"; the tests read
				// the last field as 1 done, 2 pending and 0 failed.
				rows.add(cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3) + " " + cursor.getInt(5));
			}
		} finally {
			Connector.leaveDatabase();
		}
		return rows;
	}

	/** The paired phone's answers to the app's client (to a text or a ping), written before it asks. */
	static DataInputStream answer(BluetoothDevice device, int version, boolean text, boolean result) throws IOException {
		// The socket is made before the app's client connects, so its input already holds the
		// reply: the version, true, for a text MAX_LEGNGTH, then the result.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(Constant.CONECT_UUID);
		DataOutputStream toApp = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
		toApp.writeInt(version);
		toApp.writeBoolean(true);
		if (text) {
			toApp.writeInt(Constant.MAX_LEGNGTH);
		}
		toApp.writeBoolean(result);
		return new DataInputStream(shadowOf(socket).getOutputStreamSink());
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void receivedTextIsStoredAndTheScreenUpdated() throws Exception {
		// With a client registered the service reports UPDATE and posts no notification.
		send(Engine.REGISTER_CLIENT, null, null);
		// In these tests peer's second argument is 0 for a text and 1 for a ping, and the result
		// is whether the phone's request was accepted.
		assertTrue(Host.peer(phone, 0, "hello"));
		notice(Engine.UPDATE);
		assertEquals(List.of("in " + ADRESS + " hello 1"), rows(context));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void receivedTextWithNoScreenIsNotifiedUntilPanelResumes() throws Exception {
		// No client is registered, so the text is announced by a notification that opens Panel.
		assertTrue(Host.peer(phone, 0, "hello"));
		Host.idleUntil(() -> notifications().size() == 1);
		Notification notification = notifications().get(0);
		assertEquals("Anna's phone", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Panel.class.getName(),
			shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// RESUME, as Panel sends in onResume, clears the notification.
		engine.onStartCommand(new Intent(Engine.RESUME), 0, 1);
		assertTrue(notifications().isEmpty());

		/* Empty text is refused and stored as a receive error */
		assertFalse(Host.peer(phone, 0, ""));
		Host.idleUntil(() -> notifications().size() == 1);
		assertEquals(context.getString(R.string.reciving_error),
			notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The empty content leaves two spaces between address and state.
		assertEquals("in " + ADRESS + " " + " 0", rows(context).get(0));
	}

	@Test
	public void pingIsAnsweredWithTheAcceptPingSetting() throws Exception {
		assertTrue(Host.peer(phone, 1, null));
		send(Engine.ACCEPT_PING, false, null);
		assertFalse(Host.peer(phone, 1, null));
	}

	@Test
	public void sentTextIsPendingThenDelivered() throws Exception {
		send(Engine.REGISTER_CLIENT, null, null);
		// Version 4 with result true: the send should succeed.
		DataInputStream fromApp = answer(phone, 4, true, true);
		send(Engine.SEND, null, "hi :-)");
		notice(Engine.SEND_START);
		notice(Engine.UPDATE);
		// The row is stored as pending (2) before the phone's answer is read, then turns to 1.
		assertEquals(List.of("out " + ADRESS + " hi :-) 2"), rows(context));
		Host.idleUntil(() -> rows(context).get(0).endsWith(" 1"));
		// The app wrote true, a zero byte and the text as UTF, in that order.
		assertTrue(fromApp.readBoolean());
		assertEquals(0, fromApp.readByte());
		assertEquals("hi :-)", fromApp.readUTF());
	}

	@Test
	public void refusedOrOtherVersionSendFailsWithAToast() throws Exception {
		send(Engine.REGISTER_CLIENT, null, null);
		// Result false: the row fails with 0 and the send error toast shows.
		answer(phone, 4, true, false);
		send(Engine.SEND, null, "refused");
		Host.idleUntil(() -> rows(context).get(0).endsWith(" 0"));
		assertEquals(context.getString(R.string.sendring_error), ShadowToast.getTextOfLatestToast());

		// The next send waits until the first transfer ends, and reset clears the device shadow
		// before a new answer is set up.
		Host.idleUntil(() -> !engineBusy());
		ShadowBluetoothDevice.reset();
		// Version 3 gets a different toast, the version error.
		answer(phone, 3, true, false);
		send(Engine.SEND, null, "old");
		Host.idleUntil(() -> rows(context).get(0).equals("out " + ADRESS + " old 0"));
		assertEquals(context.getString(R.string.sendring_error_version), ShadowToast.getTextOfLatestToast());
	}

	private boolean engineBusy() {
		return ReflectionHelpers.callInstanceMethod(engine, "isBusy");
	}

	@Test
	public void pingLocksTheSendBarAndToastsTheResult() throws Exception {
		send(Engine.REGISTER_CLIENT, null, null);
		// A ping's answer has no length field, hence text false.
		answer(phone, 4, false, true);
		send(Engine.PING, null, null);
		notice(Engine.LOCK);
		// UNLOCK carries true when the phone answered.
		assertEquals(true, notice(Engine.UNLOCK));
		assertEquals(context.getString(R.string.ping_avalilable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void abortEndsAPingEarly() throws Exception {
		send(Engine.REGISTER_CLIENT, null, null);
		/* The phone is away: every connect fails */
		phone.createRfcommSocketToServiceRecord(Constant.CONECT_UUID).close();
		send(Engine.PING, null, null);
		notice(Engine.LOCK);
		/* Once the first attempt has failed and the client waits to try again */
		Thread.sleep(500);
		long start = System.currentTimeMillis();
		send(Engine.ABORT_LOCK, null, null);
		// UNLOCK carries false when the ping is aborted.
		assertEquals(false, notice(Engine.UNLOCK));
		/* Five attempts a second apart would take longer */
		assertTrue(System.currentTimeMillis() - start < 3500);
		assertEquals(context.getString(R.string.ping_not_avalilable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearHistory() throws Exception {
		assertTrue(Host.peer(phone, 0, "hello"));
		Host.idleUntil(() -> rows(context).size() == 1);
		// The first delete empties the stored rows and shows the success toast; the second, on an
		// empty history, shows the error toast.
		send(Engine.DELETE_DATABASE, null, null);
		Host.idleUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(context.getString(R.string.history_clear_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(rows(context).isEmpty());

		send(Engine.DELETE_DATABASE, null, null);
		Host.idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(context.getString(R.string.history_clear_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bluetoothOffStopsTheServerAndOnStartsItAgain() throws Exception {
		send(Engine.REGISTER_CLIENT, null, null);
		// The server socket made at start is kept to check that it is closed and later replaced.
		BluetoothServerSocket first = Host.server;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
			BluetoothAdapter.STATE_OFF));
		notice(Engine.BT_ADAPTER_OFF);
		// closed is a private shadow field, read by reflection.
		assertTrue((Boolean) ReflectionHelpers.getField(shadowOf(first), "closed"));

		/* A listen socket that cannot be made at first is made again */
		Host.refusals = 1;
		shadowOf(adapter).setEnabled(true);
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
			BluetoothAdapter.STATE_ON));
		notice(Engine.BT_ADAPTER_ON);
		Host.idleUntil(() -> Host.server != first);
		assertTrue(Host.peer(phone, 1, null));

		// A bonding broadcast is passed on to the client as BT_DEVICE_BONDED.
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE,
			BluetoothDevice.BOND_BONDED));
		notice(Engine.BT_DEVICE_BONDED);
	}

	@Test
	public void lastScreenLeavingStopsTheServiceOnceNothingRuns() throws Exception {
		send(Engine.REGISTER_CLIENT, null, null);
		// With bootStart set the service stays when its last screen leaves.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("bootStart", true).commit();
		send(Engine.REMOVE_CLIENT, true, null);
		assertFalse(shadowOf(engine).isStoppedBySelf());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("bootStart", false).commit();
		send(Engine.REGISTER_CLIENT, null, null);
		// The socket exists before the send, but the phone's answer is written only after the
		// client leaves, so a transfer is still running at REMOVE_CLIENT.
		BluetoothSocket socket = phone.createRfcommSocketToServiceRecord(Constant.CONECT_UUID);
		send(Engine.SEND, null, "late");
		send(Engine.REMOVE_CLIENT, true, null);
		assertFalse(shadowOf(engine).isStoppedBySelf());
		/* The phone answers: the transfer ends and the service stops */
		answer(phone, 4, true, true);
		Host.idleUntil(() -> shadowOf(engine).isStoppedBySelf());
		assertEquals("out " + ADRESS + " late 1", rows(context).get(0));
	}
}
