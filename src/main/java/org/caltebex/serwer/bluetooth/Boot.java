package org.caltebex.serwer.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Starts the service when the phone boots, if "start at boot" is set.
 */
public class Boot extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The setting defaults to off, so the service starts at boot only once the user has turned
		// it on.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
			&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bootStart", false)) {
			context.startService(new Intent(context, Engine.class));
		}
	}
}
