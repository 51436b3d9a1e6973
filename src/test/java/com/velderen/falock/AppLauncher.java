package com.velderen.falock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velderen.falock.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;

import standin.lockserver.LockServer;

/**
 * The app's start under Robolectric (README: the start command): the lock server stand-in on
 * loopback, the Application and the launcher activity, then each activity the app starts, printed
 * and, with Robolectric's native graphics, saved as target/screens/&lt;n&gt;-&lt;Activity&gt;.png.
 * Not a test: only `mvn test -Pstart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        LockServer server = LockServer.start(18090);
        AppHost.bootDevice();
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            for (int n = 1; activity != null; n++) {
                show(n, activity);
                AppHost.idleFor(2_000);
                activity = AppHost.follow(activity);
            }
        } finally {
            server.stop();
        }
    }

    private static void show(int n, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        View view = activity.getWindow().getDecorView();
        File file = new File("target/screens", n + "-" + name + ".png");
        file.getParentFile().mkdirs();
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("screen " + n + ": " + name + " (no picture: no native graphics on this machine)");
            return;
        }
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("screen " + n + ": " + name + " (" + file + ")");
    }
}
