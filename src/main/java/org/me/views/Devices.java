/*
 * Turns the set of paired Bluetooth devices into rows for a spinner. addDevices keeps devices that
 * are bonded or bonding and pass a Bluetooth class filter, and records the index of a preferred
 * address. When nothing qualifies, checkEmpty puts in a single placeholder row and disables the
 * host view. getView and getDropDownView fill rows using the holder pattern. A row whose address
 * is not yet in its cache shows the plain name at once and starts a DeviceMatcher task, which is
 * linked to the row image through a WorkHolder drawable. The collapsed view and the drop-down keep
 * separate caches, and every rebuild of the list clears both.
 */
package org.me.views;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.caltebex.serwer.bluetooth.R;
import org.me.constant.Constant;
import org.me.data.DataCache;
import org.me.data.DeviceHolder;
import org.me.workers.DeviceMatcher;
import org.me.workers.WorkerDrawable;

public class Devices extends BaseAdapter implements Constant, SpinnerAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<DeviceHolder> mDevices = new ArrayList<DeviceHolder>();
	/**
	 * Display names keyed by address for the collapsed spinner view. mCacheDropDown plays the same
	 * role for drop-down rows; each cache is handed only to the tasks started for its own kind of
	 * row.
	 */
	private DataCache<String> mCacheSelect = new DataCache<String>();
	private DataCache<String> mCacheDropDown = new DataCache<String>();
	/**
	 * Host view whose enabled state follows whether any real device is listed; getView reads it
	 * back to choose the text colour.
	 */
	private View mView;
	/**
	 * Index of the preferred entry. It stays Integer.MIN_VALUE until an address or name match sets
	 * it, and rebuilding the list does not reset it.
	 */
	private int mDefault = Integer.MIN_VALUE;

	public Devices(Context context, View view) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mView = view;
	}

	/**
	 * Rebuilds the list from devices that are bonded or bonding. With ignoreClass true, a device
	 * passes on its major class (misc, computer or phone); otherwise it passes only on the listed
	 * computer and phone device classes. A device with no class always passes, and a null set
	 * leaves only the placeholder.
	 */
	public void addDevices(Set<BluetoothDevice> devices, String adress,
			boolean ignoreClass) {
		mDevices.clear();
		mCacheSelect.clear();
		mCacheDropDown.clear();
		if (devices != null) {
			// Counts only accepted devices, so it equals the list index. For example, if the
			// second of three devices is filtered out, the third becomes index 1, and an address
			// match on it sets mDefault to 1.
			int i = 0;
			for (BluetoothDevice device : devices) {
				int status = device.getBondState();
				if (status == BluetoothDevice.BOND_BONDED
						|| status == BluetoothDevice.BOND_BONDING) {
					BluetoothClass classe = device.getBluetoothClass();
					if (classe != null) {
						if (ignoreClass) {
							int major = classe.getMajorDeviceClass();
							switch (major) {
							case BluetoothClass.Device.Major.MISC:
							case BluetoothClass.Device.Major.COMPUTER:
							case BluetoothClass.Device.Major.PHONE:
								mDevices.add(new DeviceHolder(device.getName(),
										device.getAddress()));
								// A null adress never matches, because equals returns false for
								// null.
								if (device.getAddress().equals(adress)) {
									mDefault = i;
								}
								i++;
								break;
							}
						} else {
							int rodzaj = classe.getDeviceClass();
							switch (rodzaj) {
							case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
							case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
							case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
							case BluetoothClass.Device.COMPUTER_WEARABLE:
							case BluetoothClass.Device.PHONE_UNCATEGORIZED:
							case BluetoothClass.Device.PHONE_CELLULAR:
							case BluetoothClass.Device.PHONE_SMART:
								mDevices.add(new DeviceHolder(device.getName(),
										device.getAddress()));
								if (device.getAddress().equals(adress)) {
									mDefault = i;
								}
								i++;
								break;
							}
						}
					} else {
						mDevices.add(new DeviceHolder(device.getName(), device
								.getAddress()));
						if (device.getAddress().equals(adress)) {
							mDefault = i;
						}
						i++;
					}
				}
			}
		}
		// Runs after the loop, so the placeholder appears only when no device passed the filters.
		checkEmpty();
		notifyDataSetChanged();
	}

	public void addEmpty() {
		mDevices.clear();
		mCacheSelect.clear();
		mCacheDropDown.clear();
		checkEmpty();
		notifyDataSetChanged();
	}

	/**
	 * isEmpty comes from BaseAdapter and is true when getCount is zero. Adding the placeholder,
	 * whose address is null, means the adapter reports 1 row instead of 0.
	 */
	private void checkEmpty() {
		if (isEmpty()) {
			mDevices.add(new DeviceHolder(mContext.getText(
					R.string.devices_spinner_empty).toString(), null));
			mView.setEnabled(false);
		} else {
			mView.setEnabled(true);
		}
	}

	public void clearCache() {
		mCacheSelect.clear();
		mCacheDropDown.clear();
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	public boolean findDevice(DeviceHolder object) {
		return mDevices.contains(object);
	}

	/**
	 * Returns the address of the first entry whose name equals name and makes that entry the
	 * default. Returns null and leaves mDefault unchanged when nothing matches or name is null. A
	 * match on the placeholder's name also returns null, since its address is null.
	 */
	public String defaultByName(String name) {
		if (mDevices != null && !mDevices.isEmpty() && name != null) {
			int i = 0;
			for (DeviceHolder device : mDevices) {
				if (device.getName().equals(name)) {
					mDefault = i;
					return device.getAdress();
				}
				i++;
			}
		}
		return null;
	}

	/**
	 * The counter advances only past entries that have an address, so it holds the position among
	 * addressed entries.
	 */
	public void defaultByAdress(String adress) {

		if (mDevices != null && !mDevices.isEmpty() && adress != null) {
			int i = 0;
			for (DeviceHolder device : mDevices) {
				if (device.isAdress()) {
					if (device.getAdress().equals(adress)) {
						mDefault = i;
						return;
					}
					i++;
				}
			}
		}
		return;
	}

	public int getDefault() {
		return mDefault;
	}

	@Override
	public DeviceHolder getItem(int position) {
		try {
			if (mDevices != null && !mDevices.isEmpty()) {
				return mDevices.get(position);
			}
		} catch (IndexOutOfBoundsException e) {
			Log.d(LOG, "Devices Execution " + e.getLocalizedMessage());
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they change whenever the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convert, ViewGroup parent) {
		ViewHolder holder;

		// Inflates a row only when no recycled view is offered, and stores its child views in the
		// tag so reuse skips findViewById.
		if (convert == null) {
			convert = mInflater.inflate(R.layout.devices_select, null);

			holder = new ViewHolder();
			holder.name = convert.findViewById(R.id.device_name);
			holder.anchor = convert.findViewById(R.id.device_anchor);

			convert.setTag(holder);
		} else {
			holder = (ViewHolder) convert.getTag();
		}

		if (mDevices != null && !mDevices.isEmpty()) {
			final DeviceHolder device = mDevices.get(position);
			if (device.isAdress()) {
				if (mCacheSelect.containsKey(device.getAdress())) {
					holder.name.setText(mCacheSelect.get(device.getAdress()));
				} else {
					// The plain name is shown straight away while the task runs, and the
					// WorkHolder set as the image drawable ties the row image to that task. If the
					// executor rejects the task, only a log line is written and the name already
					// set stays.
					try {
						final DeviceMatcher task = new DeviceMatcher(
								holder.anchor, holder.name, mCacheSelect);
						holder.name.setText(device.getName());
						holder.anchor.setImageDrawable(new WorkHolder(task));
						task.execute(device.getAdress(), device.getName(),
								mContext);
					} catch (RejectedExecutionException e) {
						Log.d(LOG, "Rejected Execution");
					}
				}
			} else {
				holder.name.setText(device.getName());
			}
		}

		// The colour follows the host view's state, so the placeholder row is drawn in the
		// disabled colour.
		if (mView.isEnabled()) {
			holder.name.setTextColor(mContext.getResources().getColor(
					R.color.spinner_text_enabled));
		} else {
			holder.name.setTextColor(mContext.getResources().getColor(
					R.color.spinner_text_disabled));
		}

		return convert;
	}

	@Override
	public View getDropDownView(int position, View convert, ViewGroup parent) {

		ViewDropDownHolder holder;

		if (convert == null) {
			convert = mInflater.inflate(R.layout.devices_drop_down, null);

			holder = new ViewDropDownHolder();
			holder.name = convert.findViewById(R.id.device_name);
			holder.adress = convert.findViewById(R.id.device_adres);
			holder.anchor = convert.findViewById(R.id.device_anchor);

			convert.setTag(holder);
		} else {
			holder = (ViewDropDownHolder) convert.getTag();
		}

		if (mDevices != null && !mDevices.isEmpty()) {
			final DeviceHolder device = mDevices.get(position);
			// Unlike getView, there is no address check here, so the placeholder's null address
			// also goes through the cache lookup and the task.
			if (mCacheDropDown.containsKey(device.getAdress())) {
				holder.name.setText(mCacheDropDown.get(device.getAdress()));
			} else {
				try {
					final DeviceMatcher task = new DeviceMatcher(holder.anchor,
							holder.name, mCacheDropDown);
					holder.name.setText(device.getName());
					holder.anchor.setImageDrawable(new WorkHolder(task));
					task.execute(device.getAdress(), device.getName(), mContext);
				} catch (RejectedExecutionException e) {
					Log.d(LOG, "Rejected Execution");
				}
			}
			// The address line is set on every pass, whether or not the name came from the cache.
			holder.adress.setText(device.getAdress());
		}
		return convert;
	}

	public final class ViewHolder {
		TextView name;
		ImageView anchor;
	}

	public final class ViewDropDownHolder {
		TextView name;
		TextView adress;
		ImageView anchor;
	}

	/**
	 * Drawable that carries a DeviceMatcher; it is placed on a row image so the row can be traced
	 * back to its task.
	 */
	public final class WorkHolder extends
			WorkerDrawable<DeviceMatcher> {

		public WorkHolder(DeviceMatcher bitmapFetchTask) {
			super(bitmapFetchTask);
		}
	}
}
