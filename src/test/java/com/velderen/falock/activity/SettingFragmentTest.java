/*
 * Exercises the main screen's settings tab for a lock manager and a lock member. It also holds
 * static helpers that other tests import: openSettingTab, confirm, returnResult and edit. Renaming
 * and removal go through child screens whose result returnResult passes back by hand, after which
 * the tab, the lock list and the server state are checked.
 */
package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;
import com.velderen.falock.api.LockApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingFragmentTest extends AppTest {

    @Test
    public void managerRenamesLockAndSetsAddress() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        Activity main = openSettingTab();
        // Both name and address go through the same ModifyActivity form and its et_user_name
        // field.
        edit(main, R.id.layout_lock_name, "后门");
        edit(main, R.id.layout_lock_address, "1号楼");
        assertEquals("后门", text(main, R.id.tv_lock_name));
        assertEquals("1号楼", text(main, R.id.tv_lock_address));
        // Only the address is checked on the server here; the name is checked in the lock tab's
        // dropdown below.
        assertEquals("1号楼", server.locks.get(4097).descr);

        click(main, R.id.tab_lock);
        // Tapping the title opens a popup listing the locks, and its first row must carry the new
        // name.
        click(main, R.id.tv_title);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_device_name);
        assertEquals("后门", row.getText().toString());
    }

    @Test
    public void managerRemovingLockOpensFirstRemainingLock() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        bindLock(4098, "后门");
        Activity main = openSettingTab();
        // The removal unbinds lock 4098, and the main screen then switches to the remaining lock
        // 4097, seen through its title.
        click(main, R.id.tv_remove_lock);
        Activity remove = AppHost.follow(main);
        click(remove, R.id.btn_remove_lock);
        AppHost.waitUntil(remove::isFinishing);
        returnResult(main, remove);
        AppHost.waitUntil(() -> "前门".equals(text(main, R.id.tv_title)));
        assertFalse(server.locks.get(4098).is_bind);
    }

    @Test
    public void removingLockWithoutServerClosesWaitDialog() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        Activity main = openSettingTab();
        click(main, R.id.tv_remove_lock);
        Activity remove = AppHost.follow(main);
        // With the server stopped the removal request fails, so the wait dialog must close and the
        // screen stay open.
        server.stop();
        click(remove, R.id.btn_remove_lock);
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(remove.isFinishing());
    }

    @Test
    public void memberLeavingLastLockOpensAddLock() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        // The manager adds user 2 as a member of 4097 through the API before user 2 signs in.
        call(callback -> LockApi.getInstance().addMember(4097, 0, "13800000002", "小李", "", callback));
        signIn("13800000002", "secret");
        Activity main = openSettingTab();
        // For a member the remove row reads as leaving the lock, not removing it.
        assertEquals(main.getString(R.string.setting_exit_lock), text(main, R.id.tv_remove_lock));
        click(main, R.id.tv_remove_lock);
        confirm();
        // Leaving the only lock finishes the main screen and starts AddLockActivity, and the
        // server drops the membership.
        AppHost.waitUntil(main::isFinishing);
        assertEquals(AddLockActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.locks.get(4097).members.containsKey("13800000002"));
    }

    /** Opens the app with the stored login, as a restart does, and shows the settings tab. */
    static Activity openSettingTab() throws Exception {
        Activity main = openMain();
        click(main, R.id.tab_setting);
        return main;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted before the caller checks
        // the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Hands the finished child's result back to the screen that started it, as the system does. */
    static void returnResult(Activity parent, Activity child) {
        // The child's own intent stands for the request, paired with whatever result code and data
        // it set before finishing.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps a row that opens ModifyActivity, saves the new value and hands its result back. */
    static void edit(Activity main, int row, String value) throws Exception {
        click(main, row);
        Activity modify = AppHost.follow(main);
        type(modify, R.id.et_user_name, value);
        click(modify, R.id.btn_save);
        // Waiting for the form to finish ensures the save has completed before its result is
        // delivered.
        AppHost.waitUntil(modify::isFinishing);
        returnResult(main, modify);
    }
}
