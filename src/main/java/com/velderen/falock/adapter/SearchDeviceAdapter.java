/*
 * List adapter for locks found by a search. A bound lock is shown gray with the disabled icon and
 * a "bound" suffix, and it is not selectable. An unbound lock is blue with the enable icon. Test
 * mode appends the MAC. addLock appends a lock to the list and refreshes it.
 */
package com.velderen.falock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderen.falock.R;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.config.ServerConfig;

import java.util.ArrayList;

public class SearchDeviceAdapter extends BaseAdapter {

	private ArrayList<SimpleLockInfo> lockList;
	private Context context;

	public SearchDeviceAdapter(Context context, ArrayList<SimpleLockInfo> lockList) {
		this.lockList = lockList;
		this.context = context;
	}

	public void addLock(SimpleLockInfo lockInfo) {
		// The list passed to the constructor is changed in place, so the caller sees the added
		// lock too.
		lockList.add(lockInfo);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lockList != null ? lockList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lockList != null ? lockList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchViewHolder holder;
		if (convertView == null) {
			holder = new SearchViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_device, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_device_name);
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}
		// Lock id 4096 becomes "FA_1000".
		String name = "FA_" + String.format("%X", lockList.get(position).getLock_id());
		//是否已绑定
		if (lockList.get(position).is_bind()) {
			Drawable rightDrawable = context.getResources().getDrawable(R.drawable.bind_lock_disable);
			// setCompoundDrawables uses the drawable's bounds as they are; without setBounds the
			// icon would have empty bounds and not appear.
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			// Both branches set the icon and the colour because a recycled row keeps the previous
			// row's state.
			holder.nameView.setCompoundDrawables(null, null, rightDrawable, null);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_gray));
			name += context.getString(R.string.search_lock_binded);
		} else {
			Drawable rightDrawable = context.getResources().getDrawable(R.drawable.bind_lock_enable);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			holder.nameView.setCompoundDrawables(null, null, rightDrawable, null);
			holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_blue));
		}

		if (ServerConfig.isTestMode(context)) {
			name += "  " + lockList.get(position).getMac();
		}
		holder.nameView.setText(name);
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		if (lockList.get(position).is_bind()) {
			return false;
		}
		return super.isEnabled(position);
	}
}
