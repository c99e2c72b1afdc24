/*
 * Search field with autocomplete backed by database rows. setComplete stores the database and
 * Bluetooth adapter and starts a SearchLoader. Its background task fetches up to
 * Database.MAX_RETRIVE rows, and back on the UI thread the cursor is wrapped in a Complete adapter
 * for the field. Picking a suggestion reads the row's ID column and passes it to the
 * CompleteCallback. The text is cleared whenever the field loses focus.
 */
package org.me.views;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import org.caltebex.serwer.bluetooth.R;
import org.me.constant.Constant;
import org.me.constant.Implements;
import org.me.database.Connector;
import org.me.database.Database;

public class Search extends LinearLayout implements AdapterView.OnItemClickListener,
		View.OnFocusChangeListener, Constant {

	private CompleteCallback mCallBack = null;
	private AutoCompleteTextView mComplete;
	private Database mDatabase;
	private BluetoothAdapter mBluetoothAdapter;
	private SearchLoader mLoader;

	public Search(Context c) {
		// Passes no attribute set, so no XML attributes are applied to this view.
		super(c, null);
		initView(c);
	}

	public final void initView(Context c) {
		final View view = LayoutInflater.from(c).inflate(R.layout.search, this);
		mComplete = view.findViewById(R.id.search);
		mComplete.setOnItemClickListener(this);
		mComplete.setOnFocusChangeListener(this);
		// These flags stop the keyboard from offering an enter or accessory action and from
		// switching to full-screen extract mode.
		mComplete.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION
				| EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION
				| EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN);
		mLoader = new SearchLoader();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Cursor cursor = (Cursor) parent.getAdapter()
				.getItem(position);
		// The clicked item is cast to a Cursor positioned on the chosen row. Nothing is sent if
		// the cursor is invalid or no listener is set.
		if (Connector.validCursor(cursor) && mCallBack != null) {
			mCallBack.onCompleteClick(cursor.getInt(cursor.getColumnIndex(Database.ID_COLUMN)));
		}
	}

	public void setComplete(Database database, BluetoothAdapter bluetooth) {
		mDatabase = database;
		mBluetoothAdapter = bluetooth;
		// A call made while a load is still running starts no new load.
		mLoader.execute();
	}

	@Override
	public void onFocusChange(View view, boolean focus) {
		if (!focus) {
			// lose focus
			mComplete.setText("");
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Shows or hides only the text field; super is not called, so the layout's own enabled
		// state stays as it was.
		mComplete.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setListner(CompleteCallback callback) {
		mCallBack = callback;
	}

	public void unsetFocus() {
		if (mComplete.isFocused()) {
			mComplete.setText("");
			mComplete.clearFocus();
		}
	}

	public void setFocus() {
		if (!mComplete.isFocused()) {
			mComplete.requestFocus();
		}
	}

	public boolean isFocus() {
		return mComplete.isFocused();
	}

	public void hideKeybord() {
		Implements.hideKeybord(getContext(), mComplete.getWindowToken());
	}

	public interface CompleteCallback {
		public void onCompleteClick(int id);
	}

	private class SearchLoader {

		/**
		 * Set before a task starts and cleared in onPostExecute, so execute calls that overlap a
		 * running load are ignored.
		 */
		private volatile boolean mRunning = false;

		public void execute() {
			if (!mRunning) {
				mRunning = true;
				SearchRunner runner = new SearchRunner();
				runner.execute();
			}
		}

		public boolean executing() {
			return mRunning;
		}

		private class SearchRunner extends AsyncTask<Void, Void, Cursor> {

			@Override
			protected Cursor doInBackground(Void... params) {
				// Any exception during the query is logged and results in a null cursor.
				try {
					if (Connector.validDatabase()) {
						return mDatabase.retriveDatabase(Database.MAX_RETRIVE);
					}
				} catch (Exception e) {
					Log.d(LOG, "Exception " + e.getLocalizedMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Cursor cursor) {
				// Cleared first, so a later setComplete can start a new load whatever this result
				// was.
				SearchLoader.this.mRunning = false;
				if (Connector.validDatabase() && Connector.validCursor(cursor)) {
					// The previous adapter is given a null cursor before it is replaced.
					if (mComplete.getAdapter() != null) {
						((Complete) mComplete.getAdapter()).changeCursor(null);
					}
					mComplete.setAdapter(new Complete(getContext(),
							mBluetoothAdapter, cursor, mDatabase));
				} else if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
}
