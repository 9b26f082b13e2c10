// Stand-in for Samsung's enterprise SDK class android.app.enterprise.kioskmode.KioskMode (a device
// service that can't be had here). Hardware key states are remembered per key, allowed until
// blocked.
package android.app.enterprise.kioskmode;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KioskMode {

    private static KioskMode instance;
    private final Set<Integer> blockedKeys = new HashSet<>();

    public static synchronized KioskMode getInstance(Context context) {
        if (instance == null) {
            instance = new KioskMode();
        }
        return instance;
    }

    public boolean isHardwareKeyAllowed(int keyCode) {
        return !blockedKeys.contains(keyCode);
    }

    // Returns the keys whose state was set, as the SDK does.
    public List<Integer> allowHardwareKeys(List<Integer> keyCodes, boolean allow) {
        if (allow) {
            blockedKeys.removeAll(keyCodes);
        } else {
            blockedKeys.addAll(keyCodes);
        }
        return keyCodes;
    }
}
