package org.me.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Clickable view laid over a row's picture; it carries the address of the row it shows.
 */
public class Holder extends View {
	/**
	 * Null until the row sets it; a reused view keeps the last address until it is set again.
	 */
	private String mAdress = null;

	public Holder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdress(String adress) {
		mAdress = adress;
	}

	public String getAdress() {
		return mAdress;
	}
}
