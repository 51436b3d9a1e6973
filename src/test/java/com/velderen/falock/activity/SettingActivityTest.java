/*
 * Tests the personal settings screen opened from the settings tab's manager row. A renamed user
 * must show on that screen, on the settings and manager tabs, and on the server. Logout must open
 * LoginActivity, finish both screens, and make a later splash route to login too. tabText reads a
 * view inside a tab fragment found by its tag.
 */
package com.velderen.falock.activity;

import static com.velderen.falock.activity.SettingFragmentTest.confirm;
import static com.velderen.falock.activity.SettingFragmentTest.edit;
import static com.velderen.falock.activity.SettingFragmentTest.openSettingTab;
import static com.velderen.falock.activity.SettingFragmentTest.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;

import org.junit.Test;

public class SettingActivityTest extends AppTest {

    @Test
    public void newUserNameShowsOnSettingAndManagerTabs() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        Activity main = openSettingTab();
        click(main, R.id.layout_manager);
        Activity settings = AppHost.follow(main);
        edit(settings, R.id.tv_user_name, "张三");
        assertEquals("张三", text(settings, R.id.tv_user_name_show));
        // The main screen only refreshes its tabs after the finished screen's result is handed
        // back by hand.
        settings.finish();
        returnResult(main, settings);

        assertEquals("张三", tabText(main, "setting", R.id.tv_name));
        // The manager tab is opened before it is read so that its fragment shows the new name in
        // the formatted label.
        click(main, R.id.tab_manager);
        assertEquals(main.getString(R.string.manager_manager, "张三"), tabText(main, "manager", R.id.tv_manager));
        assertEquals("张三", server.users.get("13800000001").user_name);
    }

    @Test
    public void logoutOpensLoginAndRestartStaysThere() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        Activity main = openSettingTab();
        click(main, R.id.layout_manager);
        Activity settings = AppHost.follow(main);
        click(settings, R.id.btn_logout);
        // Logout waits on a confirmation dialog, and nothing is started until it is accepted.
        confirm();
        assertEquals(LoginActivity.class, AppHost.follow(settings).getClass());
        assertTrue(main.isFinishing() && settings.isFinishing());

        Activity splash = start(SplashActivity.class);
        // The splash waits before routing; 1.5 s of looper time lets it move on, and with the
        // login cleared it goes to LoginActivity.
        AppHost.idleFor(1_500);
        assertEquals(LoginActivity.class, AppHost.follow(splash).getClass());
    }

    private static String tabText(Activity main, String tag, int id) {
        // Throws NullPointerException if no fragment has the tag or its view is not yet created.
        TextView view = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
        return view.getText().toString();
    }
}
