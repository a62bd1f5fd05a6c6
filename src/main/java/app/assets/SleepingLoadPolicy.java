/*
 * LoadPolicy whose load blocks the calling thread for two seconds and then always reports success.
 * It is never ad-free, cancelable, retryable, skippable or muted, and it always reports ready,
 * finished and visible.
 */
package app.assets;

public class SleepingLoadPolicy implements LoadPolicy {
    /**
     * Set once startLoad completes; isPending returns its inverse.
     */
    private boolean loaded = false;
    @Override
    public boolean isPending() {
        return !loaded;
    }

    @Override
    public boolean isAdFree() {
        return false;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void startLoad(LoadCallback callback, LoadMode mode) {
        try {
            // An interrupt only prints the stack trace; the load is still marked done and reported
            // as successful.
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        loaded = true;
        callback.onLoaded(true);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public void onDestroy() {

    }
}
