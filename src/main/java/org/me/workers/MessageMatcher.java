/*
 * Loads a ContectHolder, a name and an optional picture, for a message row's address from the
 * shared cache or the contacts, and applies it to the row's ImageView and TextView. The lookup is
 * skipped while the callback reports scrolling. Results land only on an ImageView whose
 * Adapters.WorkHolder still refers to this task.
 */
package org.me.workers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.braretro.utils.SmartThreded;
import org.me.contacts.ContactManager;
import org.me.data.ContectHolder;
import org.me.data.DataCache;
import org.me.views.Adapters;

public class MessageMatcher extends SmartThreded<Object, Void, ContectHolder> {
	private MatcherCallback mCallback = null;
	private WeakReference<TextView> mText;
	private WeakReference<ImageView> mImage;
	private DataCache<ContectHolder> mCache;
	private String mAdress;

	/**
	 * Lets the owner suppress lookups during scrolling. The callback must be non-null, since
	 * doInBackground calls it unconditionally.
	 */
	public interface MatcherCallback {
		boolean isScrolling();
	}

	public MessageMatcher(MatcherCallback callback, ImageView image, TextView name,
	        DataCache<ContectHolder> cache) {
		mCallback = callback;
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

	private MessageMatcher get(ImageView item) {
		if (item != null) {
			Drawable drawable = item.getDrawable();
			if (drawable instanceof Adapters.WorkHolder) {
				Adapters.WorkHolder fetchDrawable = (Adapters.WorkHolder) drawable;
				return fetchDrawable.getTask();
			}
		}
		return null;
	}

	@Override
	protected ContectHolder doInBackground(Object... param) {
		// A null result makes onPostExecute skip the views and the cache, so nothing is stored for
		// this address.
		if (mCallback.isScrolling()) {
			return null;
		}
		ContectHolder result = null;
		mAdress = (String) param[0];
		if (mCache.containsKey(mAdress)) {
			result = mCache.get(mAdress);
		} else {
			result = ContactManager.getContactFromAdress((Context) param[2], (String) param[1], mAdress);
		}
		return result;
	}

	@Override
	protected void onPostExecute(ContectHolder result) {
		if (result != null) {
			ImageView item = check();
			if (item != null) {
				if (result.mDrawable != null) {
					// Replacing the drawable also removes the WorkHolder, so check() no longer
					// matches this task on that view afterwards.
					item.setImageDrawable(result.mDrawable);
				}
				TextView name = mText.get();
				if (name != null) {
					name.setText(result.mName);
				}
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
