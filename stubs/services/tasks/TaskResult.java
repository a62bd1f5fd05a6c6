package tasks;

/**
 * Stand-in for Play services' Task (com.google.android.gms.tasks.Task), which is not available
 * here. A task is already complete: it succeeded with a result or failed with an exception, and a
 * listener added to it is called at once.
 */
public class TaskResult<T> {

    public interface CompleteListener<T> {
        void onComplete(TaskResult<T> task);
    }

    public interface FailureListener {
        void onFailure(Exception exception);
    }

    private final T result;
    private final Exception exception;

    private TaskResult(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> TaskResult<T> success(T result) {
        return new TaskResult<>(result, null);
    }

    public static <T> TaskResult<T> failure(Exception exception) {
        return new TaskResult<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public TaskResult<T> addOnSuccessListener(SuccessListener<T> listener) {
        if (exception == null)
            listener.onSuccess(result);
        return this;
    }

    public TaskResult<T> addOnCompleteListener(CompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public TaskResult<T> addOnFailureListener(FailureListener listener) {
        if (exception != null)
            listener.onFailure(exception);
        return this;
    }
}
