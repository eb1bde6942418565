package lock;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Stand-in for the PIN-view library's check that the device may use the PIN lock (its secure
 * storage): here it always may, and the action runs at once.
 */
public class PinLockHelper {
    public static void checkPinLock(Context context, Function0<Unit> action) {
        action.invoke();
    }
}
