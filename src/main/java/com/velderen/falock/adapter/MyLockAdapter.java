/*
 * List adapter for the user's locks, one text row per lock. A lock with an empty name is shown as
 * "FA_" followed by its id in upper-case hex. In test mode the hex id and the MAC are appended.
 * Rows reuse their inflated view through a holder stored in the view's tag.
 */
package com.velderen.falock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderen.falock.R;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.config.ServerConfig;

import java.util.ArrayList;

public class MyLockAdapter extends BaseAdapter {

	private ArrayList<SimpleLockInfo> locks;
	private Context context;

	public MyLockAdapter(ArrayList<SimpleLockInfo> locks, Context context) {
		this.context = context;
		this.locks = locks;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return locks == null ? 0 : locks.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null; a position outside the list throws from ArrayList.
		return locks == null ? null : locks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LockViewHolder holder;
		if (convertView == null) {
			holder = new LockViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_lock, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_device_name);
			convertView.setTag(holder);
		} else {
			// A recycled view carries its holder in the tag, so findViewById runs only once per
			// inflated row.
			holder = (LockViewHolder) convertView.getTag();
		}
		int lockId = locks.get(position).getLock_id();
		String name = locks.get(position).getName();
		if (TextUtils.isEmpty(name)) {
			// Lock id 255 with no name is shown as "FA_FF".
			name = "FA_" + String.format("%X", lockId);
		}
		if (ServerConfig.isTestMode(context)) {
			// The id is appended even when it is already the fallback name, giving for example
			// "FA_FF    FA_FF    " followed by the MAC.
			name += "    FA_" + String.format("%X", lockId) + "    " + locks.get(position).getMac();
		}
		holder.nameView.setText(name);
		return convertView;
	}

	/*******************************************
	 *	ViewHolder
	 *******************************************/
	private class LockViewHolder {
		TextView nameView;
	}
}
