/*
 * Renders the main screen so it can be looked at by eye. Host starts the app with a phone and a
 * laptop paired, and the phone sends one text. Panel is then built, laid out at 480 by 800 and
 * drawn into a bitmap that is written as a PNG, and its visible views are printed as an indented
 * tree.
 */
package org.caltebex.serwer.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the phone does (see Host), opens Panel, writes target/panel.png and prints
 * the texts on the screen. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		BluetoothDevice phone = Host.device("00:11:22:33:44:55", "Anna's phone", BluetoothClass.Device.PHONE_SMART);
		Host.start(phone, Host.device("00:11:22:33:44:66", "Work laptop", BluetoothClass.Device.COMPUTER_UNCATEGORIZED));
		/* The phone has sent a message before the screen opens */
		Host.peer(phone, 0, "Hello :-) are you there?");
		Panel panel = Robolectric.buildActivity(Panel.class).setup().get();
		Host.idleUntil(() -> true);
		View screen = panel.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Measuring and laying out at exactly 480 by 800 gives the drawing the same size as the
		// bitmap below.
		screen.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(picture));
		// FileOutputStream fails if the target directory does not exist yet.
		try (FileOutputStream out = new FileOutputStream("target/panel.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print(screen, "");
	}

	/**
	 * Prints only visible views and never descends into a hidden group. Each level adds two spaces
	 * of indent, and disabled views are marked.
	 */
	private static void print(View view, String indent) {
		String text = (view instanceof TextView) ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view.getVisibility() == View.VISIBLE) {
			System.out.println(indent + view.getClass().getSimpleName() + text + (view.isEnabled() ? "" : " (disabled)"));
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
