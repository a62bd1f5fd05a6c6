package app.assets;

/**
 * Contract for a load step; startLoad reports the result through LoadCallback.onLoaded.
 */
public interface LoadPolicy {

    enum LoadMode {
        DELAY, MODES
    }

    interface LoadCallback {
        void onLoaded(boolean success);
    }

    boolean isPending();

    /** True once a purchase is owned: no ads, and the paid features unlocked. */
    boolean isAdFree();

    boolean isCancelable();

    boolean isRetryable();

    boolean isVisible();

    void startLoad(LoadCallback callback, LoadMode mode);

    boolean isReady();

    boolean isFinished();

    boolean isSkippable();

    boolean isMuted();

    void onDestroy();

    default boolean isControllerEnabled() {
        return true;
    }
}
