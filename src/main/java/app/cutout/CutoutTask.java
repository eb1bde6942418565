/*
 * Abstract job that ExtendPipeline runs: compute runs on the pipeline's worker thread, and the
 * result comes back through deliver, which hands it to the job's callback, if any, then releases
 * the job.
 */
package app.cutout;

import y4.Callback;
import y4.Job;
import y4.Mode;

public abstract class CutoutTask<Result> extends Job<Mode, Result, Void> {
    // 继承于Job，无需关心线程中的消息转发

    public CutoutTask() {
        super(null);
    }

    public abstract Result compute();

    /**
     * release Job
     *
     * @param result to deliver
     */
    public final void deliver(Result result) {
        Callback<Result> callback = getCallback();
        if (callback != null) {
            callback.onResult(result);
        }
        // Release follows delivery even when no callback is set.
        release();
    }

    public void attach(ExtendPipeline pipeline) {
        if (pipeline == null) {
            return;
        }
        pipeline.submit(this);
    }

}
