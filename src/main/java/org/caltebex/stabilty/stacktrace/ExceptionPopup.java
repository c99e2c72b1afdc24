/*
 * Dialog builder that shows an HTML message in an inflated layout and passes the user's answer to
 * an ExceptionInteraction. The positive button calls onPositive, while the negative button and
 * cancelling both call onNegative. deploy shows the dialog at most once per instance.
 */
package org.caltebex.stabilty.stacktrace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ExceptionPopup extends AlertDialog.Builder implements
		DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {
	private ExceptionInteraction mCallback = null;
	private View mInflater = null;
	/**
	 * deploy sets this and nothing clears it, so later deploy calls on the same builder do
	 * nothing.
	 */
	private boolean isShowing = false;

	public ExceptionPopup(Context mContext, ExceptionInteraction mCallback) {
		super(mContext);
		this.mCallback = mCallback;
		setCancelable(true);
		setOnCancelListener(this);
		setPositiveButton(R.string.org_caltebex_stabilty_stacktrace_ok, this);
		setNegativeButton(R.string.org_caltebex_stabilty_stacktrace_cancel, this);
		setTitle(R.string.org_caltebex_stabilty_stacktrace_title);
		mInflater = LayoutInflater.from(mContext).inflate(
				R.layout.org_caltebex_stabilty_stacktrace_popup, null);
		setView(mInflater);
	}

	public void deploy(String message) {
		if (!isShowing) {
			isShowing = true;
			TextView textView = mInflater
					.findViewById(R.id.org_caltebex_stabilty_stacktrace_info);
			// The message is parsed as HTML, so tags in the info string render as formatting.
			textView.setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);
			show();
		} 
	}

	public boolean isShowing() {
		return isShowing;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Other button codes, such as neutral, are ignored.
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			mCallback.onNegative();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			mCallback.onPositive();
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mCallback.onNegative();
	}

}
