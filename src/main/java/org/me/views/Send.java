/*
 * Message composer that switches between a send layout and a wait layout with an abort button. The
 * send button is enabled only when the text is non-empty, the view has been set active, and no
 * send is locked in. lockSend and unlockSend switch the layouts around a pending send. Sends,
 * aborts and taps on the text all go to one SendCallback. Unsent text is saved to the default
 * shared preferences on detach and restored on attach.
 */
package org.me.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.caltebex.serwer.bluetooth.R;

public class Send extends LinearLayout implements View.OnKeyListener, TextWatcher,
		View.OnClickListener {

	/**
	 * True between lockSend and unlockSend, while the wait layout is shown.
	 */
	private boolean mLock = false;
	/**
	 * Set from outside through setActive; while it is false the send button stays disabled.
	 */
	private boolean mActive = false;
	private EditText mContent;
	private LinearLayout mSendLayout;
	private LinearLayout mWaitLayout;
	private Button mAbort;
	private Button mButton;
	private SendCallback mCallBack = null;

	public Send(Context c, AttributeSet atrybuty) {
		super(c, atrybuty);

		View view = LayoutInflater.from(c).inflate(R.layout.send, this);

		mContent = view.findViewById(R.id.send_content);
		mContent.addTextChangedListener(this);
		mContent.setOnClickListener(this);
		mContent.setOnKeyListener(this);

		mButton = view.findViewById(R.id.send_button);
		mButton.setOnClickListener(this);
		mButton.setEnabled(false);

		mSendLayout = view.findViewById(R.id.send_layout);
		mWaitLayout = view.findViewById(R.id.wait_layout);

		mAbort = view.findViewById(R.id.abort_button);
		mAbort.setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		// Puts back a draft saved by onDetachedFromWindow under the same key; nothing changes when
		// no draft was saved.
		String value = prefs.getString("savePrepared", null);
		if (value != null) {
			mContent.setText(value);
		}
		setFocus();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = prefs.edit();

		// An empty field removes the key, so an old draft is not restored later.
		if (mContent.getText().length() > 0) {
			editor.putString("savePrepared", mContent.getText().toString());
		} else {
			editor.remove("savePrepared");
		}
		// commit writes synchronously, so the draft is stored before the view goes away.
		editor.commit();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Only the key-down of Enter sends. Returning false leaves the event to the field's
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				sendContent();
				break;
			}
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example: text "hi" with the view active and not locked gives true; empty text gives
		// false whatever the flags are.
		mButton.setEnabled(s.length() == 0 ? false : mActive && !mLock);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.send_content:
			if (mCallBack != null) {
				mCallBack.onSendTouch();
			}
			break;
		case R.id.send_button:
			sendContent();
			break;
		case R.id.abort_button:
			// Disabled at once so a second tap cannot fire another abort; lockSend enables it
			// again.
			mAbort.setEnabled(false);
			if (mCallBack != null) {
				mCallBack.onAbortClick();
			}
			break;
		}
	}

	public void setActive(boolean active) {
		mActive = active;
		mButton.setEnabled(mContent.length() == 0 ? false : mActive && !mLock);
	}

	public void unsetFocus() {
		if (mContent.isFocused()) {
			mContent.clearFocus();
		}
	}

	public void setFocus() {
		if (!mContent.isFocused()) {
			mContent.requestFocus();
		}
	}

	private void sendContent() {
		// The text stays in the field after sending; clearContent has to be called to empty it.
		if (mCallBack != null && mContent.length() != 0) {
			mCallBack.onSendClick(mContent.getText().toString());
		}
	}

	public void lockSend() {
		mSendLayout.setVisibility(View.GONE);
		mWaitLayout.setVisibility(View.VISIBLE);
		mAbort.setEnabled(true);
		mButton.setEnabled(false);
		// The button is disabled here, and while mLock is true, afterTextChanged and setActive
		// keep it disabled.
		mLock = true;
	}

	public void unlockSend() {
		mWaitLayout.setVisibility(View.GONE);
		mSendLayout.setVisibility(View.VISIBLE);
		mContent.requestFocus();
		// This runs before mLock is cleared, and it ignores the lock, using only the text length
		// and mActive.
		mButton.setEnabled(mContent.length() == 0 ? false : mActive);
		mLock = false;
	}

	public boolean isLockSend() {
		return mLock;
	}

	public void setContent(String content) {
		// setText also fires afterTextChanged; the next line then sets the button state again
		// without checking the lock flag.
		mContent.setText(content);
		mButton.setEnabled(mContent.length() == 0 ? false : mActive);
	}

	public void clearContent() {
		// Fires afterTextChanged, which disables the send button because the text is now empty.
		mContent.setText("");
	}

	public void registreListner(SendCallback callback) {
		mCallBack = callback;
	}

	public interface SendCallback {
		public void onSendClick(String content);

		public void onAbortClick();

		public void onSendTouch();
	}
}
