/*
 * List adapter for Bluetooth devices found by a scan. Each row shows the name, the signal strength
 * and the address. Signal strengths are kept in a map keyed by address, separate from the device
 * list. addDevice updates both and refreshes the list.
 */
package com.velderen.falock.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderen.falock.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScanDeviceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BluetoothDevice> devices;
	private HashMap<String, Integer> rssiMap;

	public ScanDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
		this.context = context;
		// The caller's list object is kept, so addDevice changes that same list.
		this.devices = devices;
		rssiMap = new HashMap<>();
	}

	/**
	 * No duplicate check is made. Adding the same device twice gives two rows, and both show the
	 * latest rssi, because the map entry for its address is overwritten.
	 */
	public void addDevice(BluetoothDevice device, int rssi) {
		devices.add(device);
		rssiMap.put(device.getAddress(), rssi);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices != null ? devices.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return devices != null ? devices.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder;
		if (convertView == null) {
			holder = new DeviceViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_lock_demo, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_device_name);
			convertView.setTag(holder);
		} else {
			holder = (DeviceViewHolder) convertView.getTag();
		}
		// A device with no name shows "null" as its name, and the signal value is looked up by the
		// device's address.
		holder.nameView.setText(devices.get(position).getName() + "  "
				+ String.valueOf(rssiMap.get(devices.get(position).getAddress())) + "  "
				+ devices.get(position).getAddress());
		return convertView;
	}


	/*******************************************
	 *	ViewHolder
	 *******************************************/
	private class DeviceViewHolder {
		TextView nameView;
	}
}
