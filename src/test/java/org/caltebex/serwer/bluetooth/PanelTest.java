/*
 * Drives the main screen through Robolectric as a user would. Each test first calls start, which
 * has Host switch Bluetooth on, pair the given devices, install the contacts provider and bind the
 * Engine. It then seeds rows with store and contacts with contact, and only then calls open to
 * build Panel over that data. tearDown destroys both the activity and the Engine, so every test
 * calls start and open. The small helpers read the screen back: device names from the spinner,
 * list rows by child position with the newest row at position 0, and the send field and button.
 */
package org.caltebex.serwer.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.me.contacts.ContactManager;
import org.me.data.DeviceHolder;
import org.me.database.Connector;
import org.me.database.Database;
import org.me.views.Complete;
import org.me.views.Lista;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's jobs as a user does them, with the Engine bound as the app binds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class PanelTest {
	/**
	 * STRANGER is given no name and, outside devicesFollowClassBondsAndBluetooth, is never in the
	 * paired set, so its rows show the bare address; SettingsTest reuses PHONE.
	 */
	static final String PHONE = "00:11:22:33:44:55", LAPTOP = "00:11:22:33:44:66", STRANGER = "00:11:22:33:44:77";
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so these bonded devices are made again each time.
	 * The phone's smartphone class is what Panel lists by default, while the laptop is listed only
	 * once the ignoreClass preference is set.
	 */
	private final BluetoothDevice phone = Host.device(PHONE, "Anna's phone", BluetoothClass.Device.PHONE_SMART);
	private final BluetoothDevice laptop = Host.device(LAPTOP, "Work laptop", BluetoothClass.Device.COMPUTER_LAPTOP);
	private Engine engine;
	private ActivityController<Panel> controller;
	private Panel panel;

	/**
	 * Comes before open, and before contact, because Host.start installs the contacts provider and
	 * registers the Engine's binder for Panel's bindService.
	 */
	private void start(BluetoothDevice... bonded) {
		engine = Host.start(bonded);
	}

	/**
	 * setup takes the activity through create, start and resume. idleUntil with a condition that
	 * already holds skips its wait loop and just drains the main looper once, so work Panel posted
	 * during setup is done.
	 */
	private void open() {
		controller = Robolectric.buildActivity(Panel.class).setup();
		panel = controller.get();
		Host.idleUntil(() -> true);
	}

	/**
	 * Pauses, stops and destroys Panel before destroying the Engine it is bound to.
	 */
	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		engine.onDestroy();
	}

	/**
	 * leaveDatabase in the finally releases the hold that getDatabase took, even when the insert
	 * throws, so the shared database's use count stays balanced. The date is in milliseconds, and
	 * the list shows the largest date first.
	 */
	static void store(Context context, String type, String adress, String content, int state, long date) {
		try {
			Connector.getDatabase(context).insertDatabase(type, adress, content, state, date);
		} finally {
			Connector.leaveDatabase();
		}
	}

	/**
	 * A contact named name, with a 32 pixel photo, that has the address as its Bluetooth field when
	 * the address is given.
	 */
	static long contact(Context context, String name, String adress) throws IOException {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		// The path is read relative to the working directory, so the test runs from the project
		// root; this image is the 32 pixel photo later read back from a row.
		values.put("photo", Files.readAllBytes(Paths.get("res/drawable/notify.png")));
		// insert returns the new contact's Uri, and its last path segment is the numeric id that
		// the tests compare against.
		long id = Long.parseLong(context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values)
			.getLastPathSegment());
		// A null address leaves the contact with no Bluetooth field, which
		// addTheChosenDeviceToAContact needs so that the address can be set through the screen
		// instead.
		if (adress != null) {
			assertTrue(ContactManager.setContactField(context, id, adress));
		}
		return id;
	}

	/**
	 * Reads every spinner item as a DeviceHolder. With no device to list, the spinner still holds
	 * one item, whose name is the devices_spinner_empty text.
	 */
	private List<String> devices() {
		Spinner spinner = panel.findViewById(R.id.devices);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			names.add(((DeviceHolder) spinner.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * getChildAt sees only rows the ListView has laid out and returns null for a position past
	 * them, which sendFromTheScreen relies on while it waits for the first row.
	 */
	private View row(int position) {
		return ((ListView) panel.findViewById(R.id.list)).getChildAt(position);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private TextView field() {
		return panel.findViewById(R.id.send_content);
	}

	/**
	 * The button's state follows the field's text, whether a device is listed and whether
	 * Bluetooth is on, as the tests below check.
	 */
	private boolean sendable() {
		return panel.findViewById(R.id.send_button).isEnabled();
	}

	/**
	 * Only the phone is listed because of its class. The row dated 60 seconds later comes first,
	 * and the button turns on only once the field has text.
	 */
	@Test
	public void startShowsDevicesAndRowsNewestFirst() {
		start(phone, laptop);
		store(context, "in", PHONE, "first", 1, 1000000000000L);
		store(context, "out", PHONE, "second", 1, 1000000060000L);
		open();
		assertEquals(List.of("Anna's phone"), devices());
		assertEquals("second", text(row(0), R.id.content));
		assertEquals("first", text(row(1), R.id.content));
		assertFalse(sendable());
		field().setText("hi");
		assertTrue(sendable());
	}

	/**
	 * Rows come back newest first: STRANGER (+120 s) at 0, the laptop's out row at 1 and the
	 * phone's row at 2.
	 */
	@Test
	public void rowsShowNameDateStateAndSmileys() throws Exception {
		start(phone, laptop);
		contact(context, "Anna", PHONE);
		store(context, "in", PHONE, "hello :-)", 1, 1000000000000L);
		store(context, "out", LAPTOP, "hi", 2, 1000000060000L);
		store(context, "in", STRANGER, "who", 1, 1000000120000L);
		open();
		// The contact's name and photo reach the row after the list is first shown, so the test
		// waits for the name instead of reading it at once.
		Host.idleUntil(() -> text(row(2), R.id.name).equals("Anna"));
		ImageView picture = row(2).findViewById(R.id.picture);
		assertEquals(32, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals(STRANGER, text(row(0), R.id.name));
		assertEquals("Work laptop", text(row(1), R.id.name));
		// An out row in state 2 shows the pending text where a date would be.
		assertEquals(context.getString(R.string.send_pending_message), text(row(1), R.id.date));
		assertTrue(text(row(2), R.id.date).contains("2001"));
		/* In rows show their state after the name, out rows before it */
		assertNotNull(((TextView) row(2).findViewById(R.id.name)).getCompoundDrawables()[2]);
		assertNotNull(((TextView) row(1).findViewById(R.id.name)).getCompoundDrawables()[0]);
		Spanned content = (Spanned) ((TextView) row(2).findViewById(R.id.content)).getText();
		ImageSpan[] smileys = content.getSpans(0, content.length(), ImageSpan.class);
		assertEquals(1, smileys.length);
		// "hello " is six characters, so the one smiley span, for ":-)", starts at index 6.
		assertEquals(6, content.getSpanStart(smileys[0]));
	}

	@Test
	public void sendFromTheScreen() throws Exception {
		start(phone);
		open();
		EngineTest.answer(phone, 4, true, true);
		field().setText("hi there");
		panel.findViewById(R.id.send_button).performClick();
		// The field empties and the row appears, but the test waits separately for the stored row
		// to reach state 1. EngineTest.rows formats each row as type, address, content and state.
		Host.idleUntil(() -> field().length() == 0 && row(0) != null);
		assertEquals("hi there", text(row(0), R.id.content));
		Host.idleUntil(() -> EngineTest.rows(context).get(0).endsWith(" 1"));

		/* Enter sends too */
		ShadowBluetoothDevice.reset();
		EngineTest.answer(phone, 4, true, true);
		field().setText("again");
		// An Enter key press in the field sends just as the button does; the first row
		// EngineTest.rows lists must then be this text in state 1.
		field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Host.idleUntil(() -> EngineTest.rows(context).get(0).equals("out " + PHONE + " again 1"));
	}

	@Test
	public void pingLocksTheSendBarUntilAbort() throws Exception {
		start(phone);
		open();
		phone.createRfcommSocketToServiceRecord(org.me.constant.Constant.CONECT_UUID).close();
		// clickMenuItem returns true when the ping item is handled; while the ping runs, the wait
		// layout shows and the send layout is gone.
		assertTrue(shadowOf(panel).clickMenuItem(R.id.ping_menu));
		View wait = panel.findViewById(R.id.wait_layout);
		Host.idleUntil(() -> wait.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, panel.findViewById(R.id.send_layout).getVisibility());
		// Lets half a second of real time pass before the abort; the host clock follows real time.
		Thread.sleep(500);
		panel.findViewById(R.id.abort_button).performClick();
		Host.idleUntil(() -> wait.getVisibility() == View.GONE);
		// After the abort the wait layout goes and a toast says the ping was not available.
		assertEquals(context.getString(R.string.ping_not_avalilable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void devicesFollowClassBondsAndBluetooth() {
		// The headset is paired too, but it is never listed, not even once ignoreClass is set
		// below.
		start(phone, laptop, Host.device(STRANGER, "Headset", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET));
		open();
		assertEquals(List.of("Anna's phone"), devices());
		// commit writes the preference at once and the refresh button reads the paired devices
		// again. The names are sorted because the bonded set gives no fixed order.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ignoreClass", true).commit();
		panel.findViewById(R.id.refresh_button).performClick();
		assertEquals(List.of("Anna's phone", "Work laptop"), devices().stream().sorted().toList());

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With no paired device, the spinner holds only the placeholder and text in the field does
		// not enable sending.
		shadowOf(adapter).setBondedDevices(new java.util.HashSet<BluetoothDevice>());
		panel.findViewById(R.id.refresh_button).performClick();
		Host.idleUntil(() -> true);
		assertEquals(List.of(context.getString(R.string.devices_spinner_empty)), devices());
		field().setText("hi");
		assertFalse(sendable());

		shadowOf(adapter).setBondedDevices(new java.util.HashSet<BluetoothDevice>(List.of(phone)));
		panel.findViewById(R.id.refresh_button).performClick();
		// Pairing the phone again and refreshing turns sending back on.
		Host.idleUntil(() -> sendable());
		shadowOf(adapter).setEnabled(false);
		// The STATE_OFF broadcast, sent after the adapter is switched off, makes Panel disable
		// sending and show a toast.
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
			BluetoothAdapter.STATE_OFF));
		Host.idleUntil(() -> !sendable());
		assertEquals(context.getString(R.string.bluetooth_suddenly_disabled), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsOfAnotherTypeAreLaidOutAgainAndClearingEmptiesTheList() throws Exception {
		start(phone);
		store(context, "in", PHONE, "first", 1, 1000000000000L);
		// The "x" row is newer than the "in" row, so it sits at position 0 and the "in" row at 1.
		store(context, "x", PHONE, "odd", 1, 1000000060000L);
		open();
		ListView list = panel.findViewById(R.id.list);
		assertEquals("first", text(row(1), R.id.content));
		/* A message that comes in lays the list out again, recycling the rows of both types */
		assertTrue(Host.peer(phone, 0, "new"));
		// peer returned the app's true answer. The test waits for a third child, because the list
		// is laid out again once the message is stored.
		Host.idleUntil(() -> list.getChildCount() == 3);
		assertEquals("new", text(row(0), R.id.content));
		((Lista) panel.findViewById(R.id.listView)).clearGroup();
		// clearGroup on the Lista view empties the ListView as well.
		Host.idleUntil(() -> list.getChildCount() == 0);
	}

	@Test
	public void rowClicksChooseCopyAndOpenContacts() throws Exception {
		start(phone, laptop);
		// ignoreClass lets the laptop be listed too, so clicking its row can select it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ignoreClass", true).commit();
		long anna = contact(context, "Anna", PHONE);
		store(context, "in", PHONE, "from anna", 1, 1000000000000L);
		store(context, "in", LAPTOP, "from laptop", 1, 1000000060000L);
		open();
		Spinner spinner = panel.findViewById(R.id.devices);
		// Row 1 is the phone's older row; clicking a row selects that row's device in the spinner.
		row(1).performClick();
		Host.idleUntil(() -> PHONE.equals(((DeviceHolder) spinner.getSelectedItem()).getAdress()));
		row(0).performClick();
		Host.idleUntil(() -> LAPTOP.equals(((DeviceHolder) spinner.getSelectedItem()).getAdress()));

		// The phone's row has Anna as its contact, so its quick contact button views her by id;
		// the laptop's row has no contact and offers insert-or-edit instead.
		row(1).findViewById(R.id.quick_contact).performClick();
		Intent view = shadowOf(panel).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(anna, Long.parseLong(view.getData().getLastPathSegment()));
		row(0).findViewById(R.id.quick_contact).performClick();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, shadowOf(panel).getNextStartedActivity().getAction());

		// A long click copies the row's content to the clipboard.
		row(0).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("from laptop", clipboard.getText().toString());
	}

	@Test
	public void searchSuggestsRowsAndHighlightsTheChosenOne() {
		start(phone);
		// Thirty rows one minute apart, of which only the fourth (i = 3) holds the word searched
		// for.
		for (int i = 0; i < 30; i++) {
			store(context, "in", PHONE, (i == 3) ? "the needle" : "hay " + i, 1, 1000000000000L + i * 60000L);
		}
		open();
		AutoCompleteTextView search = panel.findViewById(R.id.search);
		// The search field gets its adapter after the screen opens, so the test waits for it.
		Host.idleUntil(() -> search.getAdapter() != null);
		search.requestFocus();
		search.setText("needle");
		// Suggestions are filtered by a query off the main thread, and one row matches "needle".
		Host.idleUntil(() -> search.getAdapter().getCount() == 1);
		search.showDropDown();
		Host.idleUntil(() -> true);
		search.setListSelection(0);
		// Completing selects the matching row in the list. It is stored at i = 3 out of 29 as the
		// newest, so its position is 29 - 3 = 26.
		search.performCompletion();
		ListView list = panel.findViewById(R.id.list);
		/* The newest row comes first, so the fourth stored is the 27th shown */
		Host.idleUntil(() -> list.getSelectedItemPosition() == 26);
		/* Leaving the field clears it */
		search.clearFocus();
		assertEquals("", search.getText().toString());
		/* A text that matches nothing leaves no cursor open */
		List<Cursor> found = new ArrayList<Cursor>();
		// Records every cursor findDatabase opens and hands back the first one, so the test can
		// see afterwards whether Complete closed it.
		Database database = new Database(context) {
			@Override
			public Cursor findDatabase(String criteria) {
				found.add(super.findDatabase(criteria));
				return found.get(0);
			}
		};
		// A text with no match gives a null result, and the cursor behind that result must already
		// be closed.
		assertNull(new Complete(context, BluetoothAdapter.getDefaultAdapter(), null, database).runQueryOnBackgroundThread("straw"));
		assertTrue(found.get(0).isClosed());
		// onDestroy releases the Database this test built by hand.
		database.onDestroy();
	}

	@Test
	public void addTheChosenDeviceToAContact() throws Exception {
		start(phone);
		store(context, "in", PHONE, "hello", 1, 1000000000000L);
		long anna = contact(context, "Anna", null);
		open();
		// The address menu asks for a contact with ACTION_PICK; receiveResult hands back Anna's
		// contact Uri as if the user had chosen her.
		assertTrue(shadowOf(panel).clickMenuItem(R.id.adress_menu));
		Intent pick = shadowOf(panel).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(panel).receiveResult(pick, Activity.RESULT_OK,
			new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(anna))));
		// The chosen device's address is now stored on Anna's contact, and the row then shows her
		// name.
		assertEquals(anna, ContactManager.getIdFromAdress(context, PHONE));
		Host.idleUntil(() -> text(row(0), R.id.name).equals("Anna"));
	}

	@Test
	public void draftIsKeptWhenTheScreenIsRecreated() {
		start(phone);
		open();
		field().setText("half written");
		// recreate destroys Panel and builds a new one, so panel is fetched again before the field
		// is read.
		controller.recreate();
		panel = controller.get();
		assertEquals("half written", field().getText().toString());
	}
}
