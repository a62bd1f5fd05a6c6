/*
 * Answers every query with false and does nothing on destroy, so a caller always meets a policy
 * that refuses and offers nothing.
 */
package app.assets;

/**
 * Load policy of demo mode, after the platform has been disposed: nothing is bought, nothing can
 * be bought, and no ads are shown.
 */
public class NullLoadPolicy implements LoadPolicy {
    @Override
    public boolean isPending() {
        return false;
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
        return false;
    }

    @Override
    public void startLoad(LoadCallback callback, LoadMode mode) {
        // The callback runs with false before startLoad returns, so a caller waiting for it is
        // answered at once; the mode is not read.
        callback.onLoaded(false);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isFinished() {
        return false;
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
