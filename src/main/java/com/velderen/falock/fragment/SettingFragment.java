/*
 * Shows the current user's name and the selected lock's id, name and address, and routes taps
 * either to edit screens or to lock actions reported back to the host activity. The lock data and
 * a manager flag arrive through a binder in the fragment arguments. onCreate reads them once,
 * before onCreateView builds the views from them. Edits happen in other activities started for a
 * result, and onActivityResult copies their returned values into the views. Removing or leaving a
 * lock is reported through SettingListener.onLockAction with code 5, and adding a lock with code
 * 2. The host must implement SettingListener or onAttach throws.
 */
package com.velderen.falock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velderen.falock.R;
import com.velderen.falock.activity.MainActivity;
import com.velderen.falock.activity.ModifyActivity;
import com.velderen.falock.activity.RemoveLockActivity;
import com.velderen.falock.activity.SettingActivity;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.utils.PreferenceUtil;
import com.velderen.falock.widget.ConfirmDialog;

import java.io.IOException;

public class SettingFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

	/**
	 * Only views that setters or activity results later rewrite are kept as fields; the id, add
	 * and remove views stay local to initViews.
	 */
	private TextView lockNameView, lockAddressView, userNameView;
	private boolean isManager;
	private SimpleLockInfo lockInfo;

	private SettingListener listener;

	/**
	 * Stores the binder itself under "param1" rather than copying its data, so onCreate reads the
	 * lock and the manager flag from the object the activity passed in. Passing null leaves
	 * lockInfo null and isManager false.
	 */
	public static SettingFragment newInstance(MainActivity.LockInfoBinder lockInfoBinder) {
		SettingFragment fragment = new SettingFragment();
		Bundle args = new Bundle();
		args.putBinder("param1", lockInfoBinder);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			MainActivity.LockInfoBinder lockInfoBinder = (MainActivity.LockInfoBinder) getArguments().getBinder("param1");
			// A null binder yields no lock and a non-manager, so the views show empty strings and
			// the remove action becomes "exit".
			lockInfo = lockInfoBinder == null ? null : lockInfoBinder.getLockInfo();
			isManager = lockInfoBinder!=null && lockInfoBinder.checkManager();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
		userNameView = (TextView) rootView.findViewById(R.id.tv_name);
		lockNameView = (TextView) rootView.findViewById(R.id.tv_lock_name);
		lockAddressView = (TextView) rootView.findViewById(R.id.tv_lock_address);
		TextView lockIdView = (TextView) rootView.findViewById(R.id.tv_lock_id);
		TextView addLockView = (TextView) rootView.findViewById(R.id.tv_add_lock);
		TextView removeLockView = (TextView) rootView.findViewById(R.id.tv_remove_lock);


		// The user name comes from preferences and defaults to "" when none was saved;
		// PreferenceUtil.init must have run first.
		String userName = PreferenceUtil.getString("user_name", "");
		userNameView.setText(userName);

		// The numeric lock id becomes text by string concatenation, e.g. 12 becomes "12".
		String lockId = lockInfo == null ? "" : (lockInfo.getLock_id() + "");
		String lockName = lockInfo == null ? "" : lockInfo.getName();
		String lockAddress = lockInfo == null ? "" : lockInfo.getDescr();
		lockIdView.setText(lockId);
		lockNameView.setText(lockName);
		lockAddressView.setText(lockAddress);

		//==========  set base click listener
		addLockView.setOnClickListener(this);
		removeLockView.setOnClickListener(this);
		// The manager row, add view and remove view listen for every user. The name and address
		// rows get listeners only in the manager branch below, so for other users taps on them do
		// nothing.
		rootView.findViewById(R.id.layout_manager).setOnClickListener(this);

		// The same view acts as "remove lock" for managers and "exit lock" for other users;
		// onClick checks isManager again to choose the action.
		if (isManager) {
			removeLockView.setText(getString(R.string.setting_remove_lock));

			//======= only manager can use
			rootView.findViewById(R.id.layout_lock_name).setOnClickListener(this);
			rootView.findViewById(R.id.layout_lock_address).setOnClickListener(this);
			rootView.findViewById(R.id.img_lock_name_go).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.img_lock_addr_go).setVisibility(View.VISIBLE);
		} else {
			removeLockView.setText(getString(R.string.setting_exit_lock));
			rootView.findViewById(R.id.img_lock_name_go).setVisibility(View.GONE);
			rootView.findViewById(R.id.img_lock_addr_go).setVisibility(View.GONE);
		}
	}


	/**
	 * Requires onCreateView to have run, since userNameView is assigned only in initViews.
	 */
	public void setUserName(String userName) {
		userNameView.setText(userName);
	}

	/**
	 * Codes passed here are 2, which asks the host to add a lock, and 5, which reports the lock
	 * was removed or left. Calls after onDetach are dropped because the listener is cleared there.
	 */
	public void notifyListener(int action) {
		if (listener != null) {
			listener.onLockAction(action);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only the attaching Context is checked, so the host activity itself must implement
		// SettingListener.
		if (context instanceof SettingFragment.SettingListener) {
			listener = (SettingFragment.SettingListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public interface SettingListener {
		void onLockAction(int what);
	}

	/**
	 * Asks the server to delete the current user, identified by the stored mobile number, from
	 * this lock's members. Returns silently when there is no lock or no stored number. A failure
	 * does nothing, and only status 200 notifies the host with code 5.
	 */
	private void exitLock() {
		if (lockInfo == null) return;
		int lockId = lockInfo.getLock_id();
		String userTel = PreferenceUtil.getString("user_mobile", "");
		if (TextUtils.isEmpty(userTel)) return;  // no stored mobile number

		LockApi.getInstance().deleteMember(lockId, userTel, new ApiCallback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {

			}

			@Override
			public void onResponse(int status, String message, String responseBody) {
				if (status == 200) {
					notifyListener(5);
				}
			}
		});
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.layout_manager: //点击 管理员
				// Request code 1 pairs with the userName branch in onActivityResult.
				startActivityForResult(new Intent(getActivity(), SettingActivity.class), 1);
				break;
			case R.id.layout_lock_name: //修改锁名称
				if (isManager) {
					Intent modLockNameIntent = new Intent(getActivity(), ModifyActivity.class);
					modLockNameIntent.putExtra("title", getString(R.string.modify_lock_title));
					modLockNameIntent.putExtra("showTips", false);
					modLockNameIntent.putExtra("name", getString(R.string.modify_lock_name));
					modLockNameIntent.putExtra("nameHint", getString(R.string.modify_lock_name_hint));
					// The "what" extra is 2 for the name and 6 for the address. Request codes 2
					// and 3 then select which result branch updates which view.
					modLockNameIntent.putExtra("what", 2);
					modLockNameIntent.putExtra("lockId", lockInfo.getLock_id());
					startActivityForResult(modLockNameIntent, 2);
				}
				break;
			case R.id.layout_lock_address: //修改锁地址
				if (isManager) {
					Intent modLockAddrIntent = new Intent(getActivity(), ModifyActivity.class);
					modLockAddrIntent.putExtra("title", getString(R.string.modify_lock_addr_title));
					modLockAddrIntent.putExtra("showTips", false);
					modLockAddrIntent.putExtra("name", getString(R.string.modify_lock_addr_name));
					modLockAddrIntent.putExtra("nameHint", getString(R.string.modify_lock_addr_hint));
					modLockAddrIntent.putExtra("what", 6);
					modLockAddrIntent.putExtra("lockId", lockInfo.getLock_id());
					startActivityForResult(modLockAddrIntent, 3);
				}
				break;
			case R.id.tv_add_lock: //添加锁 -> 添加设备
				notifyListener(2);
				break;
			case R.id.tv_remove_lock: //删除锁 -> 删除设备
				// Managers remove the lock through RemoveLockActivity with request code 4. Other
				// users confirm in a dialog and then leave the lock through exitLock. Without a
				// lock, the manager path does nothing.
				if (isManager) {
					if (lockInfo!=null) startActivityForResult(new Intent(getActivity(), RemoveLockActivity.class)
							.putExtra("lockId", lockInfo.getLock_id()), 4);
				} else {
					new ConfirmDialog(getActivity(),
							getString(R.string.common_tips), getString(R.string.setting_exit_lock_tips),
							getString(R.string.common_cancel), getString(R.string.common_yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									exitLock();
								}
							}).show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK && data != null) {
					String name = data.getStringExtra("userName");
					userNameView.setText(name);
				}
				break;
			case 2:
				if (resultCode == Activity.RESULT_OK && data != null) {
					String lockName = data.getStringExtra("lockName");
					lockNameView.setText(lockName);
				}
				break;
			case 3:
				if (resultCode == Activity.RESULT_OK && data != null) {
					String lockAddr = data.getStringExtra("lockAddr");
					// An address result is also written into lockInfo, while a name result from
					// request 2 updates only the view.
					lockInfo.setDescr(lockAddr);
					lockAddressView.setText(lockAddr);
				}
				break;
			case 4: // remove this device
				// Only the result code is checked here; no extras are needed to report the
				// removal.
				if (resultCode == Activity.RESULT_OK) {
					notifyListener(5);
				}
				break;
		}
	}

	/**
	 * Updates both the held lock and the view, so it needs onCreate to have supplied a lock and
	 * the views to exist.
	 */
	public void setLockName(String lockName) {
		lockInfo.setName(lockName);
		lockNameView.setText(lockName);
	}
}
