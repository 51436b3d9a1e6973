/*
 * Stand-in for the lock cloud: the rules it shares with the app and the lock device stand-in.
 * sign: as the native Encryption.Sign (stubs/kxencrypt), 16 lower-case hex digits of FNV-1a 64
 * over the UTF-8 bytes of appId followed by body. password: the unlock password for time t (s).
 * differs: a face pixel, as the face identity and the face detector stand-in (stubs/camera) see it.
 */
package standin.lockserver;

import java.nio.charset.StandardCharsets;

public class LockRules {

    public static int password(int privateKey, int activeKey, long t) {
        return (privateKey ^ activeKey ^ (int) (t / 300)) & 0x7FFFFFFF;
    }

    /** Whether two RGB colours differ clearly: JPEG noise stays well under this summed channel difference. */
    public static boolean differs(int a, int b) {
        int d = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            d += Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF));
        }
        return d > 60;
    }

    public static String sign(String body, String appId) {
        long hash = 0xcbf29ce484222325L;
        for (byte b : (appId + body).getBytes(StandardCharsets.UTF_8)) {
            hash = (hash ^ (b & 0xFF)) * 0x100000001b3L;
        }
        return String.format("%016x", hash);
    }
}
