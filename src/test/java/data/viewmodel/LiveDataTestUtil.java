package data.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for the first value of a Room LiveData, which is computed on Room's query thread and
 * posted to the main looper.
 */
public final class LiveDataTestUtil {
    private LiveDataTestUtil() {
    }

    public static <T> T await(LiveData<T> data) throws InterruptedException {
        Object[] holder = new Object[1];
        Observer<T> observer = value -> holder[0] = value;
        data.observeForever(observer);
        try {
            for (int i = 0; i < 500 && holder[0] == null; i++) {
                ShadowLooper.idleMainLooper();
                if (holder[0] == null) {
                    Thread.sleep(10);
                }
            }
        } finally {
            data.removeObserver(observer);
        }
        @SuppressWarnings("unchecked")
        T value = (T) holder[0];
        return value;
    }
}
