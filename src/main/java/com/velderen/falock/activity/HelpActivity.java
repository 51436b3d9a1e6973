/*
 * Entry page of the add-lock flow. One button leads to SearchLockActivity, and a second button,
 * shown only when ServerConfig reports test mode, leads to DemoSearchLockActivity. A click stores
 * the wanted page in pendingAction, then openScanPage checks coarse location permission on API 23
 * and above. If permission is missing, it requests it and navigation waits for
 * onRequestPermissionsResult, which reads the same pendingAction to pick the page.
 */
package com.velderen.falock.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velderen.falock.R;
import com.velderen.falock.config.ServerConfig;
import com.velderen.falock.manager.AppActivityManager;

/**
 * 帮助界面, 进入添加门锁的流程
 * 
 */
public class HelpActivity extends BaseActivity {
	
	/**
	 * 确认权限后要打开的界面
	 * 
	 * 2: 跳转到普通搜索界面
	 * 3: 跳转到测试搜索界面
	 */
	private int pendingAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_help);
		
		context = this;
		
		initViews();
		
		AppActivityManager.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppActivityManager.getInstance().popActivity(this);
	}

	private void initViews() {
		Button testAddBtn = (Button) findViewById(R.id.btn_go_add_test);
		
		// Outside test mode the test button is hidden and gets no listener, so pendingAction can
		// only become 3 in test mode.
		if(ServerConfig.isTestMode(this)) {
			testAddBtn.setVisibility(View.VISIBLE);
			testAddBtn.setOnClickListener(this);
		} else {
			testAddBtn.setVisibility(View.GONE);
		}
		
		findViewById(R.id.btn_go_add).setOnClickListener(this);
	}

	private void openScanPage() {
		// request location permission
		if (Build.VERSION.SDK_INT >= 23) {
			int hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
			if (hasPermission != PackageManager.PERMISSION_GRANTED) {
				// The result handler does not check this request code; it looks only at the first
				// grant result.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
						1);
				return;
			}
		}
		
		// Reached directly below API 23, or when the permission is already held.
		if(pendingAction == 2) {
			startActivity(new Intent(context, SearchLockActivity.class));	
		} else if(pendingAction == 3) {
			startActivity(new Intent(context, DemoSearchLockActivity.class));
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Only the first entry is read, since one permission was requested; an empty result array
		// counts as denied and shows the permission toast.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission Granted
			if(pendingAction == 2) {
				startActivity(new Intent(context, SearchLockActivity.class));	
			} else if(pendingAction == 3) {
				startActivity(new Intent(context, DemoSearchLockActivity.class));
			}
        } else {
            // Permission Denied
			Toast.makeText(context, getString(R.string.search_scan_permission), Toast.LENGTH_SHORT).show();					
        }
	}

	@Override
	public void initToolbar(Toolbar toolbar) {
		super.initToolbar(toolbar);
		
		TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.add_lock));
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every view; the switch then sets pendingAction, and
		// openScanPage follows for any clicked view.
		super.onClick(v);
		
		switch(v.getId()) {
			case R.id.btn_go_add:
				pendingAction = 2;
				break;
			case R.id.btn_go_add_test:
				pendingAction = 3;
				break;
		}
		
		openScanPage();
	}

}
