/*
 * Runs the main screen, a spinner of paired devices, the stored conversation and a send bar,
 * driven by an Engine service that the screen both starts and binds. Requests go to the service as
 * Messages whose replyTo is this screen's Messenger, and the service's notices come back to
 * reciveHandler, which refreshes the list, the spinner or the send bar's lock. The chosen address
 * lives in the Adress view and is remembered under "lastAdress". The list shows a Cursor from the
 * shared Database, which this screen closes and releases.
 */
package org.caltebex.serwer.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import org.me.constant.Constant;
import org.me.constant.Implements;
import org.me.contacts.ContactManager;
import org.me.data.DeviceHolder;
import org.me.database.Connector;
import org.me.database.Database;
import org.me.views.Adress;
import org.me.views.Lista;
import org.me.views.Search;
import org.me.views.Send;

/**
 * Main screen: the device spinner, the conversation and the send bar, joined to the Engine
 * service through Messengers.
 */
public class Panel extends Activity implements Constant, Adress.AdressCallback, Lista.ListaClickInterface,
	Send.SendCallback, Search.CompleteCallback {
	private static final int PICK_CONTACT = 1;
	/* Messages from the service */
	private final Messenger mMessenger = new Messenger(new reciveHandler());
	/* Messages to the service */
	private Messenger mService = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private SharedPreferences mSharedPreferences;
	private Database mDatabase = null;
	/* Rows the list shows */
	private Cursor mCursor = null;
	private Adress mAdress;
	private Lista mLista;
	private Send mSend;
	private Search mSearch = null;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);
			// Registering comes first so later notices reach this screen; CHECK_LOCK is answered
			// in reciveHandler with a Boolean that locks or unlocks the send bar.
			sendService(Message.obtain(null, Engine.REGISTER_CLIENT));
			sendService(Message.obtain(null, Engine.CHECK_LOCK));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter the screen still opens; setActive then keeps the send bar inactive.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.no_bluetooth_adapter, Toast.LENGTH_LONG).show();
		}
		mAdress = findViewById(R.id.adresView);
		mAdress.registreListner(this);
		mLista = findViewById(R.id.listView);
		mLista.registreListner(this);
		mLista.setBluetooth(mBluetoothAdapter);
		mSend = findViewById(R.id.sendView);
		mSend.registreListner(this);
		mDatabase = Connector.getDatabase(this);
		/* Started as well as bound, so the service outlives the screen */
		startService(new Intent(this, Engine.class));
		bindService(new Intent(this, Engine.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells the service the screen is in front; EngineTest shows RESUME clearing pending
		// notifications.
		startService(new Intent(Engine.RESUME, null, this, Engine.class));
		/* Settings may have changed while the screen was away */
		setDevices();
		setList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		startService(new Intent(Engine.PAUSE, null, this, Engine.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent before unbindService while the binding still stands; the Boolean is whether the
		// screen is finishing.
		sendService(Message.obtain(null, Engine.REMOVE_CLIENT, Boolean.valueOf(isFinishing())));
		unbindService(mConnection);
		if (mCursor != null) {
			mCursor.close();
		}
		/* A failed open counted no user */
		if (mDatabase != null) {
			Connector.leaveDatabase();
		}
	}

	/**
	 * Message handler for the service's notices.
	 */
	private class reciveHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Engine.UPDATE:
				setList();
				break;
			case Engine.SEND_START:
				mSend.clearContent();
				break;
			case Engine.LOCK:
				mSend.lockSend();
				break;
			case Engine.UNLOCK:
				mSend.unlockSend();
				break;
			case Engine.CHECK_LOCK:
				if ((Boolean) msg.obj) {
					mSend.lockSend();
				} else {
					mSend.unlockSend();
				}
				break;
			case Engine.BT_ADAPTER_OFF:
				Toast.makeText(Panel.this, R.string.bluetooth_suddenly_disabled, Toast.LENGTH_LONG).show();
				setDevices();
				break;
			case Engine.BT_ADAPTER_ON:
			case Engine.BT_DEVICE_BONDED:
				setDevices();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Every request carries this screen's Messenger as replyTo so the service can answer it;
	 * before the service connects, or after it drops, the message is lost, so a ping pressed that
	 * early does nothing.
	 */
	private void sendService(Message msg) {
		if (mService != null) {
			msg.replyTo = mMessenger;
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				Log.d(LOG, "Panel Send Message " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Sends a request with the chosen device's address and, for SEND, the text.
	 */
	private void sendService(int what, String content) {
		// The service reads the address and text from the "sendAdress" and "sendContent" keys; for
		// PING the text is null.
		Message msg = Message.obtain(null, what);
		Bundle mBundle = new Bundle();
		mBundle.putString("sendAdress", mAdress.getAdress());
		mBundle.putString("sendContent", content);
		msg.setData(mBundle);
		sendService(msg);
	}

	private void setDevices() {
		// The spinner is rebuilt from the adapter, preselecting the last remembered address, with
		// ignoreClass passed on as stored; the send bar's state then follows the new selection.
		mAdress.setItemDevices(mBluetoothAdapter, mSharedPreferences.getString("lastAdress", null),
			mSharedPreferences.getBoolean("ignoreClass", IGNORE_CLASS_DEFAULT));
		setActive();
	}

	private void setActive() {
		// The send bar is usable only when an adapter exists, is enabled and an entry with an
		// address is chosen.
		mSend.setActive((mBluetoothAdapter != null) && mBluetoothAdapter.isEnabled() && mAdress.isAdress());
	}

	/**
	 * Shows the newest rows, as many as the history setting allows; the cursor shown before is
	 * closed.
	 */
	private void setList() {
		// The history setting is stored as a String, with CONVERSATION_LIMIT_DEFAULT as text for
		// the default; with no database or a null cursor the list keeps what it shows.
		Cursor cursor = (mDatabase != null) ? mDatabase.retriveDatabase(mSharedPreferences.getString("displayList",
			String.valueOf(CONVERSATION_LIMIT_DEFAULT))) : null;
		if (cursor != null) {
			// The new cursor goes to the list before the old one is closed, and is kept so
			// onDestroy or the next call can close it.
			mLista.addGroup(cursor);
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = cursor;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		// The search box is the menu item's action view; mSearch stays null until the menu exists,
		// which onSendTouch checks.
		mSearch = (Search) menu.findItem(R.id.search_menu).getActionView();
		mSearch.setListner(this);
		mSearch.setComplete(mDatabase, mBluetoothAdapter);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ping_menu:
			if (mAdress.isAdress()) {
				sendService(Engine.PING, null);
			}
			return true;
		case R.id.adress_menu:
			startActivityForResult(ContactManager.getContactPickerIntent(), PICK_CONTACT);
			return true;
		case R.id.settings_menu:
			startActivity(new Intent(this, Settings.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a picked contact with an address still chosen is used; the chosen address is
		// written into that contact.
		if ((requestCode == PICK_CONTACT) && (resultCode == RESULT_OK) && mAdress.isAdress()) {
			long id = ContactManager.getIdFromPicker(this, data.getData());
			// -1 means the picker result gave no contact id.
			if ((id != -1) && ContactManager.setContactField(this, id, mAdress.getAdress())) {
				/* Names and pictures now come from the contact */
				mAdress.clearCache();
				mLista.refershGroup();
				setDevices();
			}
		}
	}

	@Override
	public void onAdresClick(DeviceHolder device) {
		if (device.isAdress()) {
			// commit writes at once, so a setDevices soon after already preselects this address;
			// entries without an address are not remembered.
			mSharedPreferences.edit().putString("lastAdress", device.getAdress()).commit();
		}
		setActive();
	}

	@Override
	public void onRefreshClick() {
		setDevices();
	}

	@Override
	public void onListUpdate(int count) {
	}

	@Override
	public void onListaClickItem(String adress) {
		mAdress.setDeviceDefault(mBluetoothAdapter, adress);
	}

	@Override
	public boolean onListaLongClickItem(String content) {
		Implements.copyToClipboard(this, content);
		return true;
	}

	@Override
	public void onListaClickContact(String adress) {
		long contact = ContactManager.getIdFromAdress(this, adress);
		// -1 means no contact holds this address; a screen to add it to a contact opens instead.
		startActivity((contact != -1) ? ContactManager.getContactIntentById(contact) : ContactManager.setContactFieldIntent(adress));
	}

	@Override
	public void onSendClick(String content) {
		// Without a chosen address the text is neither sent nor cleared, since only the service's
		// SEND_START clears it.
		if (mAdress.isAdress()) {
			sendService(Engine.SEND, content);
		}
	}

	@Override
	public void onAbortClick() {
		sendService(Message.obtain(null, Engine.ABORT_LOCK));
	}

	@Override
	public void onSendTouch() {
		if (mSearch != null) {
			mSearch.unsetFocus();
		}
	}

	@Override
	public void onCompleteClick(int id) {
		mLista.setPosition(id);
	}
}
