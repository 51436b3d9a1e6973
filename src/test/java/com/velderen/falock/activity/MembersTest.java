/*
 * Tests managing the members of lock 4097 from the main screen's manager tab: adding, editing and
 * deleting a member, renaming the lock and its manager, a member's restricted view, and filling a
 * phone number from contacts. Child screens are reached with AppHost.follow; once they finish,
 * finishInto hands their result back so the manager tab can refresh. The member list is compared
 * as a single string built by members, which checks order, nicknames and rooms together. Server
 * state is checked directly through the fake server's locks and users maps.
 */
package com.velderen.falock.activity;

import static com.velderen.falock.activity.SettingFragmentTest.edit;
import static com.velderen.falock.activity.SettingFragmentTest.returnResult;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.PhoneContacts;
import com.velderen.falock.R;
import com.velderen.falock.api.LockApi;
import com.velderen.falock.bean.Member;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MembersTest extends AppTest {

    /**
     * The lock owner's phone and the phone added as a member.
     */
    private static final String MANAGER = "13800000001", MEMBER = "13800000002";

    @Test
    public void managerAddsMemberToList() throws Exception {
        ownLock();
        Activity main = managerTab();
        click(main, R.id.img_add_member);
        Activity add = AppHost.follow(main);
        type(add, R.id.et_mobile, MEMBER);
        type(add, R.id.et_remark, "小王");
        type(add, R.id.et_room, "301");
        click(add, R.id.btn_save);
        // The add screen's result must reach the main screen before the list can reload with the
        // new member.
        finishInto(main, add);
        AppHost.waitUntil(() -> members(main).equals("小王@301 "));
    }

    @Test
    public void addingYourselfShowsServerMessage() throws Exception {
        ownLock();
        // The add screen is opened directly with only the lock id, skipping the main screen.
        Activity add = Robolectric.buildActivity(AddMemberActivity.class,
                new Intent().putExtra("lockId", 4097)).setup().get();
        type(add, R.id.et_mobile, MANAGER);
        type(add, R.id.et_remark, "我");
        type(add, R.id.et_room, "301");
        click(add, R.id.btn_save);
        // Adding one's own number is refused with the server's message shown verbatim, and the
        // lock gains no member.
        AppHost.waitUntil(() -> "不允许添加自己".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.locks.get(4097).members.size());
    }

    @Test
    public void memberInfoEditsRemarkAndRoomThenDeletes() throws Exception {
        ownLock();
        call(callback -> LockApi.getInstance().addMember(4097, 3600, MEMBER, "小王", "301", callback));
        Activity main = managerTab();
        ListView list = main.findViewById(R.id.lv_members);
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 1);
        // The click passes a freshly built row view for position 0, which opens that member's info
        // screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity info = AppHost.follow(main);

        edit(info, R.id.layout_name, "老王");
        edit(info, R.id.layout_room, "302");
        // Edits made on the info screen show in the manager tab's reloaded list as well as in the
        // info screen's own labels.
        AppHost.waitUntil(() -> members(main).equals("老王@302 "));
        assertEquals("老王", text(info, R.id.tv_member_name));
        assertEquals("302", text(info, R.id.tv_room_name));

        click(info, R.id.layout_send_sms);
        Intent sms = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS intent is addressed to the member's phone through the smsto scheme.
        assertEquals("smsto:" + MEMBER, sms.getDataString());

        // Removal asks for confirmation; the dialog's positive button confirms it.
        click(info, R.id.btn_remove_member);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishInto(main, info);
        AppHost.waitUntil(() -> members(main).isEmpty());
        assertEquals(0, server.locks.get(4097).members.size());
    }

    @Test
    public void managerInfoRenamesLockAndManager() throws Exception {
        ownLock();
        Activity main = managerTab();
        click(main, R.id.layout_manager);
        Activity info = AppHost.follow(main);
        edit(info, R.id.layout_lock_name, "后门");
        edit(info, R.id.layout_lock_master, "老李");
        // Backing out finishes the info screen so its result can reach the main screen, which then
        // shows the new names.
        info.onBackPressed();
        finishInto(main, info);
        assertEquals("后门", text(main, R.id.tv_lock_name));
        assertEquals(main.getString(R.string.manager_manager, "老李"), text(main, R.id.tv_manager));
        assertEquals("后门", server.locks.get(4097).name);
        assertEquals("老李", server.users.get(MANAGER).user_name);
    }

    @Test
    public void memberSeesOnlyHimselfAndTextsManager() throws Exception {
        // The account signs in as the member, then the manager binds the lock and adds two
        // members, then the member signs in again so the member's session is current.
        signIn(MEMBER, "secret");
        ownLock();
        call(callback -> LockApi.getInstance().addMember(4097, 3600, MEMBER, "小王", "301", callback));
        call(callback -> LockApi.getInstance().addMember(4097, 3600, "13800000003", "小张", "302", callback));
        signIn(MEMBER, "secret");
        Activity main = managerTab();
        // Two members exist, but the member's list shows only his own row, and the add-member area
        // is hidden.
        AppHost.waitUntil(() -> members(main).equals("小王@301 "));
        assertEquals(View.GONE, main.findViewById(R.id.layout_add_member).getVisibility());

        click(main, R.id.layout_manager);
        Activity info = AppHost.follow(main);
        click(info, R.id.tv_send_sms);
        // From the member's view of the manager's info, the SMS goes to the manager's phone.
        assertEquals("smsto:" + MANAGER, shadowOf(info).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactPickerFillsPhone() throws Exception {
        // A contacts provider is installed so that contact 7, picked below, resolves to a phone
        // and a name.
        PhoneContacts.install();
        Activity add = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
        click(add, R.id.btn_address_book);
        // The system's permission dialog: the user allows it.
        String[] asked = shadowOf(add).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        // An interrupted request answers with empty arrays: taken as a denial.
        add.onRequestPermissionsResult(shadowOf(add).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(add.getString(R.string.pwd_contact_permission_denied), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        add.onRequestPermissionsResult(shadowOf(add).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the screen starts a pick intent, and returning contact 7's URI fills the
        // phone and remark fields.
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        assertEquals("13800000003", text(add, R.id.et_mobile));
        assertEquals("张三", text(add, R.id.et_remark));
    }

    private static void ownLock() throws Exception {
        signIn(MANAGER, "secret");
        bindLock(4097, "前门");
    }

    /** Opens the main screen as the signed-in user and turns to its manager tab. */
    private static Activity managerTab() throws Exception {
        Activity main = openMain();
        click(main, R.id.tab_manager);
        AppHost.settle();
        return main;
    }

    /** Waits until the child finishes and delivers its result to the screen that started it. */
    private static void finishInto(Activity parent, Activity child) throws Exception {
        // The parent gets the child's result only after the child has finished, so the wait comes
        // first.
        AppHost.waitUntil(child::isFinishing);
        returnResult(parent, child);
    }

    /** The member list as "nick@room " per row. */
    private static String members(Activity main) {
        ListView list = main.findViewById(R.id.lv_members);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Member member = (Member) list.getAdapter().getItem(i);
            // Each row adds a trailing space, so one member gives "nick@room " and an empty list
            // gives "".
            rows.append(member.getNick_name()).append('@').append(member.getRoom()).append(' ');
        }
        return rows.toString();
    }
}
