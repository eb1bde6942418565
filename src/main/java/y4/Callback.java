package y4;

/**
 * Receives a Job's result on the thread that handed the job over.
 */
public interface Callback<T> {
    void onResult(T result);

    void onFailure();
}
