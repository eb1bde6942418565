/*
 * Runs CutoutTask work off the calling thread. submit queues a task on a foreground-priority
 * HandlerThread, and handleMessage calls compute there. postResult wraps the task and its result
 * in a Pair, tags it with what 1, and sends it to a Handler bound to the constructing thread's
 * looper, which calls deliver. shutdown quits the worker and drops both handlers. Construct it on
 * a thread that has a Looper, because the result Handler is built with the current thread's
 * looper.
 */
package app.cutout;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class ExtendPipeline implements Handler.Callback {
    private final String tag = "ExtendPipeline";
    private HandlerThread thread = null;
    private Handler workHandler = null;
    private Handler resultHandler = null;

    public ExtendPipeline() {
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages without a Pair payload, or with a what other than 1, are dropped
                // without delivery.
                if (msg == null) {
                    return;
                }
                if (!(msg.obj instanceof androidx.core.util.Pair<?, ?>)) {
                    return;
                }
                androidx.core.util.Pair<?, ?> extend = (androidx.core.util.Pair<?, ?>) msg.obj;
                if (1 == msg.what && extend.first instanceof CutoutTask) {
                    ((CutoutTask) extend.first).deliver(extend.second);
                }
            }
        };
        //启动工作线程
        thread = new HandlerThread(tag, android.os.Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();
        workHandler = new Handler(thread.getLooper(), this);
    }

    private void postResult(CutoutTask<?> task, Object result) {
        Handler handler = resultHandler;
        // resultHandler is null after shutdown, so results computed after that are discarded.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = new androidx.core.util.Pair<CutoutTask<?>, Object>(task, result);
            handler.sendMessage(msg);
        }
    }

    public void submit(CutoutTask<?> task) {
        Message msg = workHandler.obtainMessage();
        msg.obj = task;
        msg.sendToTarget();
    }

    public void shutdown() {
        // quit discards work messages still queued, so tasks submitted but not started never
        // compute.
        thread.quit();
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
            resultHandler = null;
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.obj instanceof CutoutTask<?>) {
            CutoutTask<?> task = (CutoutTask<?>) msg.obj;
            postResult(task, task.compute());
        }
        // Returning true marks every message as handled, including those whose obj is not a task.
        return true;
    }

}
