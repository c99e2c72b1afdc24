/*
 * Shows the preferences from R.xml.options, listens to their changes and, while bound to Engine,
 * sends a Message for each key the service must hear of; the history button sends a delete
 * request.
 */
package org.caltebex.serwer.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import org.me.constant.Constant;

/**
 * Settings screen; the changes the running service keeps in memory are sent to it.
 */
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
	Preference.OnPreferenceClickListener {
	private Messenger mService = null;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.options);
		findPreference("clearHistory").setOnPreferenceClickListener(this);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Bound without starting, so this binding alone does not keep Engine running after the
		// screen closes.
		bindService(new Intent(this, Engine.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed here, matching its registration in onCreate, so a closed screen
		// forwards no changes.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		unbindService(mConnection);
	}

	private void sendService(int what, Object obj) {
		// Until the binding connects mService is null and the change is not sent, though the
		// preference is still saved.
		if (mService != null) {
			try {
				mService.send(Message.obtain(null, what, obj));
			} catch (RemoteException e) {
				Log.d(Constant.LOG, "Settings Send Message " + e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if ("acceptPing".equals(key)) {
			// Booleans are boxed into obj; true is only the default when the key is absent.
			sendService(Engine.ACCEPT_PING, preferences.getBoolean(key, true));
		} else if ("doVirating".equals(key)) {
			sendService(Engine.CHANGE_VIBRATE, preferences.getBoolean(key, true));
		} else if ("customRingtone".equals(key)) {
			// No value is sent for the ringtone; the message only says it changed.
			sendService(Engine.CHANGE_RINGTONE, null);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only "clearHistory" gets this listener, so every click here is a delete request.
		sendService(Engine.DELETE_DATABASE, null);
		return true;
	}
}
