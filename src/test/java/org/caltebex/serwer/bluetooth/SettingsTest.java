/*
 * Checks that each preference on the settings screen changes what the bound Engine or Panel does.
 * setUp runs Host.start, settings() builds the screen directly, and fromPanel first opens Panel.
 * It checks that Panel's settings item starts Settings, pauses Panel and then builds Settings
 * itself, since Robolectric only records the start. shownRows resumes Panel so that it reads the
 * stored rows again. Every test builds Settings, which tearDown destroys along with Panel, when
 * there is one, and then the Engine.
 */
package org.caltebex.serwer.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, opened from Panel, with the Engine bound as the app binds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class SettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final BluetoothDevice phone = Host.device(PanelTest.PHONE, "Anna's phone", BluetoothClass.Device.PHONE_SMART);
	private Engine engine;
	private ActivityController<Panel> panel;
	private ActivityController<Settings> settings;

	@Before
	public void setUp() {
		engine = Host.start(phone);
	}

	@After
	public void tearDown() {
		if (panel != null) {
			panel.pause().stop().destroy();
		}
		settings.pause().stop().destroy();
		engine.onDestroy();
	}

	private Settings settings() {
		settings = Robolectric.buildActivity(Settings.class).setup();
		// Drains the main looper so the screen's setup work is finished before any preference is
		// changed.
		Host.idleUntil(() -> true);
		return settings.get();
	}

	/** Panel's settings item opens the screen; Panel comes back when it closes. */
	private Settings fromPanel() {
		panel = Robolectric.buildActivity(Panel.class).setup();
		Host.idleUntil(() -> true);
		assertTrue(shadowOf(panel.get()).clickMenuItem(R.id.settings_menu));
		assertEquals(Settings.class.getName(), shadowOf(panel.get()).getNextStartedActivity().getComponent().getClassName());
		// Panel stays paused while Settings is in front, and shownRows later resumes it.
		panel.pause();
		return settings();
	}

	private int shownRows() {
		panel.resume();
		Host.idleUntil(() -> true);
		return ((ListView) panel.get().findViewById(R.id.list)).getAdapter().getCount();
	}

	@Test
	public void acceptPingOff() throws Exception {
		((CheckBoxPreference) settings().findPreference("acceptPing")).setChecked(false);
		// With acceptPing unchecked, a ping from the phone is answered false.
		Host.idleUntil(() -> true);
		assertFalse(Host.peer(phone, 1, null));
	}

	@Test
	public void vibrationOffAndRingtone() throws Exception {
		Settings screen = settings();
		((CheckBoxPreference) screen.findPreference("doVirating")).setChecked(false);
		screen.findPreference("customRingtone").getSharedPreferences().edit()
			.putString("customRingtone", "content://media/internal/audio/media/7").commit();
		// The ringtone is written straight to the shared preferences. The notification for the
		// next text must carry that sound and no vibration pattern.
		Host.idleUntil(() -> true);
		Host.peer(phone, 0, "hello");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.idleUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertNull(notification.vibrate);
		assertEquals("content://media/internal/audio/media/7", notification.sound.toString());
	}

	@Test
	public void clearHistory() {
		PanelTest.store(context, "in", PanelTest.PHONE, "hello", 1, 1000000000000L);
		Preference clear = fromPanel().findPreference("clearHistory");
		// Calls the click listener directly; the history is cleared and a single toast confirms
		// it.
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		Host.idleUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(context.getString(R.string.history_clear_ok), ShadowToast.getTextOfLatestToast());
		// Once resumed, Panel lists no rows.
		assertEquals(0, shownRows());
	}

	@Test
	public void historyLength() {
		for (int i = 0; i < 12; i++) {
			// Twelve stored rows, of which Panel shows only ten once displayList is set to "10".
			PanelTest.store(context, "in", PanelTest.PHONE, "hello " + i, 1, 1000000000000L + i);
		}
		((ListPreference) fromPanel().findPreference("displayList")).setValue("10");
		assertEquals(10, shownRows());
	}

	@Test
	public void bootStartsTheServiceWhenSet() {
		settings();
		// Forgets earlier service starts, so getNextStartedService reports only what each boot
		// broadcast starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idleUntil(() -> true);
		// With bootStart unchecked, the boot broadcast starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		((CheckBoxPreference) settings.get().findPreference("bootStart")).setChecked(true);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idleUntil(() -> true);
		assertEquals(Engine.class.getName(),
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
