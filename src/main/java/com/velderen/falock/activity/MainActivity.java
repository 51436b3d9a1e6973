/*
 * Shows the main three-tab screen for one selected lock and runs its Bluetooth LE unlock in step
 * with a lock server. The lock is read from the launching intent and then matched against the
 * server's lock list. Each lock change rebuilds the tab fragments and reconnects the bound
 * BleService to that lock's MAC. Unlocking is a chain: get a key from the server and send it over
 * BLE, then act on the lock's reply by reporting success, re-syncing time with a fresh sequence
 * and retrying, or reporting failure. lockState records the current stage, and local broadcasts
 * push name, address and member edits into fragments found by the tags "lock", "manager" and
 * "setting".
 */
package com.velderen.falock.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velderen.blelibrary.service.BleService;
import com.velderen.blelibrary.service.callback.DualCallback;
import com.velderen.blelibrary.service.callback.ErrorCallback;
import com.velderen.blelibrary.service.callback.StatusCallback;
import com.velderen.blelibrary.service.callback.ValueCallback;
import com.velderen.falock.R;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.ErrorMessages;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.InitLockInfo;
import com.velderen.falock.bean.Master;
import com.velderen.falock.bean.SecretKey;
import com.velderen.falock.bean.Seq;
import com.velderen.falock.bean.SimpleLockInfo;
import com.velderen.falock.fragment.LockFragment;
import com.velderen.falock.fragment.ManagerFragment;
import com.velderen.falock.fragment.SettingFragment;
import com.velderen.falock.manager.AppActivityManager;
import com.velderen.falock.receiver.ActionFilters;
import com.velderen.falock.utils.DateUtil;
import com.velderen.falock.utils.LogUtil;
import com.velderen.falock.utils.PreferenceUtil;
import com.velderen.falock.widget.LockListPopup;
import com.velderen.falock.widget.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onLockAction is the entry point the LockFragment uses to ask for unlocking, refreshing,
 * initializing or adding a lock. Tab, title and right-icon clicks all arrive in the one onClick
 * below.
 */
public class MainActivity extends BaseActivity implements LockFragment.LockActionListener, ManagerFragment.ManagerActionListener, SettingFragment.SettingListener {

    private TextView titleView;
    /**
     * These three arrays are indexed by tab: 0 lock, 1 manager, 2 setting. That is the same order
     * as the rows of tabIcons. initViews fills them and updateTabState loops over them.
     */
    private TextView[] tabTexts;
    private LinearLayout[] tabLayouts;
    private ImageView[] tabImages;
    private ImageView rightImage;

    /**
     * Holds the last index passed to selectTab. onClick reads it to decide what the right toolbar
     * icon opens.
     */
    private int currentTab;
    private LockFragment lockFragment;
    private ManagerFragment managerFragment;
    private SettingFragment settingFragment;
    /**
     * Points to the fragment now shown. selectTab hides it before showing the next one, and
     * removeFragments sets it back to null.
     */
    private Fragment currentFragment;

    /**
     * Stays null until onServiceConnected and becomes null again in onServiceDisconnected.
     * connectBle, the command senders and the timer task all call it directly.
     */
    private BleService bleService;
    private boolean bleBound; // bindService ran: only then does onDestroy unbind
    private LockListPopup lockPopup;
    /**
     * Holds the lock list last parsed from the server, and each successful fetch replaces it. It
     * is null until a parse succeeds, unless onNewIntent creates it through addLockToList.
     */
    private ArrayList<SimpleLockInfo> lockList;
    /**
     * Every tab fragment, BLE command and server report targets this lock. It is replaced from the
     * intent, from the server list or from a popup selection.
     */
    private SimpleLockInfo currentLock;

    // lock
    private int seq;
    /**
     * The key from getSecretKey is kept here so syncLockTimeAndUnlock can send it again after a
     * successful time sync.
     */
    private String password;
    /**
     * Stays -1 until setLockPower stores a level, either reported by the lock or the 100 set on a
     * popup lock switch.
     */
    private int lockPowerLevel = -1;
    /**
     * Records which stage the current BLE operation is in. onClick checks it to block lock
     * switching, and onBleStateChanged checks it to decide what a connection change shows.
     */
    private int lockState = BLE_IDLE;

    /**
     * These are the values of lockState. IDLE is the resting state and is restored on every GATT
     * disconnect. UNLOCKING covers a pending unlock command, SYNC_TIME a received time-sync
     * result, and INIT a pending init command.
     */
    private final static int BLE_IDLE = 0;
    private final static int BLE_UNLOCKING = 1;
    private final static int BLE_UNLOCK_SUCCESS = 2;
    private final static int BLE_UNLOCK_FAILED = 3;
    private final static int BLE_SYNC_TIME = 4;
    private final static int BLE_FETCH_SEQ_FAILED = 6;
    private final static int BLE_INIT = 7;
    private final static int BLE_INIT_SUCCESS = 8;
    private final static int BLE_INIT_FAILED = 9;

    /**
     * Holds the time of the last back press that showed the exit prompt. exitOnDoubleBack compares
     * the next press against it.
     */
    private long lastBackTime;
    /**
     * There is one row per tab in tab order. Column 0 is the selected icon and column 1 the normal
     * one, as chosen in updateTabState.
     */
    private int[][] tabIcons = {
            {R.drawable.lock_checked, R.drawable.lock},
            {R.drawable.manage_checked, R.drawable.manage},
            {R.drawable.setting_checked, R.drawable.setting}
    };

    /**
     * Sets up the screen, shows the lock tab and registers the receivers. It then finishes the
     * app's other activities and pushes itself onto AppActivityManager. finishAllActivities runs
     * before pushActivity, so this activity is not yet on the manager's stack when the others are
     * finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are always built anew from the intent's lock: saved tab fragments are not
        // restored, since their arguments hold a LockInfoBinder that a new process can't cast back.
        super.onCreate(null);

        setContentView(R.layout.activity_main);
        // initViews sets currentLock from the intent and fills the tab arrays. selectTab and
        // updateTabState read both, so initViews has to run before showDefaultTab.
        initViews();
        // 默认显示第一个fragment
        showDefaultTab();
        // The receivers registered here are unregistered in onDestroy. Their handlers call into
        // fragments and currentLock for as long as the activity lives.
        registerBroadcastReceivers();

        AppActivityManager.getInstance().finishAllActivities();
        AppActivityManager.getInstance().pushActivity(this);
    }

    private void registerBroadcastReceivers() {
        // LocalBroadcastManager only delivers broadcasts sent inside this app's process through
        // the same manager.
        LocalBroadcastManager.getInstance(context).registerReceiver(userInfoReceiver, ActionFilters.userInfoFilter());
        LocalBroadcastManager.getInstance(context).registerReceiver(lockInfoReceiver, ActionFilters.lockFilter());
    }

    /**
     * Binds the tab views and reads the lock from the intent. When initBluetooth returns true, it
     * starts the lock-list fetch and binds BleService, and bleConnection then connects to
     * currentLock once the service arrives.
     */
    private void initViews() {
        tabTexts = new TextView[3];
        tabLayouts = new LinearLayout[3];
        tabImages = new ImageView[3];
        tabTexts[0] = (TextView) findViewById(R.id.tv_lock);
        tabTexts[1] = (TextView) findViewById(R.id.tv_manager);
        tabTexts[2] = (TextView) findViewById(R.id.tv_setting);
        tabLayouts[0] = (LinearLayout) findViewById(R.id.tab_lock);
        tabLayouts[1] = (LinearLayout) findViewById(R.id.tab_manager);
        tabLayouts[2] = (LinearLayout) findViewById(R.id.tab_setting);
        tabImages[0] = (ImageView) findViewById(R.id.img_tab_lock);
        tabImages[1] = (ImageView) findViewById(R.id.img_tab_manager);
        tabImages[2] = (ImageView) findViewById(R.id.img_tab_setting);
        // tab button click listener
        for (LinearLayout ll : tabLayouts) {
            ll.setOnClickListener(this);
        }

        // currentLock is set before bindService. That way onServiceConnected already has a MAC to
        // connect to, whenever the service comes up.
        currentLock = parseLockInfo(getIntent());
        if (!initBluetooth()) {
            Toast.makeText(context, getString(R.string.bluetooth_is_not_supported), Toast.LENGTH_SHORT).show();
        } else {
            fetchLockList();
            bleBound = bindService(new Intent(MainActivity.this, BleService.class), bleConnection, Context.BIND_AUTO_CREATE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 开锁、断开连接、连接中等状态的提示语
    private void setLockTip(String tip) {
        // Going by the "lock" tag reaches whichever LockFragment the fragment manager holds.
        // Nothing happens when none is added.
        LockFragment lockFragment = (LockFragment) getSupportFragmentManager().findFragmentByTag("lock");
        if (lockFragment != null) {
            lockFragment.setOpenLockText(tip);
        }
    }

    // LockFragment 蓝牙状态
    private void setBleStatus(String status) {
        LockFragment lockFragment = (LockFragment) getSupportFragmentManager().findFragmentByTag("lock");
        if (lockFragment != null) {
            lockFragment.setStatusText(status);
        }
    }

    /**
     * Keeps the level in lockPowerLevel, persists it under "last_lock_power" and shows it on the
     * lock tab if present.
     */
    private void setLockPower(int power) {
        lockPowerLevel = power;
        saveLockPower(power);
        LockFragment lockFragment = (LockFragment) getSupportFragmentManager().findFragmentByTag("lock");
        if (lockFragment != null) {
            lockFragment.setPower(power);
        }
    }

    /**
     * A null list leaves any earlier popup in place. Otherwise a new popup replaces the old one,
     * and its listener reads from the list passed here. Choosing a lock with a different id stops
     * any pending unlock watchdog, rebuilds the tabs and reconnects BLE.
     */
    private void setupLockPopup(Context context, final ArrayList<SimpleLockInfo> locks) {
        if (locks != null) {
            lockPopup = new LockListPopup(context, locks);
            // set listener
            lockPopup.setOnLockSelectListener(new LockListPopup.OnLockSelectListener() {
                @Override
                public void onLockSelect(AdapterView<?> parent, View view, int position, long id) {
                    lockPopup.dismiss();
                    // Locks are compared by id, not by object, so picking the lock already shown
                    // only dismisses the popup.
                    if (locks.get(position).getLock_id() != currentLock.getLock_id()) {
                        // 取消之前的开锁timer(中途选锁)
                        cancelUnlockTimer();
                        // 更新界面数据
                        currentLock = locks.get(position);
                        switchToLock(currentLock);
                        connectBle(currentLock.getMac()); // connect ble
                        // The display shows 100 until the lock reports its own level through
                        // onDual after an unlock.
                        setLockPower(100);
                    }
                }
            });
        }
    }

    /**
     * Disables the unlock button, sets the title and drops every tab fragment before showing the
     * lock tab again. The new fragments are then built with a LockInfoBinder for the new lock,
     * because the old ones keep the lock they were created with.
     */
    private void switchToLock(SimpleLockInfo lock) {
        // 禁用开锁
        setLockEnabled(false);
        setTitleText(lock.getName());

        // This has to come before selectTab(0). selectTab only creates a fragment when its field
        // is null, and removeFragments is what nulls those fields.
        removeFragments(); // 移除之前的fragment
        // 始终显示“锁”界面
        selectTab(0);
    }

    private void setLockEnabled(boolean enabled) {
        LockFragment lockFragment = (LockFragment) getSupportFragmentManager().findFragmentByTag("lock");
        if (lockFragment != null) {
            lockFragment.setOpenLockEnabled(enabled);
        }
    }

    /**
     * A master uid of 0 never counts, even when "user_id" is absent and also defaults to 0. For
     * example, master_id 0 and no stored user gives 0 == 0, but masterId != 0 is false, so the
     * result is false.
     */
    private boolean isCurrentUserManager() {
        int masterId = currentLock.getMaster().getUid();
        int userId = PreferenceUtil.getInt("user_id", 0);
        return masterId != 0 && masterId == userId;
    }

    // 移除所有fragment
    private void removeFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (managerFragment != null && managerFragment.isAdded()) {
            ft.remove(managerFragment);
            managerFragment = null;
        }
        if (settingFragment != null && settingFragment.isAdded()) {
            ft.remove(settingFragment);
            settingFragment = null;
        }
        ft.remove(lockFragment);

        lockFragment = null;
        currentFragment = null;
        // Allowing state loss lets this commit run from network callbacks even after the
        // activity's state was saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Missing extras give 0, null or false. A missing "master_id" therefore makes
     * isCurrentUserManager false. The region keys "Province", "City" and "Area" are capitalized
     * and must match the sender's keys exactly.
     */
    private SimpleLockInfo parseLockInfo(Intent in) {
        SimpleLockInfo lockInfo = new SimpleLockInfo();
        lockInfo.setLock_id(in.getIntExtra("lock_id", 0));
        lockInfo.setMac(in.getStringExtra("mac"));
        lockInfo.setName(in.getStringExtra("name"));
        lockInfo.setDescr(in.getStringExtra("descr"));
        lockInfo.setProvince(in.getStringExtra("Province"));
        lockInfo.setCity(in.getStringExtra("City"));
        lockInfo.setArea(in.getStringExtra("Area"));
        lockInfo.setIs_init(in.getBooleanExtra("is_init", false));
        lockInfo.setIs_bind(in.getBooleanExtra("is_bind", false));

        Master master = new Master();
        master.setName(in.getStringExtra("master_name"));
        master.setUid(in.getIntExtra("master_id", 0));
        master.setTel(in.getStringExtra("master_tel"));
        lockInfo.setMaster(master);
        return lockInfo;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The lock from the new intent replaces the current one, rebuilds the tabs and reconnects.
        // It is then appended to lockList, which addLockToList creates if no fetch has filled it.
        currentLock = parseLockInfo(intent);
        switchToLock(currentLock);
        connectBle(currentLock.getMac());
        addLockToList(currentLock);
    }

    private void setTitleText(String text) {
        // A null or empty name shows the unknown-device string instead.
        text = TextUtils.isEmpty(text) ? getString(R.string.common_unknown_device) : text;
        titleView.setText(text);
    }

    private void addLockToList(SimpleLockInfo lock) {
        if (lockList == null) {
            lockList = new ArrayList<>();
        }
        lockList.add(lock);
    }

    /**
     * On 200 with a non-empty list, this builds the popup and reconciles currentLock with the
     * server's copy. On 204 it leaves for the add-lock screen. Network failures and other codes
     * change nothing.
     */
    private void fetchLockList() {
        LockApi.getInstance().getLockList(0, 1_000, new ApiCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

            }

            @Override
            public void onResponse(int code, String msg, String respBody) {
                if (code == 200) {
                    lockList = JsonParser.parseLockList(respBody);
                    // An empty or unparseable list is only logged. lockPopup then stays null, so a
                    // later title tap finds no popup.
                    if (lockList != null && lockList.size() != 0) {
                        setupLockPopup(context, lockList); // 设置下拉列表
                        selectCurrentLock();
                    } else {
                        LogUtil.error("mLockInfos is null");
                    }
                } else if (code == 204) {
                    goToAddLock();
                }
            }
        });
    }

    /**
     * Expects lockList to be non-null, and its fallback reads element 0. If an entry with the same
     * id differs from currentLock, the server's copy is adopted and the tabs are rebuilt. For
     * example, a current id of 7 against ids 3 and 7 keeps lock 7, while ids 3 and 5 switch to
     * lock 3 and connect to it.
     */
    private void selectCurrentLock() {
        boolean isEmpty = true;
        for (SimpleLockInfo info : lockList) {
            if (currentLock.getLock_id() == info.getLock_id()) {
                isEmpty = false;
                if (!currentLock.equals(info)) {
                    currentLock = info; // switch to new lock info
                    switchToLock(currentLock);
                }
                break;
            }
        }
        if (isEmpty) { // 当前锁不在列表中
            currentLock = lockList.get(0);
            switchToLock(currentLock);
            connectBle(currentLock.getMac());
        }
    }

    /**
     * Runs after action 5 from the lock fragment. It takes the first lock from the server,
     * rebuilds the tabs for it, connects, builds the popup and saves it as the last lock.
     */
    private void loadFirstLock() {
        LockApi.getInstance().getLockList(0, 1_000, new ApiCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

            }

            @Override
            public void onResponse(int code, String msg, String respBody) {
                if (code == 200) {
                    lockList = JsonParser.parseLockList(respBody);
                    if (lockList != null) {
                        currentLock = lockList.get(0);
                        switchToLock(currentLock);
                        connectBle(currentLock.getMac());
                        setupLockPopup(context, lockList);
                        PreferenceUtil.saveLastLock(currentLock);
                    }
                } else if (code == 204) {
                    goToAddLock();
                }
            }
        });
    }

    /**
     * Works like fetchLockList but also stops the lock fragment's refresh indicator, whether or
     * not the request succeeds.
     */
    private void refreshLockList() {
        LockApi.getInstance().getLockList(0, 1_000, new ApiCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                hideLoading();
            }

            @Override
            public void onResponse(int code, String msg, String respBody) {
                hideLoading();
                if (code == 200) {
                    lockList = JsonParser.parseLockList(respBody);
                    if (lockList != null) {
                        selectCurrentLock();
                    }
                    // When the parse returned null, setupLockPopup leaves the existing popup
                    // unchanged.
                    setupLockPopup(context, lockList);
                } else if (code == 204) {
                    goToAddLock();
                }
            }
        });
    }

    /**
     * The empty SimpleLockInfo is saved as the last lock before this activity finishes, so no
     * earlier lock stays stored as the last one.
     */
    private void goToAddLock() {
        startActivity(new Intent(context, AddLockActivity.class));
        PreferenceUtil.saveLastLock(new SimpleLockInfo());
        finish(); // finish MainActivity
    }

    private void hideLoading() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("lock");
        if (fragment != null) {
            ((LockFragment) fragment).stopRefreshing();
        }
    }

    /**
     * Keeps the toolbar title and right icon and sends both to onClick. A title tap opens the lock
     * list, and the right icon opens logs or more settings depending on currentTab.
     */
    @Override
    public void initToolbarViews(Toolbar toolbar, TextView tvTitle, TextView rightView, ImageView imgRight, View viewSpace) {
        super.initToolbarViews(toolbar, tvTitle, rightView, imgRight, viewSpace);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            toolbar.findViewById(R.id.view_space).setVisibility(View.VISIBLE);
        }
        titleView = tvTitle;
        titleView.setOnClickListener(this);
        rightImage = imgRight;
        rightImage.setOnClickListener(this);
    }

    /**
     * Cancelling the timer drops a pending 20-second disconnect task. Unbinding only happens when
     * bindService succeeded in initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelUnlockTimer();
        unregisterBroadcastReceivers();
        if (bleBound) {
            unbindService(bleConnection);
        }
        AppActivityManager.getInstance().popActivity(this);
    }

    private void unregisterBroadcastReceivers() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(lockInfoReceiver);
    }

    private void showDefaultTab() {
        selectTab(0);
    }

    /**
     * switch fragment by tab
     */
    public void selectTab(int index) {
        // Hides the shown fragment, then creates the fragment for the index if needed and adds it
        // once under its tag. It shows that fragment, records the tab and updates the header and
        // tab bar. All of this goes into one transaction.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The hide is skipped when currentFragment is null or already hidden. This covers the
        // first call and the calls right after removeFragments.
        if (currentFragment != null && !currentFragment.isHidden()) {
            ft.hide(currentFragment);
        }
        switch (index) {
            case 0: // 锁
                if (lockFragment == null) {
                    // The binder wraps currentLock as it is now, so a later change of lock needs
                    // switchToLock to drop and rebuild this fragment.
                    lockFragment = LockFragment.newInstance(new LockInfoBinder(currentLock));
                }
                if (!lockFragment.isAdded()) {
                    ft.add(R.id.pager_fragment, lockFragment, "lock");
                }
                currentFragment = lockFragment;
                ft.show(lockFragment);
                break;

            case 1: // 管理
                if (managerFragment == null) {
                    managerFragment = ManagerFragment.newInstance(new LockInfoBinder(currentLock));
                }
                if (!managerFragment.isAdded()) {
                    ft.add(R.id.pager_fragment, managerFragment, "manager");
                }
                currentFragment = managerFragment;
                ft.show(managerFragment);
                break;

            case 2: // 设置
                if (settingFragment == null) {
                    settingFragment = SettingFragment.newInstance(new LockInfoBinder(currentLock));
                }
                if (!settingFragment.isAdded()) {
                    ft.add(R.id.pager_fragment, settingFragment, "setting");
                }
                currentFragment = settingFragment;
                ft.show(settingFragment);
                break;
        }
        currentTab = index;
        updateTabState(index);
        // Allows state loss as removeFragments does: switchToLock runs from network callbacks.
        ft.commitAllowingStateLoss();
    }

    // 点击标题、点击tab、点击右侧图标
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_lock: // switch to LockFragment
                selectTab(0);
                break;

            case R.id.tab_manager: // switch to ManagerFragment
                selectTab(1);
                break;

            case R.id.tab_setting: // switch to SettingFragment
                selectTab(2);
                break;

            case R.id.tv_title: // 点击标题切换锁列表
                LogUtil.error("tvTitle onClick");
                // Title taps are ignored while an unlock, time sync or init is running, so the
                // selected lock can't change mid-operation.
                if (lockState == BLE_UNLOCKING || lockState == BLE_SYNC_TIME || lockState == BLE_INIT) {
                    return;
                }
                if (lockPopup == null) {
                    LogUtil.error("myLockPop is null");
                    // A popup is missing here when the list fetch failed, came back empty or has
                    // not returned yet. Rebuilding from lockList covers lists filled later, such
                    // as by addLockToList.
                    setupLockPopup(context, lockList); // 若没有则重新生成popup window
                }
                // 锁列表尚未加载时无法生成popup window
                if (lockPopup == null) {
                    break;
                }
                if (!lockPopup.isShowing()) {
                    lockPopup.show(toolbarView);
                } else {
                    lockPopup.dismiss();
                }
                break;

            case R.id.img_right: // 日志、更多设置
                // On tab 0 the icon opens the open logs for this lock and passes whether the user
                // is its master. On tab 2 it opens more settings. Tab 1 hides the icon, so nothing
                // is handled for it.
                if (currentTab == 0) {
                    Intent in = new Intent(context, LockOpenLogsActivity.class);
                    in.putExtra("lockId", currentLock.getLock_id());
                    in.putExtra("isManager", isCurrentUserManager());
                    startActivity(in);
                } else if (currentTab == 2) {
                    startActivity(new Intent(context, MoreSettingActivity.class));
                }
                break;
        }
    }

    /**
     * The header part sets the title, its arrow and the right icon for the tab. The loop below
     * recolors all three tab buttons.
     */
    private void updateTabState(int index) {
        // 头部标题、图片的状态
        switch (index) {
            case 0: // 锁
                String lockName = currentLock.getName();
                // An empty name falls back to "FA_" plus the lock id in uppercase hex. For
                // example, id 255 gives "FA_FF".
                String name = TextUtils.isEmpty(lockName) ? "FA_" + String.format("%X", currentLock.getLock_id()) : lockName;
                setTitleText(name);
                titleView.setClickable(true); // 点击标题切换锁
                Drawable pullDownArrow = getResources().getDrawable(R.drawable.pull_down_triangle);
                // setCompoundDrawables draws a drawable only with the bounds given. Without
                // setBounds the arrow would not appear.
                pullDownArrow.setBounds(0, 0, pullDownArrow.getMinimumWidth(), pullDownArrow.getMinimumHeight());
                titleView.setCompoundDrawables(null, null, pullDownArrow, null); // 向下箭头
                rightImage.setVisibility(View.VISIBLE); // 显示开锁日志
                rightImage.setImageResource(R.drawable.lock_log);
                break;

            case 1: // 管理
                titleView.setText(getString(R.string.main_manager));
                titleView.setClickable(false);
                titleView.setCompoundDrawables(null, null, null, null); // 去掉箭头
                // INVISIBLE keeps the icon's space in the toolbar, unlike GONE, so the title does
                // not shift between tabs.
                rightImage.setVisibility(View.INVISIBLE); // 不显示开锁日志
                break;

            case 2: // 设置
                titleView.setText(getString(R.string.main_setting));
                titleView.setClickable(false);
                titleView.setCompoundDrawables(null, null, null, null); // 去掉箭头
                rightImage.setVisibility(View.VISIBLE);
                rightImage.setImageResource(R.drawable.more_setting);
                break;
        }

        // 底部图标和字体颜色的状态
        for (int i = 0; i < tabTexts.length; i++) {
            // The selected tab gets blue text and its column-0 icon, and the others get normal
            // text and column-1 icons. The background color is the same in both branches.
            if (index == i) {
                tabTexts[i].setTextColor(getResources().getColor(R.color.text_color_blue));
                tabImages[i].setImageResource(tabIcons[i][0]);
                tabLayouts[i].setBackgroundColor(getResources().getColor(R.color.tab_color));
            } else {
                tabTexts[i].setTextColor(getResources().getColor(R.color.text_color_tab_normal));
                tabImages[i].setImageResource(tabIcons[i][1]);
                tabLayouts[i].setBackgroundColor(getResources().getColor(R.color.tab_color));
            }
        }
    }

    @Override
    public void onLockAction(int action) {
        // The action codes come from LockFragment. Code 6 fetches init data for the current lock's
        // MAC and then sends the init command.
        switch (action) {
            case 1: // 开锁
                openLock();
                break;

            case 2: // 添加智能锁
                // With no known locks the add-lock screen opens. Otherwise the help screen opens.
                if (lockList == null || lockList.size() <= 0) {
                    startActivity(new Intent(context, AddLockActivity.class));
                } else {
                    startActivity(new Intent(context, HelpActivity.class));
                }
                break;

            case 6:
                fetchInitData();
                break;

            case 4: // 刷新界面
                refreshLockList();
                break;

            case 5:
                selectTab(0); // 跳转到“锁”界面
                // The lock tab is shown first, then the server's first lock replaces currentLock
                // when the list arrives.
                loadFirstLock();
                break;
        }
    }

    /**
     * Fetches init keys by MAC and passes them to sendInitCommand. Every failure path leaves
     * BLE_INIT_FAILED.
     */
    private void fetchInitData() {
        // Looks up init keys by the current MAC. On success it stores the key sequence in the
        // shared seq field and sends private key, active key, seq and lock id as decimal strings.
        // The MAC used is the one the server returned in InitLockInfo.
        LockApi.getInstance().initLock(currentLock.getMac(), new ApiCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                lockState = BLE_INIT_FAILED;
                LogUtil.error("获取初始化数据失败，网络问题。");
                e.printStackTrace();
            }

            @Override
            public void onResponse(int code, String msg, String respBody) {
                if (code == 200) {
                    InitLockInfo initLockInfo = JsonParser.parseInitLockInfo(respBody);
                    if (initLockInfo != null) {
                        int privateKey = initLockInfo.getPrivate_key();
                        int activeKey = initLockInfo.getActive_key();
                        seq = initLockInfo.getKey_seq();
                        String info = "mac:" + currentLock.getMac()
                                + "\nlockId:" + currentLock.getLock_id();
                        // The toast shows which MAC and lock id the init is being sent for.
                        ToastUtils.show(context, info);
                        try {
                            sendInitCommand(privateKey + "", activeKey + "", seq + "", currentLock.getLock_id() + "", initLockInfo.getMac());
                        } catch (Exception e) {
                            lockState = BLE_INIT_FAILED;
                            e.printStackTrace();
                        }
                    } else {
                        lockState = BLE_INIT_FAILED;
                        LogUtil.error("解析initLockInfo json失败！");
                    }
                } else {
                    lockState = BLE_INIT_FAILED;
                    LogUtil.info("获取初始化数据失败。");
                }
            }
        });
    }

    // *********************************************开锁******************************************//
    private void openLock() {
        // Runs the first step of unlocking. It disables the button, asks the server for a key for
        // the current lock with the current time in seconds and 300 (5 * 60), then sends the key
        // over BLE. Every failure here re-enables the button and shows the open-failed text.
        if (!isBluetoothEnabled()) {
            Toast.makeText(context, "蓝牙不可用！", Toast.LENGTH_LONG).show();
        } else {
            setLockTip(getString(R.string.lock_click_opening)); // 正在开锁
            setLockEnabled(false); // 禁止再次触发开锁
            // 步骤1-1：获取锁的密钥
            LockApi.getInstance().getSecretKey(currentLock.getLock_id(), DateUtil.currentTimeSeconds(), 5 * 60, new ApiCallback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    setLockTip(getString(R.string.lock_open_failed));
                    setLockEnabled(true);
                }

                @Override
                public void onResponse(int code, String msg, String respBody) {
                    if (code == 200) {
                        SecretKey secretKey = JsonParser.parseSecretKey(respBody);
                        if (secretKey != null) {
                            // 设置成员变量的值
                            password = secretKey.getPassword();
                            // seq stays in the field so the later reportOpenResult and
                            // reportTimeSyncResult calls carry the sequence of this attempt.
                            seq = secretKey.getSeq();
                            LogUtil.info("mSeq:" + seq);
                            // 步骤3：向硬件发送密钥
                            sendUnlockCommand(password, currentLock.getLock_id() + "", currentLock.getMac());
                        } else {
                            setLockTip(getString(R.string.lock_open_failed));
                            setLockEnabled(true);
                        }
                    } else {
                        LogUtil.info("获取密钥失败" + ErrorMessages.getMessage(code));
                        setLockTip(getString(R.string.lock_open_failed));
                        setLockEnabled(true);
                    }
                }
            });

        }
    }

    private void reportTimeSyncResult(int status) {
        // The server's answer is ignored either way. The caller passes 1 after a successful time
        // sync and 2 after a failed one.
        LockApi.getInstance().reportTimeSyncResult(currentLock.getLock_id(), seq, status, new ApiCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(int code, String msg, String respBody) {
            }
        });
    }

    // GATT状态变化：断开连接、连接中、连接建立、服务被发现
    private void onBleStateChanged(int newState) {
        // Every BLE callback passes its onValue here, so this is the only place connection states
        // change the UI. On a disconnect, any operation still running and not yet successful is
        // marked failed. After the disconnect the state always returns to IDLE.
        switch (newState) {
            case 0: // GATT断开
                LogUtil.info("STATE_GATT_DISCONNECTED");
                setBleStatus("GATT已断开");
                cancelUnlockTimer(); // 取消开锁计时
                if (lockState != BLE_UNLOCK_SUCCESS && lockState != BLE_IDLE) { // 若有进行中的操作且未开锁成功,则提示开锁失败
                    setLockEnabled(true);
                    setLockTip(getString(R.string.lock_open_failed));
                }
                lockState = BLE_IDLE;
                break;

            case 1: // GATT连接中
                LogUtil.info("STATE_GATT_CONNECTING");
                setBleStatus("正在连接...");
                setLockTip(getString(R.string.lock_click_connecting));
                setLockEnabled(false);
                break;

            case 2: // GATT连接建立
                LogUtil.info("STATE_GATT_CONNECTED");
                setBleStatus("GATT已建立");
                setLockEnabled(false);
                break;

            case 3: // 服务被发现
                LogUtil.info("STATE_SERVICE_DISCOVERED");
                setBleStatus("服务被发现");
                // Busy states keep the button disabled, and IDLE enables it with the tap-to-open
                // text. Success, failure and init-result states leave the button and text as they
                // are.
                if (lockState == BLE_UNLOCKING || lockState == BLE_SYNC_TIME || lockState == BLE_INIT) {
                    setLockEnabled(false);
                } else if (lockState == BLE_IDLE) {
                    setLockEnabled(true);
                    setLockTip(getString(R.string.lock_click_open));
                }
                break;
        }
    }

    private void connectBle(String mac) {
        try {
            // The MAC is upper-cased before connecting. A null MAC or a service not yet bound
            // throws inside the try and is only printed.
            bleService.connect(mac.toUpperCase(), new ValueCallback() {
                @Override
                public void onValue(int value) {
                    // value，即stateCode
                    onBleStateChanged(value);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendInitCommand(String pKey, String aKey, String seq, String lockId, String mac) {
        try {
            // BLE_INIT is set before the command goes out, so title taps and service-discovered
            // handling treat the lock as busy until onStatus arrives.
            lockState = BLE_INIT;
            bleService.initLock(pKey, aKey, seq, lockId, mac.toUpperCase(), new StatusCallback() {
                @Override
                public void onValue(int value) {
                    onBleStateChanged(value);
                }

                @Override
                public void onStatus(int status) {
                    // Status 0 means init succeeded and unlocking is enabled. Any other status
                    // leaves the button disabled and shows the init-failed text.
                    if (status == 0) {
                        lockState = BLE_INIT_SUCCESS;
                        setLockTip(getString(R.string.lock_click_open));
                        setLockEnabled(true);
                        ToastUtils.show(context, R.string.lock_init_success);
                    } else {
                        lockState = BLE_INIT_FAILED;
                        setLockTip(getString(R.string.lock_init_failed));
                        setLockEnabled(false);
                        ToastUtils.show(context, R.string.lock_init_failed);
                    }
                }
            });
        } catch (Exception e) {
            lockState = BLE_INIT_FAILED;
            e.printStackTrace();
        }
    }

    /**
     * Sends key1, key2 and seq to set the lock's clock. On status 0 it reports 1, waits 100 ms and
     * sends the stored password again as the unlock key. Any other status reports 2 and ends the
     * attempt as failed.
     */
    private void syncLockTimeAndUnlock(String key1, String key2, String seq, final String lockId, final String mac) {
        try {
            bleService.syncTime(key1, key2, seq, lockId, mac, new ErrorCallback() {
                @Override
                public void onError(int status) {
                    // SYNC_TIME lasts only while this result is handled. sendUnlockCommand then
                    // sets UNLOCKING, or the failure branch sets UNLOCK_FAILED.
                    lockState = BLE_SYNC_TIME;
                    // 将时间校正结果告诉服务器
                    reportTimeSyncResult(status == 0 ? 1 : 2);
                    if (status == 0) {
                        // 第6步：发送开锁命令
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendUnlockCommand(password, lockId, mac);
                    } else {
                        lockState = BLE_UNLOCK_FAILED;
                        setLockEnabled(true);
                        setLockTip(getString(R.string.lock_open_failed));
                    }
                }

                @Override
                public void onValue(int value) {
                    onBleStateChanged(value);
                }
            });
        } catch (Exception e) {
            // Only an exception thrown while issuing the sync ends up here. The button is not
            // re-enabled on this path.
            lockState = BLE_FETCH_SEQ_FAILED;
            LogUtil.error("时间同步失败！");
            e.printStackTrace();
        }
    }

    /**
     * A null timer means no unlock watchdog is pending. startUnlockTimer creates the timer and
     * cancelUnlockTimer discards it.
     */
    private Timer timer;

    /**
     * Schedules a one-shot disconnect 20 000 ms after the unlock command is sent. Each call adds a
     * task to the same Timer, so two calls without a cancel leave two pending tasks.
     */
    private void startUnlockTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own background thread, not on the main thread.
                bleService.disconnect();
                LogUtil.warn("开锁异常，手动断开蓝牙连接！");
            }
        };
        // 开锁开始后20秒内未取消计时，则断开蓝牙
        timer.schedule(task, 20_000);
        LogUtil.debug("开锁计时开始..." + "time:" + System.currentTimeMillis() / 1000);
    }

    /**
     * Timer.cancel drops every scheduled task, and a cancelled Timer can't schedule again. Nulling
     * the field makes startUnlockTimer create a new one next time.
     */
    private void cancelUnlockTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            LogUtil.debug("开锁计时结束 time:" + System.currentTimeMillis() / 1000);
        }
    }

    /**
     * Sends the unlock key. Initializing the lock goes through sendInitCommand instead.
     */
    private void sendUnlockCommand(String key, String lockId, String mac) {
        // Sets UNLOCKING and starts the 20-second watchdog before sending the key, so a lock that
        // never answers is disconnected. onDual delivers the result code and battery level, and
        // the watchdog is cancelled before the result is handled.
        try {
            lockState = BLE_UNLOCKING;
            startUnlockTimer();
            // 构造蓝牙命令，发送密钥，收到开锁结果后，上传给服务器
            bleService.unlock(key, lockId, mac, new DualCallback() {
                @Override
                public void onDual(int result, int power) {
                    setLockPower(power);
                    cancelUnlockTimer();
                    handleUnlockResult(result);
                }

                @Override
                public void onValue(int value) {
                    onBleStateChanged(value);
                }
            });
        } catch (Exception e) {
            // If sending throws, the attempt ends at once: the watchdog is cancelled, the failure
            // is shown and the button is enabled again.
            lockState = BLE_UNLOCK_FAILED;
            cancelUnlockTimer();
            LogUtil.error("开锁异常！");
            Toast.makeText(context, getString(R.string.lock_open_failed), Toast.LENGTH_SHORT).show();
            setLockTip(getString(R.string.lock_open_failed));
            setLockEnabled(true);
            e.printStackTrace();
        }
    }

    private void fetchUnlockSeq() {
        // Runs when the lock answers an unlock with result 1. It fetches a new sequence with key1
        // and key2 from the server, then starts the time sync, which retries the unlock.
        LockApi.getInstance().getSeq(currentLock.getLock_id(), new ApiCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                lockState = BLE_FETCH_SEQ_FAILED;
                setLockEnabled(true);
                setLockTip(getString(R.string.lock_open_failed));
                LogUtil.error("获取时间同步数据失败网络异常" + e.toString());
            }

            @Override
            public void onResponse(int code, String msg, String respBody) {
                // 获取到第5步开锁所需要的所有数据
                if (code == 200) {
                    Seq seqEntity = JsonParser.parseSeq(respBody);
                    if (seqEntity != null) {
                        try {
                            // The new sequence replaces the one from getSecretKey, so the
                            // time-sync report and the final open report both use it.
                            seq = seqEntity.getSeq();
                            // 第4步：时间同步
                            syncLockTimeAndUnlock(seqEntity.getKey1() + "", seqEntity.getKey2() + "",
                                    seq + "", currentLock.getLock_id() + "", currentLock.getMac());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        lockState = BLE_FETCH_SEQ_FAILED;
                        setLockEnabled(true);
                        setLockTip(getString(R.string.lock_open_failed));
                    }
                } else {
                    LogUtil.error("获取时间同步数据失败 code:" + code);
                    lockState = BLE_FETCH_SEQ_FAILED;
                    setLockEnabled(true);
                    setLockTip(getString(R.string.lock_open_failed));
                }
            }
        });
    }

    private void handleUnlockResult(int result) {
        // This single callback ignores the server's answer to both open reports.
        final ApiCallback callback = new ApiCallback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

            }

            @Override
            public void onResponse(int code, String msg, String respBody) {

            }
        };
        // Result 0 shows the lock as opened and reports 1, then disconnects after 500 ms and
        // re-enables the button after 5 500 ms. Result 1 starts a new time sync. Result 2
        // disconnects at once, reports 2 and shows failure after 200 ms. Any other value changes
        // nothing beyond the cancelled watchdog.
        switch (result) {
            case 0: // 开锁成功
                // 延迟0.5秒主动断开蓝牙
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bleService.disconnect();
                    }
                }, 500);
                // 将开锁结果传递给服务器
                LockApi.getInstance().reportOpenResult(currentLock.getLock_id(), seq, 1, callback);
                setLockTip(getString(R.string.lock_opened));
                // lockState becomes UNLOCK_SUCCESS long before the 500 ms disconnect. If that
                // disconnect reaches onBleStateChanged, it shows no failure and only returns the
                // state to IDLE.
                lockState = BLE_UNLOCK_SUCCESS;
                // 5.5秒后重置界面
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLockEnabled(true);
                        setLockTip(getString(R.string.lock_click_open));
                    }
                }, 5_500);
                break;

            case 1: // 重新获取时间同步数据
                fetchUnlockSeq();
                break;

            case 2: // 开锁失败
                bleService.disconnect();
                lockState = BLE_UNLOCK_FAILED;
                // 回传开锁状态至服务器
                LockApi.getInstance().reportOpenResult(currentLock.getLock_id(), seq, 2, callback);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLockTip(getString(R.string.lock_open_failed));
                        setLockEnabled(true);
                    }
                }, 200);
                break;
        }
    }

    /**
     * The key "last_lock_power" is written on every power update, including the placeholder 100
     * set on a lock switch.
     */
    private void saveLockPower(int power) { // 保存电池电量到本地
        PreferenceUtil.putInt("last_lock_power", power);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. An open lock popup is dismissed first, and otherwise the
        // double-press exit check runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lockPopup != null && lockPopup.isShowing()) {
                lockPopup.dismiss();
            } else {
                exitOnDoubleBack();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exitOnDoubleBack() {
        // Two presses less than 2000 ms apart save the current lock, finish all activities and end
        // the process. For example, a press at 0 ms shows the prompt and a press at 1 500 ms
        // exits. A press at 2 500 ms would only show the prompt again and restart the window.
        if (System.currentTimeMillis() - lastBackTime < 2000) {
            PreferenceUtil.saveLastLock(currentLock); // when exit app, save current lock info to preference
            AppActivityManager.getInstance().finishAllActivities();
            System.exit(0);
        } else {
            Toast.makeText(this, getString(R.string.common_exit_prompt), Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1 with RESULT_OK, this repeats the initialize-and-connect steps of
        // onServiceConnected after a 500 ms delay.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!bleService.initialize()) {
                            LogUtil.error("蓝牙初始化失败！");
                        } else {
                            try {
                                // 若有锁则自动连接
                                if (currentLock != null) {
                                    String macAddress = currentLock.getMac();
                                    // A missing MAC becomes "" so connectBle gets a non-null
                                    // string.
                                    macAddress = TextUtils.isEmpty(macAddress) ? "" : macAddress.toUpperCase();
                                    connectBle(macAddress);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 500);
            } else {
                LogUtil.error("蓝牙未开启！");
            }
        }
    }

    /**
     * A user-name change updates the lock's master name only when the current user is its master.
     * It then updates the setting and manager fragments if added. Member-info and mobile changes
     * both reload the member list.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.velderen.ACTION_MODIFY_USER_NAME".equals(action)) {
                String userName = intent.getStringExtra("userName");
                if (isCurrentUserManager()) {
                    currentLock.getMaster().setName(userName);
                }
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("setting");
                if (fragment != null) {
                    ((SettingFragment) fragment).setUserName(userName);
                }
                fragment = getSupportFragmentManager().findFragmentByTag("manager");
                if (fragment != null) {
                    ((ManagerFragment) fragment).setManagerName(userName);
                }
            } else if ("com.velderen.ACTION_MODIFY_MEMBER_INFO".equals(action)) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("manager");
                if (fragment != null) {
                    ((ManagerFragment) fragment).loadMembers();
                }
            } else if ("com.velderen.ACTION_MODIFY_MOBILE".equals(action)) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("manager");
                if (fragment != null) {
                    ((ManagerFragment) fragment).loadMembers();
                }
            }
        }
    };

    /**
     * A lock-name change updates currentLock, its list entry, the popup and the manager and
     * setting fragments. An address change updates only currentLock and its list entry.
     */
    private BroadcastReceiver lockInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.velderen.ACTION_MODIFY_LOCK_NAME".equals(action)) {
                String lockName = intent.getStringExtra("lockName");
                currentLock.setName(lockName);
                // The break right after modifying the list keeps the for-each from throwing
                // ConcurrentModificationException. The replaced entry moves to the end of the
                // list. The list is null when its fetch failed.
                for (SimpleLockInfo lockInfo : lockList != null ? lockList : new ArrayList<SimpleLockInfo>()) {
                    if (lockInfo.getLock_id() == currentLock.getLock_id()) {
                        lockList.remove(lockInfo);
                        lockList.add(currentLock);
                        break;
                    }
                }
                setupLockPopup(MainActivity.this.context, lockList);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("manager");
                if (fragment != null) {
                    ((ManagerFragment) fragment).setLockName(lockName);
                }
                fragment = getSupportFragmentManager().findFragmentByTag("setting");
                if (fragment != null) {
                    ((SettingFragment) fragment).setLockName(lockName);
                }
            } else if ("com.velderen.ACTION_MODIFY_LOCK_ADDR".equals(action)) {
                String lockAddr = intent.getStringExtra("lockAddr");
                currentLock.setDescr(lockAddr);
                // The same replace-and-break pattern as for the name applies. The popup is not
                // rebuilt for an address change.
                for (SimpleLockInfo lockInfo : lockList != null ? lockList : new ArrayList<SimpleLockInfo>()) {
                    if (lockInfo.getLock_id() == currentLock.getLock_id()) {
                        lockList.remove(lockInfo);
                        lockList.add(currentLock);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Wraps the lock handed to each tab fragment. As an inner class it can also reach the
     * activity, so checkManager answers from the activity's currentLock and stored user id, not
     * from the wrapped lockInfo.
     */
    public class LockInfoBinder extends Binder {

        private SimpleLockInfo lockInfo;

        public LockInfoBinder(SimpleLockInfo lockInfo) {
            this.lockInfo = lockInfo;
        }

        public SimpleLockInfo getLockInfo() {
            return lockInfo;
        }

        public boolean checkManager() {
            return isCurrentUserManager();
        }
    }

    /**
     * Code to manage Service lifecycle
     */
    private ServiceConnection bleConnection = new ServiceConnection() {
        // Called when the service's process goes away. onServiceConnected sets the reference again
        // if the binding reconnects.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to BleService.BleBinder only works because the service runs in this process
            // and returns that binder type.
            bleService = ((BleService.BleBinder) service).getService();
            // When Bluetooth is off or initialize fails, no connection is tried here.
            // onActivityResult retries the same steps for request code 1.
            if (!isBluetoothEnabled()) {
                LogUtil.error("蓝牙不可用！");
                return;
            }
            if (!bleService.initialize()) {
                LogUtil.error("蓝牙初始化失败！");
                return;
            }
            try {
                // 若有锁则自动连接
                if (currentLock != null) {
                    String macAddress = currentLock.getMac();
                    macAddress = TextUtils.isEmpty(macAddress) ? "" : macAddress.toUpperCase();
                    connectBle(macAddress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
