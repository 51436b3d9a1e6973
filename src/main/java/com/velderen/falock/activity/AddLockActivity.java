/*
 * Landing screen for a user who has no lock yet. On a pull-to-refresh it asks the server for the
 * lock list. If at least one lock comes back, it opens MainActivity with the last lock's details
 * and closes itself. On start it checks BLE support and disables the add button when BLE is
 * unsupported. The add button opens HelpActivity, and the toolbar's right icon opens
 * SettingActivity.
 */
package com.velderen.falock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.manager.AppActivityManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 添加锁列表无锁页面
 */

public class AddLockActivity extends BaseActivity {

	private ImageView addLockButton;
	private PullToRefreshScrollView scrollView;	//为了下拉刷新功能

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_add_lock);

		// initViews must run before checkBluetooth, because checkBluetooth uses addLockButton,
		// which is still null until initViews assigns it.
		initViews();

		checkBluetooth();

		AppActivityManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AppActivityManager.getInstance().popActivity(this);
	}

	@Override
	public void initToolbar(Toolbar toolbar) {
		super.initToolbar(toolbar);
		TextView titleView = (TextView) toolbar.findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.add_lock));
		// When the extra is missing it defaults to false, so the up arrow is hidden and the spacer
		// view is shown in its place.
		boolean needBack = getIntent().getBooleanExtra("needBack", false);
		if (!needBack) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			toolbar.findViewById(R.id.view_space).setVisibility(View.VISIBLE);
		}
		ImageView imgRight = (ImageView) findViewById(R.id.img_right);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setImageResource(R.drawable.setting_icon);
		imgRight.setOnClickListener(this);
	}

	private void initViews() {
		addLockButton = (ImageView) findViewById(R.id.img_add_lock);
		addLockButton.setOnClickListener(this);

		scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_scroll);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Fetches the lock list with the arguments 0 and 20; the parsed result decides
				// whether the screen is left.
				LockApi.getInstance().getLockList(0, 20, new ApiCallback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// Failure and response both end the refresh, so the pull spinner stops
						// either way.
						scrollView.onRefreshComplete();
					}

					@Override
					public void onResponse(int responseCode, String message, String body) {
						scrollView.onRefreshComplete();

						if (responseCode == 200) {
							ArrayList<SimpleLockInfo> locks = JsonParser.parseLockList(body);
							// A null or empty list leaves the user on this screen with only the
							// spinner stopped.
							if (locks != null && locks.size() > 0) {
								//取最后一个锁
								SimpleLockInfo lockInfo = locks.get(locks.size() - 1);
								goToMainActivity(lockInfo);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 跳转到主页面
	 * @param lockInfo
	 */
	private void goToMainActivity(final SimpleLockInfo lockInfo) {
		// Copies each field into extras for MainActivity. getMaster() must be non-null, or the
		// master_id line throws.
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("lock_id", lockInfo.getLock_id());
		intent.putExtra("mac", lockInfo.getMac());
		intent.putExtra("name", lockInfo.getName());
		intent.putExtra("descr", lockInfo.getDescr());
		intent.putExtra("Province", lockInfo.getProvince());
		intent.putExtra("City", lockInfo.getCity());
		intent.putExtra("Area", lockInfo.getArea());
		intent.putExtra("is_init", lockInfo.is_init());
		intent.putExtra("is_bind", lockInfo.is_bind());
		intent.putExtra("master_id", lockInfo.getMaster().getUid());
		intent.putExtra("master_name", lockInfo.getMaster().getName());
		intent.putExtra("master_tel", lockInfo.getMaster().getTel());
		startActivity(intent);

		// Finishing removes this screen from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}

	/**
	 * 检查蓝牙设置
	 */
	private void checkBluetooth() {
		// initBluetooth returns false when the device lacks BLE, in which case it has already
		// shown its own toast, or when the SDK is below 18. It returns true even when Bluetooth is
		// merely switched off.
		if (!initBluetooth()) {
			Toast.makeText(context, getString(R.string.bluetooth_is_not_supported), Toast.LENGTH_SHORT).show();
			// Making the button unclickable stops the help flow from starting on a device that
			// cannot use BLE.
			addLockButton.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.img_add_lock:
				startActivity(new Intent(context, HelpActivity.class));
				break;

			case R.id.img_right:
				startActivity(new Intent(context, SettingActivity.class));
				break;
		}
	}
}
