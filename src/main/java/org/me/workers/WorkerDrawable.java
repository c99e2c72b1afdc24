package org.me.workers;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

/**
 * Placeholder shown while a look-up task fills a view; it keeps that task, so a recycled view can
 * tell which task still owns it.
 */
public class WorkerDrawable<T> extends BitmapDrawable {
	private final T mTask;

	public WorkerDrawable(T task) {
		this(task, null, null);
	}

	public WorkerDrawable(T task, Resources res, BitmapDrawable bitmap) {
		// With no bitmap, the drawable has none to draw.
		super(res, (bitmap != null) ? bitmap.getBitmap() : null);
		mTask = task;
	}

	public T getTask() {
		return mTask;
	}
}
