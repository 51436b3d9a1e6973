package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;
import com.velderen.falock.R;

import android.app.Activity;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void opensOnLockTabTitledWithLockName() throws Exception {
        signIn("13800000001", "secret");
        bindLock(4097, "前门");
        Activity splash = start(SplashActivity.class);
        AppHost.settle();
        AppHost.idleFor(1_500);
        Activity main = AppHost.follow(splash);
        AppHost.settle();
        assertEquals("前门", text(main, R.id.tv_title));
    }
}
