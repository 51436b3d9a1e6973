/*
 * Tests the main screen's three tabs, held as fragments tagged "lock", "manager" and "setting",
 * and the popup lock list opened by tapping the title. Most tests start from openTwoLocks, which
 * binds 4097 without a name and 4098 named, and the main screen then opens on 4098. Tab text is
 * read through each fragment's view by tag, and pulls are simulated with raw touch events. Lock
 * renames arrive either from the server on a refresh or from a local broadcast carrying the new
 * name.
 */
package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTest {

    /**
     * The signed-in user's phone, also expected as the manager shown on the manager tab and the
     * name on the setting tab.
     */
    private static final String TEL = "13800000001";

    @Test
    public void opensOnLockTabTitledWithLockName() throws Exception {
        // The battery level comes from this preference, so 57 stored before opening appears as
        // "57%" on the lock tab.
        PreferenceUtil.putInt("last_lock_power", 57);
        MainActivity main = openTwoLocks();
        assertEquals("后门", text(main, R.id.tv_title));
        assertEquals(main.getString(R.string.lock_lock_id, "4098"), tab(main, "lock", R.id.tv_lock_id));
        assertEquals(main.getString(R.string.lock_power, "57%"), tab(main, "lock", R.id.tv_power));
        // The member count arrives later from the server; it is 1 because openTwoLocks adds a
        // single member to 4098.
        AppHost.waitUntil(() -> main.getString(R.string.lock_member, "1").equals(tab(main, "lock", R.id.tv_menber)));
    }

    @Test
    public void pickingOtherLockRetitlesAndRebuildsTabs() throws Exception {
        MainActivity main = openTwoLocks();
        Fragment before = main.getSupportFragmentManager().findFragmentByTag("lock");
        // The unnamed lock 4097 is listed as FA_1001 in place of its empty name. lockRows leaves
        // the popup open, so the click that follows selects that first row.
        assertEquals(Arrays.asList("FA_1001", "后门"), lockRows(main));
        ((ListView) popup().getContentView()).performItemClick(null, 0, 0);
        AppHost.settle();
        assertFalse(popup().isShowing());
        assertEquals("FA_1001", text(main, R.id.tv_title));
        // A new lock fragment instance shows the tabs were rebuilt for 4097 rather than updated in
        // place.
        assertNotSame(before, main.getSupportFragmentManager().findFragmentByTag("lock"));
        assertEquals(main.getString(R.string.lock_lock_id, "4097"), tab(main, "lock", R.id.tv_lock_id));
    }

    @Test
    public void managerAndSettingTabsShowTheirDataAndRightIcon() throws Exception {
        MainActivity main = openTwoLocks();
        click(main, R.id.tab_manager);
        assertEquals(main.getString(R.string.main_manager), text(main, R.id.tv_title));
        // On the manager tab the right icon is hidden; on the setting tab it shows the
        // more-settings drawable.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.img_right).getVisibility());
        assertEquals(main.getString(R.string.manager_manager, TEL), tab(main, "manager", R.id.tv_manager));
        assertEquals("后门", tab(main, "manager", R.id.tv_lock_name));
        assertEquals(1, members(main).getCount());

        click(main, R.id.tab_setting);
        assertEquals(main.getString(R.string.main_setting), text(main, R.id.tv_title));
        ImageView right = (ImageView) main.findViewById(R.id.img_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(R.drawable.more_setting, shadowOf(right.getDrawable()).getCreatedFromResId());
        assertEquals(TEL, tab(main, "setting", R.id.tv_name));
        assertEquals("4098", tab(main, "setting", R.id.tv_lock_id));
    }

    @Test
    public void pullOnLockTabReloadsListAndEndsRefresh() throws Exception {
        MainActivity main = openTwoLocks();
        // The rename is made only on the server after the screen has opened, so the title can
        // change only through the reload the pull starts.
        server.locks.get(4098).name = "正门";
        PullToRefreshScrollView pull = pull(main);
        assertTrue(pull.isRefreshing());
        AppHost.waitUntil(() -> "正门".equals(text(main, R.id.tv_title)));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void renamedLockInReplyAfterLeavingAppIsShown() throws Exception {
        signIn(TEL, "secret");
        bindLock(4098, "后门");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("lock_id", 4098)).setup();
        MainActivity main = app.get();
        AppHost.waitUntil(() -> "后门".equals(text(main, R.id.tv_title)));
        server.locks.get(4098).name = "正门";
        // Pausing, saving state and stopping put the activity in the background before the pull.
        // The reply must still update the title after state has been saved.
        app.pause().saveInstanceState(new Bundle()).stop();
        pull(main); // its reply comes in with the app in the background
        AppHost.waitUntil(() -> "正门".equals(text(main, R.id.tv_title)));
    }

    @Test
    public void lockRenamedAfterListFailedToLoad() throws Exception {
        // With the server stopped, the lock list never loads; the broadcast rename must still
        // reach the setting tab.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("lock_id", 4098)).setup().get();
        AppHost.settle();
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("com.velderen.ACTION_MODIFY_LOCK_NAME").putExtra("lockName", "正门"));
        // Idling the main looper delivers the local broadcast before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.tab_setting);
        assertEquals("正门", tab(main, "setting", R.id.tv_lock_name));
    }

    @Test
    public void lockNameBroadcastRenamesLockInListAndTabs() throws Exception {
        MainActivity main = openTwoLocks();
        // Visiting the manager and setting tabs first makes both fragments exist when the
        // broadcast arrives, so both must pick up the new name.
        click(main, R.id.tab_manager);
        click(main, R.id.tab_setting);
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("com.velderen.ACTION_MODIFY_LOCK_NAME").putExtra("lockName", "正门"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正门", tab(main, "manager", R.id.tv_lock_name));
        assertEquals("正门", tab(main, "setting", R.id.tv_lock_name));
        click(main, R.id.tab_lock);
        assertEquals("正门", text(main, R.id.tv_title));
        assertEquals(Arrays.asList("FA_1001", "正门"), lockRows(main));
    }

    @Test
    public void backClosesLockListThenShowsExitPrompt() throws Exception {
        MainActivity main = openTwoLocks();
        // Tapping the title opens the lock list. The first back closes it without the exit prompt;
        // only the second back shows the prompt, and the activity stays open.
        click(main, R.id.tv_title);
        String prompt = main.getString(R.string.common_exit_prompt);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(popup().isShowing());
        assertNotEquals(prompt, ShadowToast.getTextOfLatestToast());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(prompt, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /** Two bound locks, the second named and with one member, the first without a name. */
    private MainActivity openTwoLocks() throws Exception {
        signIn(TEL, "secret");
        bindLock(4097, "");
        bindLock(4098, "后门");
        // The server record's name is emptied directly, so 4097 has no name whatever bindLock
        // stored.
        server.locks.get(4097).name = "";
        // One member is added to 4098, which the lock and manager tabs count as 1.
        call(callback -> LockApi.getInstance().addMember(4098, 0, "13800000002", "小李", "101", callback));
        return openMain();
    }

    /** The manager tab's member list once the server's answer is in. */
    private static ListView members(MainActivity main) throws Exception {
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("manager").getView().findViewById(R.id.lv_members);
        // The member list fills only after the server answers, so the helper waits until it has a
        // row.
        AppHost.waitUntil(() -> list.getCount() > 0);
        return list;
    }

    /** Pulls the lock tab down as a finger does. */
    private static PullToRefreshScrollView pull(MainActivity main) {
        PullToRefreshScrollView pull = (PullToRefreshScrollView) main.findViewById(R.id.pull_scroll);
        long t = SystemClock.uptimeMillis();
        // The drag runs from y = 20 down to y = 200 at x = 100, 50 ms per step, far enough for the
        // scroll view to start a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
        return pull;
    }

    private static PopupWindow popup() {
        // The popup is taken as the latest one the application has shown, which is the lock list
        // in these tests.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the title and reads the rows of the lock list it opens. */
    private static List<String> lockRows(MainActivity main) {
        click(main, R.id.tv_title);
        assertTrue(popup().isShowing());
        ListView list = (ListView) popup().getContentView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with a null convertView, so the names can be read
            // without laying out the popup's list.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_device_name)).getText().toString());
        }
        return rows;
    }

    private static String tab(MainActivity main, String tag, int id) {
        // The fragment must already exist; for a tab that has not been shown yet,
        // findFragmentByTag gives null and this line throws.
        View view = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
