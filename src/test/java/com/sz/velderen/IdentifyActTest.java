/*
 * Drives IdentifyAct under Robolectric with a name, an ID number and a generated photo holding a
 * large face, then reads the result the screen broadcasts. The identify helper registers a
 * receiver before the screen starts, runs the main looper until a result arrives, and requires the
 * screen to be finishing. Two cases compare a matching ID number with a different one for the same
 * name. A third case checks that BaseActivity reports -1 when Wi-Fi is on but not joined and there
 * is no mobile network.
 */
package com.sz.velderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sz.velderen.camera.CameraActivityTest;
import com.velderen.falock.AppHost;
import com.velderen.falock.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class IdentifyActTest extends AppTest {

    /** Starts the identity screen on a photo with a large face and returns the result it broadcasts. */
    private static Intent identify(String name, String idNum) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> results = new ArrayList<>();
        // Registered before the screen is built, because the result can be broadcast during setup
        // and would otherwise be missed; RECEIVER_NOT_EXPORTED limits the receiver to the app's
        // own broadcasts.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(Constants.SENDBROADCAST_ACTION_NAME), Context.RECEIVER_NOT_EXPORTED);
        Intent intent = new Intent(app, IdentifyAct.class).putExtra("path", CameraActivityTest.photo(400))
                .putExtra("strName", name).putExtra("strIdcard", idNum);
        IdentifyAct screen = Robolectric.buildActivity(IdentifyAct.class, intent).setup().get();
        // The result arrives through the main looper, so the looper is run until the list holds
        // one intent; waitUntil fails after ten seconds.
        AppHost.waitUntil(() -> !results.isEmpty());
        assertTrue(screen.isFinishing());
        return results.get(0);
    }

    @Test
    public void registeredPersonBroadcastsOkWithSimilarity() throws Exception {
        Intent result = identify("王芳", "440304199203152341");
        assertEquals("ok", result.getStringExtra("mResult"));
        // The similarity comes as a string extra, so it is parsed before it is compared with 60.
        assertTrue(Integer.parseInt(result.getStringExtra("similarity")) > 60);
    }

    @Test
    public void wrongIdNumberBroadcastsFailure() throws Exception {
        // Same name, different ID number: the screen still broadcasts and finishes, but with
        // "error".
        Intent result = identify("王芳", "310104198507203457");
        assertEquals("error", result.getStringExtra("mResult"));
    }

    @Test
    public void wifiOnButNotJoinedWithoutMobileRadioIsNoNetwork() {
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        CameraActivityTest.wifiOnNotJoined(screen);
        // The Wi-Fi entry is IDLE and DISCONNECTED, and the mobile entry is removed, so the check
        // finds no usable network.
        assertEquals(-1, BaseActivity.checkNetworkConnection(screen, false));
    }
}
