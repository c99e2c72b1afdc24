/*
 * Finds a display name for a device address and writes it into a row's TextView, checking the
 * shared cache before a contact lookup. doInBackground chooses the name. onPostExecute applies it
 * only while the row's ImageView still holds a Devices.WorkHolder that points at this task, so a
 * reused row never gets a stale name.
 */
package org.me.workers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.braretro.utils.SmartThreded;
import org.me.contacts.ContactManager;
import org.me.data.DataCache;
import org.me.views.Devices;

public class DeviceMatcher extends SmartThreded<Object, Void, String> {
	private WeakReference<TextView> mText;
	private WeakReference<ImageView> mImage;
	private DataCache<String> mCache;
	private String mAdress;

	public DeviceMatcher(ImageView image, TextView name, DataCache<String> cache) {
		mImage = new WeakReference<ImageView>(image);
		mText = new WeakReference<TextView>(name);
		mCache = cache;
	}

	private ImageView check() {
		if (mImage != null) {
			ImageView item = mImage.get();
			if ((item != null) && (this == get(item))) {
				return item;
			}
		}
		return null;
	}

	private DeviceMatcher get(ImageView item) {
		if (item != null) {
			Drawable drawable = item.getDrawable();
			if (drawable instanceof Devices.WorkHolder) {
				Devices.WorkHolder fetchDrawable = (Devices.WorkHolder) drawable;
				return fetchDrawable.getTask();
			}
		}
		return null;
	}

	@Override
	protected String doInBackground(Object... param) {
		// Expects param[0] to be the address, param[1] a fallback name and param[2] a Context. The
		// address is kept as the cache key for onPostExecute.
		mAdress = (String) param[0];
		String contact;
		if (mCache.containsKey(mAdress)) {
			contact = mCache.get(mAdress);
		} else {
			contact = ContactManager.getNameFromAdress((Context) param[2], mAdress);
			if (contact == null) {
				contact = (String) param[1];
			}
		}
		return contact;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			ImageView item = check();
			if (item != null) {
				TextView name = mText.get();
				if (name != null) {
					name.setText(result);
				}
				// A fallback name is cached too. On OutOfMemoryError the whole cache is dropped
				// instead of failing.
				if (!mCache.containsKey(mAdress)) {
					try {
						mCache.put(mAdress, result);
					} catch (OutOfMemoryError e) {
						mCache.clear();
					}
				}
			}
		}
		mImage.clear();
		mText.clear();
	}
}
