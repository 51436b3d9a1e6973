/*
 * Tests the screen that shares a lock password with another phone number, opened for bound lock
 * 4097 through an intent extra. pick drives the date-time dialog wheel by wheel, and daysFromNow
 * builds times relative to now. Both are static, so other tests can reuse them. The tests cover
 * the tip order on a bad form, refusal of a validity in the past, a share the server records with
 * its time, and filling the name and number from a picked contact.
 */
package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.PhoneContacts;
import com.velderen.falock.R;
import com.velderen.falock.widget.DatePickerDialog;
import com.velderen.falock.widget.dateDialog.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class SendPwdActivityTest extends AppTest {

    /** Opens the picker from the screen's entry, turns the wheels to the time and confirms. */
    static DatePickerDialog pick(Activity activity, int entry, Calendar time) {
        click(activity, entry);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        int[] ids = {R.id.wheel_year, R.id.wheel_month, R.id.wheel_day, R.id.wheel_hour, R.id.wheel_minute};
        // The year wheel starts ten years before the current year, so a time in the current year
        // maps to item 10. Months are zero-based as in Calendar, day 5 maps to item 4, and hour
        // and minute map to themselves.
        int[] items = {time.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - 10),
                time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH) - 1,
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)};
        for (int i = 0; i < ids.length; i++) {
            ((WheelView) dialog.findViewById(ids[i])).setCurrentItem(items[i]);
        }
        // Confirming applies the wheel values to the screen; the dialog is returned so callers can
        // inspect it afterwards.
        dialog.findViewById(R.id.tv_picker_confirm).performClick();
        return dialog;
    }

    /**
     * Working relative to now keeps the tests independent of the run date; -1 gives the same clock
     * time one day earlier.
     */
    static Calendar daysFromNow(int days) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, days);
        return time;
    }

    private SendPwdActivity open() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendPwdActivity.class).putExtra("lockId", 4097);
        // setup takes the activity through create, start and resume, so its views and the lockId
        // extra are in place.
        return Robolectric.buildActivity(SendPwdActivity.class, intent).setup().get();
    }

    @Test
    public void formShowsTipForEachBadInput() throws Exception {
        SendPwdActivity send = open();
        click(send, R.id.btn_send);
        // Tips come in a fixed order (missing number, malformed number, missing validity), so each
        // input fixes one cause and exposes the next.
        assertEquals(send.getString(R.string.member_mobile_hint), text(send, R.id.tv_error_tips));
        type(send, R.id.et_mobile, "12345");
        click(send, R.id.btn_send);
        assertEquals(send.getString(R.string.login_mobile_wrong), text(send, R.id.tv_error_tips));
        type(send, R.id.et_mobile, "13900000002");
        click(send, R.id.btn_send);
        assertEquals(send.getString(R.string.pwd_validity_tips), text(send, R.id.tv_error_tips));
    }

    @Test
    public void validityInThePastIsRefused() throws Exception {
        SendPwdActivity send = open();
        String before = text(send, R.id.tv_validity);
        pick(send, R.id.layout_validity, daysFromNow(-1));
        // A past time is refused with a toast, and the validity label keeps its earlier text.
        assertEquals(send.getString(R.string.pwd_time_less_current), ShadowToast.getTextOfLatestToast());
        assertEquals(before, text(send, R.id.tv_validity));
    }

    @Test
    public void goodFormSharesPasswordAndCloses() throws Exception {
        SendPwdActivity send = open();
        type(send, R.id.et_mobile, "13900000002");
        Calendar validity = daysFromNow(1);
        pick(send, R.id.layout_validity, validity);
        click(send, R.id.btn_send);
        AppHost.waitUntil(send::isFinishing);
        assertEquals(send.getString(R.string.pwd_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.shares.size());
        assertEquals("13900000002", server.shares.get(0).tel);
        assertEquals(4097, server.shares.get(0).lock_id);
        // The server stores whole-minute seconds: for example, 90,500 ms becomes 1 minute, which
        // is 60 seconds, so seconds and milliseconds picked below a minute are dropped.
        assertEquals(validity.getTimeInMillis() / 60000 * 60, server.shares.get(0).effective_at);
    }

    @Test
    public void numberComesFromPickedContact() throws Exception {
        PhoneContacts.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        SendPwdActivity send = open();
        click(send, R.id.btn_address_book);
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The contact with id 8 fills only the name and leaves the mobile field empty.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "8")));
        assertEquals("李四", text(send, R.id.et_user_name));
        assertEquals("", text(send, R.id.et_mobile));
        Uri contact = Uri.withAppendedPath(pick.getData(), "7");
        // Picking the contact with id 7 then replaces both fields, showing that each result
        // overwrites the previous one.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("张三", text(send, R.id.et_user_name));
        assertEquals("13800000003", text(send, R.id.et_mobile));
    }
}
