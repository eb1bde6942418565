/*
 * Replays lifecycle calls on a callback so it catches up with the numeric state of its
 * LifecycleTaskState owner.
 */
package ab;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleStateTask implements Runnable {
    final LifecycleTaskState owner;

    final LifecycleCallback callback;

    final String tag;

    LifecycleStateTask(LifecycleTaskState owner, LifecycleCallback callback, String tag) {
        this.owner = owner;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public final void run() {
        // 调用生命周期方法
        if (owner.getState() > 0) {
            // Any state of 1 or more runs onCreate, passing the tag's bundle from the saved state
            // or null when nothing is saved.
            callback.onCreate(owner.getSavedState() != null ? owner.getSavedState().getBundle(tag) : null);
        }

        // The checks are cumulative, so state 5 runs all five calls, ending with onStop and then
        // onDestroy.
        if (owner.getState() >= 2) {
            callback.onStart();
        }

        if (owner.getState() >= 3) {
            callback.onResume();
        }

        if (owner.getState() >= 4) {
            callback.onStop();
        }

        if (owner.getState() >= 5) {
            callback.onDestroy();
        }
    }
}
