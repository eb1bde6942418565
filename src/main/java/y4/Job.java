package y4;

/**
 * A piece of the cutout editor's background work (a cutout computation, an image save), handed to
 * ProcessingService: it carries the callback its result goes to and reports its progress to its
 * progress listener. K is the kind of work (Mode or Stage).
 */
public abstract class Job<K, Result, P> {
    private final K kind;
    private Callback<Result> callback;
    private ProgressListener progressListener;

    protected Job(K kind) {
        this.kind = kind;
    }

    public Callback<Result> getCallback() {
        return callback;
    }

    public void setCallback(Callback<Result> callback) {
        this.callback = callback;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setProgress(int progress) {
        if (progressListener != null) {
            progressListener.onProgress(this, progress);
        }
    }

    // The job is done: it lets go of its callback and listener.
    public void release() {
        callback = null;
        progressListener = null;
    }
}
