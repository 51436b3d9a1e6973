package com.velderen.falock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;

import org.junit.Test;

public class SplashActivityTest extends AppTest {

    @Test
    public void freshInstallOpensLogin() throws Exception {
        Activity splash = start(SplashActivity.class);
        AppHost.idleFor(1_500);
        Activity next = AppHost.follow(splash);
        assertEquals(LoginActivity.class, next.getClass());
        assertTrue(splash.isFinishing());
    }
}
