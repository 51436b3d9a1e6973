package com.velderen.falock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velderen.falock.activity.MainActivity;
import com.velderen.falock.activity.SplashActivity;
import com.velderen.falock.api.ApiCallback;
import com.velderen.falock.api.JsonParser;
import com.velderen.falock.api.LockApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.Consumer;

import okhttp3.Call;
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
        AppHost.bootDevice();
        // LockApi is a process-wide singleton: a new install starts without a token.
        LockApi.getInstance().setToken(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sends a request through LockApi as the app does and waits for the reply; returns its body. */
    protected static String call(Consumer<ApiCallback> request) throws Exception {
        final String[] reply = new String[2];
        request.accept(new ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply[0] = "failed";
            }

            @Override
            public void onResponse(int code, String message, String resJson) {
                reply[0] = String.valueOf(code);
                reply[1] = resJson;
            }
        });
        AppHost.waitUntil(() -> reply[0] != null);
        return reply[1];
    }

    /** Registers the user on the lock server and logs in the way LoginActivity does. */
    protected static void signIn(String tel, String pwd) throws Exception {
        call(callback -> LockApi.getInstance().register(tel, pwd, callback));
        String body = call(callback -> LockApi.getInstance().login(tel, pwd, callback));
        LockApi.getInstance().setToken(JsonParser.parseLoginInfo(body).getToken());
    }

    /** Names and binds a factory lock for the signed-in user, as the add-lock form does. */
    protected static void bindLock(int lockId, String name) throws Exception {
        call(callback -> LockApi.getInstance().modifyLockInfo(lockId, name, "", callback));
        call(callback -> LockApi.getInstance().bindLock(lockId, callback));
    }

    /** Opens the app with the stored login, as a restart does, and returns the main screen. */
    protected static MainActivity openMain() throws Exception {
        Activity splash = start(SplashActivity.class);
        AppHost.settle();
        AppHost.idleFor(1_500);
        MainActivity main = (MainActivity) AppHost.follow(splash);
        AppHost.settle();
        return main;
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
