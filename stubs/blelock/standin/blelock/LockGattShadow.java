// Stand-in for the phone's GATT link to the lock device (android.bluetooth.BluetoothGatt under
// Robolectric): Robolectric's ShadowBluetoothGatt finds the services inside discoverServices();
// on a real link that takes some round trips, so here the services are found, and
// onServicesDiscovered called, DISCOVERY_MILLIS later on the main looper (not at all once closed).
package standin.blelock;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class LockGattShadow extends ShadowBluetoothGatt {
    public static final long DISCOVERY_MILLIS = 300;

    @Implementation
    @Override
    protected boolean discoverServices() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isClosed()) {
                super.discoverServices();
            }
        }, DISCOVERY_MILLIS);
        return true;
    }
}
