package tasks;

/** Stand-in for Play services' OnSuccessListener (com.google.android.gms.tasks), not available here. */
public interface SuccessListener<T> {
    void onSuccess(T result);
}
