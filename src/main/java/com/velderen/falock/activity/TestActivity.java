/*
 * Lets a tester pick one of four server setups from a list, then continues much like the splash
 * screen. A tap initialises LockApi with the app id and server address for that row.
 * connectWithToken then either opens login when no token is stored or loads the lock list. A 200
 * reply with locks opens MainActivity on the remembered lock, or on the first lock, and closes
 * this page; a non-200 reply goes to adding a lock. The loading dialog is kept in a field so the
 * request callback can close it.
 */
package com.velderen.falock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.utils.PreferenceUtil;
import com.velderen.falock.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test server selection screen
 */
public class TestActivity extends BaseActivity {
	
	private Context activityContext;
    
    private LoadingDialog loadingDialog;
    private ArrayList<SimpleLockInfo> lockList;

	    /**
	     * Filled by getItems and backing the list adapter, so row positions match the switch in
	     * the click listener.
	     */
	    private ArrayList<String> items = new ArrayList<>();
	    private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		AppActivityManager.getInstance().pushActivity(this);
		activityContext = this;

		listView = (ListView) findViewById(R.id.list);
		// getItems is called once here; a second call would append the four labels again.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, getItems());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File cacheFile = TestActivity.this.getExternalCacheDir();
				// getExternalCacheDir gives null when no external cache directory is available,
				// and that null is passed on to LockApi.init.
				String cachePath = cacheFile == null ? null :cacheFile.getAbsolutePath();
				switch (position) {
					case 0:
						// Rows 0 and 3 use the same app id string but point at different
						// addresses.
						LockApi.init(activityContext, TestActivity.this.getString(R.string.config_app_id_kx), getString(R.string.config_net_address_test), cachePath);
						break;
					case 1:
						LockApi.init(activityContext, TestActivity.this.getString(R.string.config_app_id_xbed), getString(R.string.config_net_address_xbed), cachePath);
						break;
					case 2:
						LockApi.init(activityContext, TestActivity.this.getString(R.string.config_app_id_gh), getString(R.string.config_net_address_gh), cachePath);
						break;
					case 3:
						LockApi.init(activityContext, TestActivity.this.getString(R.string.config_app_id_kx), getString(R.string.config_net_address), cachePath);
						break;
				}
				// Runs on every tap, after LockApi has been set up for the chosen row.
				connectWithToken();
			}
		});
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        AppActivityManager.getInstance().popActivity(this);
    }

	private void connectWithToken() {
		loadingDialog = new LoadingDialog(this);
		// A new dialog is made on each tap and kept in the field that the request callback reads.
		loadingDialog.setCanceledOnTouchOutside(false);
		String loginToken = PreferenceUtil.getString("login_token", "");
		if (TextUtils.isEmpty(loginToken)) {
			// Without a token the login page opens, this list stays behind it, and no dialog is
			// shown.
			startActivity(new Intent(activityContext, LoginActivity.class));
		} else {
			loadingDialog.show();
			LockApi.getInstance().setToken(loginToken);
			fetchLockList();
		}
	}

	private void fetchLockList() {
		if (!isNetworkConnected()) {
			startActivity(new Intent(activityContext, LoginActivity.class));
		}
		LockApi.getInstance().getLockList(0, 20, new ApiCallback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				// On failure only the dialog closes; this page stays so another row can be chosen.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}
			@Override
			public void onResponse(int code, String message, String result) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
				if (code == 200) {
					lockList = JsonParser.parseLockList(result);
					if (lockList != null && lockList.size() > 0) { // 有数据返回
						// 上次打开的锁
                        int lastOpenLockId = PreferenceUtil.getInt("last_lock_id", 0);
                        SimpleLockInfo lock = null;
                        // The loop does not stop at a match, so with duplicate ids the last
                        // matching lock wins; with no match, the first lock is used.
                        for (SimpleLockInfo candidate : lockList) {
                            if (lastOpenLockId == candidate.getLock_id()) {
                                lock = candidate;
                            }
                        }
                        if (lock == null) {
                            lock = lockList.get(0);
                        }
						Intent intent = new Intent(activityContext, MainActivity.class);
						// indexOf returns the position of the first equal entry, which is 0 when
						// the first lock was the fallback.
						intent.putExtra("lock_position", lockList.indexOf(lock));
						intent.putExtra("lock_id", lock.getLock_id());
						intent.putExtra("mac", lock.getMac());
						intent.putExtra("name", lock.getName());
						intent.putExtra("descr", lock.getDescr());
						intent.putExtra("Province", lock.getProvince());
						intent.putExtra("City", lock.getCity());
						intent.putExtra("Area", lock.getArea());
						intent.putExtra("is_init", lock.is_init());
						intent.putExtra("is_bind", lock.is_bind());
						// lock.getMaster() must be non-null here, or this throws before
						// MainActivity starts.
						intent.putExtra("master_id", lock.getMaster().getUid());
						intent.putExtra("master_name", lock.getMaster().getName());
						intent.putExtra("master_tel", lock.getMaster().getTel());
						startActivity(intent);
						finish();
					}
				} else {
					// Only a non-200 reply reaches this branch; it opens the add-lock page with
					// needBack false and closes this page.
					startActivity(new Intent(activityContext, AddLockActivity.class).putExtra("needBack", false));
					finish();
				}
			}
		});
	}

	public List<String> getItems() {

		// The order must match cases 0 to 3 in the click listener.
		items.add("test");
		items.add("customer-a");
		items.add("customer-b");
		items.add("正式服");
		return items;
	}

}
