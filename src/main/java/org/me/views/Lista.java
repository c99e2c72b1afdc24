/*
 * Compound view that inflates a list layout, backs its ListView with an Adapters instance, and
 * passes that adapter's click, long-click and update callbacks to one registered
 * ListaClickInterface. It also follows scrolling. The scroll state feeds isScrolling, which the
 * adapter can query through its callback. The first visible position is kept so a caller can save
 * it with getScrollPosition and restore it with setScrollPosition.
 */
package org.me.views;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.caltebex.serwer.bluetooth.R;
import org.me.constant.Implements;

public class Lista extends LinearLayout implements AbsListView.OnScrollListener,
		Adapters.ListAdaptersCallback {

	private final Adapters mAdapter;
	private final ListView mListView;
	/**
	 * True while a fling or touch scroll is in progress; it is read through the synchronized
	 * isScrolling.
	 */
	private boolean isScrolling = false;
	/**
	 * First visible row, as last reported by onScroll.
	 */
	private int mPosition = 0;

	/**
	 * Single listener. Every forward checks it for null, so events are dropped until
	 * registreListner is called.
	 */
	private ListaClickInterface mCallBack = null;

	public Lista(Context context, AttributeSet atrybuty) {
		super(context, atrybuty);

		View view = LayoutInflater.from(context).inflate(R.layout.lista, this);

		mAdapter = new Adapters(context, this);

		mListView = view.findViewById(R.id.list);
		mListView.setEmptyView(findViewById(R.id.empty));
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);

	}

	public void setBluetooth(BluetoothAdapter bluetooth) {
		mAdapter.setBluetooth(bluetooth);
	}

	@Override
	public void onClickItem(View view, String adress) {
		if (mCallBack != null) {
			mCallBack.onListaClickItem(adress);
		}
	}

	@Override
	public void onClickContact(View view, String adress) {
		if (mCallBack != null) {
			mCallBack.onListaClickContact(adress);
		}
		// The keyboard is hidden even when no listener is registered.
		Implements.hideKeybord(getContext(), mListView.getWindowToken());
	}

	@Override
	public boolean onLongClick(View view, String content) {
		if (mCallBack != null) {
			mCallBack.onListaLongClickItem(content);
		}
		// Always reports the long click as not consumed, whatever the listener returns.
		return false;
	}

	public void registreListner(ListaClickInterface callback) {
		mCallBack = callback;
	}

	public void addGroup(Cursor cursor) {
		mAdapter.addGroup(cursor);
	}

	public void clearGroup() {
		mAdapter.clearGroup();
	}

	public void refershGroup() {
		mAdapter.refershGroup();
	}

	public int getScrollPosition() {
		return mPosition;
	}

	public void resetScrollPosition() {
		mListView.setSelection(0);
	}

	public void setScrollPosition(int position) {
		mListView.setSelection(position);
	}

	public void setPosition(int id) {
		mAdapter.setPosition(id);
	}

	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling returns to idle, all visible rows are invalidated so they are drawn
		// again.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			isScrolling = false;
			mListView.invalidateViews();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isScrolling = true;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mPosition = firstVisibleItem;
	}

	@Override
	public synchronized boolean isScrolling() {
		return isScrolling;
	}

	@Override
	public void onHiglight(int position) {
		// Setting the selection scrolls the list so that the given row is shown.
		mListView.setSelection(position);
	}

	@Override
	public void onListUpdate(int count) {
		if (mCallBack != null) {
			mCallBack.onListUpdate(count);
		}
	}

	public interface ListaClickInterface {
		public void onListUpdate(int count);

		public void onListaClickItem(String adress);

		public boolean onListaLongClickItem(String content);

		public void onListaClickContact(String adress);
	}
}
