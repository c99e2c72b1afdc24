/*
 * Tests helpers that other code calls directly, with no Host shadow and no bound Engine. It covers
 * text shortening, date and device rules, the shared database and its use count, ConcurentList's
 * create and destroy, DeviceHolder equality, and the device chooser view.
 */
package org.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.me.constant.Implements;
import org.me.data.ConcurentList;
import org.me.data.DeviceHolder;
import org.me.database.Connector;
import org.me.database.Database;
import org.me.views.Adress;
import org.me.views.Devices;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velsania.utils.WordsUtils;

/**
 * The rules of the public calls that other code relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void getShortCutsAtABreakInTheWindowElseAtCut() {
		// A text no longer than the cut of 10 comes back unchanged.
		assertEquals("short text", WordsUtils.getShort(10, 2, "short text"));
		/* cut 10, margin 2: a break from 6 to 12 is taken */
		assertEquals("abcdefg...", WordsUtils.getShort(10, 2, "abcdefg hijklmnop"));
		// With no space anywhere, the text is cut at exactly 10 characters and "..." is added.
		assertEquals("abcdefghij...", WordsUtils.getShort(10, 2, "abcdefghijklmnopq"));
		/* A break before the window is not taken */
		assertEquals("ab cdefghi...", WordsUtils.getShort(10, 2, "ab cdefghijklmnopq"));
	}

	@Test
	public void implementsRules() throws Exception {
		long now = System.currentTimeMillis();
		// A date an hour old comes back within a minute of now.
		assertTrue(Math.abs(Implements.corectDate(now - 3600000L) - now) < 60000L);
		/* A date in this minute is kept as it is */
		if (now % 60000L > 59000L) {
			Thread.sleep(1500);
		}
		now = System.currentTimeMillis();
		assertEquals(now, Implements.corectDate(now));
		// Under Robolectric the cleanup time is 1000 and a vibrator is reported.
		assertEquals(1000, Implements.getCleanUpTime());
		assertTrue(Implements.hasVibrator(context));
	}

	/**
	 * Reads each row as its content and state, then closes the cursor.
	 */
	private static List<String> contents(Cursor cursor) {
		List<String> contents = new ArrayList<String>();
		while (cursor.moveToNext()) {
			contents.add(cursor.getString(cursor.getColumnIndex(Database.CONTENT_COLUMN)) + " "
				+ cursor.getInt(cursor.getColumnIndex(Database.SUKCES_COLUMN)));
		}
		cursor.close();
		return contents;
	}

	@Test
	public void databaseRules() {
		Database database = Connector.getDatabase(context);
		try {
			/* Two users: one leave keeps it open */
			assertTrue(database == Connector.getDatabase(context));
			// One leave after two gets keeps the database valid; the leave in the finally drops
			// the last hold, after which validDatabase is false.
			Connector.leaveDatabase();
			assertTrue(Connector.validDatabase());

			long first = database.insertDatabase("in", "A", "apple pie", 1, 1000);
			database.insertDatabase("out", "B", "banana", 2, 3000);
			database.insertDatabase("in", "A", "cherry pie", 1, 2000);
			// updateDatabase sets a row's state by id and returns false for an id that is not
			// there.
			assertTrue(database.updateDatabase(first, 0));
			assertFalse(database.updateDatabase(999, 0));
			assertEquals(3, database.getCount());
			// retriveDatabase takes the row limit as text and returns the newest date first:
			// banana (3000), then cherry (2000).
			assertEquals(Arrays.asList("banana 2", "cherry pie 1"), contents(database.retriveDatabase("2")));
			// findDatabase matches on content: cherry (2000) comes before apple (1000), whose
			// state is now 0.
			assertEquals(Arrays.asList("cherry pie 1", "apple pie 0"), contents(database.findDatabase("pie")));
			// deleteLast(2) keeps the two newest rows and drops apple; a null limit then returns
			// every row that remains.
			database.deleteLast(2);
			assertEquals(Arrays.asList("banana 2", "cherry pie 1"), contents(database.retriveDatabase(null)));
			assertTrue(database.deleteAll());
			// deleteAll reports whether it removed anything, so a second call on the empty table
			// gives false.
			assertFalse(database.deleteAll());
		} finally {
			Connector.leaveDatabase();
		}
		assertFalse(Connector.validDatabase());
	}

	@Test
	public void concurentListAndDeviceHolder() {
		ConcurentList list = new ConcurentList();
		// create returns false when the name was not yet held, and takes it; it returns true when
		// the name was already held. destroy releases it.
		assertFalse(list.create("A"));
		assertTrue(list.create("A"));
		list.destroy("A");
		assertFalse(list.create("A"));

		// Equality and hash codes follow the address only, whatever the name, and two null
		// addresses are equal.
		assertEquals(new DeviceHolder("one", "A"), new DeviceHolder("other", "A"));
		assertEquals(new DeviceHolder("one", "A").hashCode(), new DeviceHolder("other", "A").hashCode());
		assertNotEquals(new DeviceHolder("one", "A"), new DeviceHolder("one", "B"));
		assertEquals(new DeviceHolder("one", null), new DeviceHolder("two", null));
	}

	@Test
	public void adressChoosesTheDefaultDeviceElseTheFirst() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice one = adapter.getRemoteDevice("00:11:22:33:44:55");
		BluetoothDevice two = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(one).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(two).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(one, two)));

		Adress adress = new Adress(context, null);
		// Choosing a paired address selects it in the spinner and makes it the view's address.
		adress.setItemDevices(adapter, "00:11:22:33:44:66", false);
		Spinner spinner = adress.findViewById(org.caltebex.serwer.bluetooth.R.id.devices);
		Devices devices = (Devices) spinner.getAdapter();
		assertEquals("00:11:22:33:44:66", adress.getAdress());
		assertEquals("00:11:22:33:44:66", devices.getItem(spinner.getSelectedItemPosition()).getAdress());

		// After asking for an address that is not paired, defaultByAdress still sets the default
		// by address.
		adress.setItemDevices(adapter, "00:11:22:33:44:77", false);
		devices.defaultByAdress("00:11:22:33:44:55");
		assertEquals("00:11:22:33:44:55", devices.getItem(devices.getDefault()).getAdress());

		/* No default: the first row, whichever address was asked */
		Adress fresh = new Adress(context, null);
		fresh.setItemDevices(adapter, null, false);
		Spinner freshSpinner = fresh.findViewById(org.caltebex.serwer.bluetooth.R.id.devices);
		String last = ((Devices) freshSpinner.getAdapter()).getItem(1).getAdress();
		// Item 1 is taken from the list, so the address asked for is a paired one other than the
		// first.
		fresh.setAdress(adapter, last);
		assertEquals(((Devices) freshSpinner.getAdapter()).getItem(0).getAdress(), fresh.getAdress());
	}
}
