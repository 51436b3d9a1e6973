package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;

import org.junit.Test;

public class AddLockActivityTest extends AppTest {

    private static void pullDown(PullToRefreshScrollView view) {
        // The events share one uptime base, so the move (50 ms later) and the up (100 ms later)
        // follow the down; the 180-pixel drag downward is taken as a refresh gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 200, 0));
    }

    @Test
    public void pullDownOpensMainOnceALockHasAppeared() throws Exception {
        signIn("13800000001", "secret");
        AddLockActivity add = start(AddLockActivity.class);
        PullToRefreshScrollView scroll = add.findViewById(R.id.pull_scroll);
        pullDown(scroll);
        // The end of refreshing shows that the server's reply was handled.
        AppHost.waitUntil(() -> !scroll.isRefreshing());
        // With no lock bound yet, the reply must not move the user on.
        assertFalse(add.isFinishing());
        // The lock is bound through LockApi directly, as if from elsewhere, while the screen stays
        // open.
        bindLock(4097, "前门");
        pullDown(scroll);
        // Waits until the second refresh's reply finishes the screen.
        AppHost.waitUntil(add::isFinishing);
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The name given when binding reaches the main screen as the "name" extra.
        assertEquals("前门", next.getStringExtra("name"));
    }

    @Test
    public void settingsEntryOpensSettings() {
        AddLockActivity add = start(AddLockActivity.class);
        click(add, R.id.img_right);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }
}
