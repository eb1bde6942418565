package y4;

/**
 * Told how far a Job has got, in percent.
 */
public interface ProgressListener {
    void onProgress(Job task, int progress);
}
