package com.velderen.falock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velderen.falock.api.LockApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.lockserver.LockServer;

/**
 * Base of the app's tests: a fresh lock server stand-in on the address config.xml names, and the
 * steps a user takes on a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected LockServer server;

    @Before
    public void startServer() {
        server = LockServer.start(18090);
        // LockApi is a process-wide singleton: a new install starts without a token.
        LockApi.getInstance().setToken(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
