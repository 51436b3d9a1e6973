/*
 * Tests finding and binding a lock over Bluetooth. An installed LockDevice is what the search
 * lists. search walks the help page's location-permission request through to a list holding that
 * one lock, and tapAndName opens the first row and saves a name. The tests cover a first bind,
 * Bluetooth switched on after the enable prompt was declined, and a lock that another user bound
 * while the list was open.
 */
package com.velderen.falock.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;
import com.velderen.falock.api.ErrorMessages;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.blelock.LockDevice;

public class SearchLockActivityTest extends AppTest {

    /** Opens the search from the help page, granting location as the user does on the system's prompt. */
    static Activity search(HelpActivity help, int button) throws Exception {
        click(help, button);
        // The help page must ask for coarse location before it starts the search.
        assertEquals(ACCESS_COARSE_LOCATION, shadowOf(help).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the prompt's started intent off the queue so that the screen followed below is the
        // search.
        shadowOf(help).getNextStartedActivity(); // the system's prompt, answered below
        shadowOf(help.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        // Delivers the grant through the activity's own callback, with request code 1, which is
        // what moves it on to the search.
        help.onRequestPermissionsResult(1, new String[]{ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Activity search = AppHost.follow(help);
        ListView list = search.findViewById(R.id.list_ble_devices);
        // The search first gets 600 ms of looper time, then the list is polled until it holds the
        // single installed lock.
        AppHost.idleFor(600);
        AppHost.waitUntil(() -> list.getCount() == 1);
        return search;
    }

    /** Taps the found lock and saves a name on the form it opens. */
    private static Activity tapAndName(Activity search, String name) throws Exception {
        shadowOf((ListView) search.findViewById(R.id.list_ble_devices)).performItemClick(0);
        Activity modify = AppHost.follow(search);
        type(modify, R.id.et_user_name, name);
        click(modify, R.id.btn_save);
        return modify;
    }

    @Test
    public void newUserFindsNamesAndBindsLock() throws Exception {
        signIn("13800000001", "secret");
        new LockDevice(4097, "C8:FD:19:00:10:01").install();
        AddLockActivity add = start(AddLockActivity.class);
        click(add, R.id.img_add_lock);
        Activity search = search((HelpActivity) AppHost.follow(add), R.id.btn_go_add);
        ListView list = search.findViewById(R.id.list_ble_devices);
        // The row shows the lock under the label FA_1001, not under its numeric id.
        assertEquals("FA_1001", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // An empty name is refused with the name hint as the tip, and the form stays open so a
        // name can be typed again.
        Activity modify = tapAndName(search, "");
        assertEquals(search.getString(R.string.modify_lock_name_hint), text(modify, R.id.tv_error_tips));
        type(modify, R.id.et_user_name, "前门");
        click(modify, R.id.btn_save);
        AppHost.waitUntil(modify::isFinishing);
        // After binding, the form's next screen is the main screen, titled with the saved name,
        // and the server lists 4097 as this user's first lock.
        Activity main = AppHost.follow(modify);
        AppHost.settle();
        assertEquals("前门", text(main, R.id.tv_title));
        assertEquals(4097, server.locksOf("13800000001").get(0).lock_id);
    }

    @Test
    public void bluetoothTurnedOnAfterOpeningIsUsedBySearch() throws Exception {
        signIn("13800000001", "secret");
        new LockDevice(4097, "C8:FD:19:00:10:01").install();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        Activity search = start(SearchLockActivity.class);
        // The user declines the enable prompt, then turns Bluetooth on from the system.
        Intent prompt = shadowOf(search).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        // Declining the enable request leaves the search screen open with Bluetooth still off.
        shadowOf(search).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The search button must read the adapter state at the time of the press, not the state it
        // saw when the screen opened.
        click(search, R.id.btn_search);
        ListView list = search.findViewById(R.id.list_ble_devices);
        AppHost.idleFor(600);
        AppHost.waitUntil(() -> list.getCount() == 1);
    }

    /** Her list loaded while the lock was free; another user bound it before she saved. */
    @Test
    public void lockBoundByAnotherUserIsRefused() throws Exception {
        signIn("13800000002", "secret");
        new LockDevice(4097, "C8:FD:19:00:10:01").install();
        // User 2's list is loaded while lock 4097 is still free.
        Activity search = search(start(HelpActivity.class), R.id.btn_go_add);
        // User 1 then binds the same lock through the API, and user 2 signs in again before
        // saving.
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        signIn("13800000002", "secret");
        Activity modify = tapAndName(search, "我家");
        // The refusal arrives as a toast with ErrorMessages' text for 354, and the form must
        // neither finish nor open anything.
        AppHost.waitUntil(() -> ErrorMessages.getMessage(354).equals(ShadowToast.getTextOfLatestToast()));
        AppHost.settle();
        assertFalse(modify.isFinishing());
        assertNull(shadowOf(modify).getNextStartedActivity());
        assertTrue(server.locksOf("13800000002").isEmpty());
    }
}
