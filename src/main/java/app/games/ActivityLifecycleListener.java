package app.games;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Sends start, resume and destroy events on to the owning tracker; all other lifecycle events are
 * ignored.
 */
final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    final ActivityTracker owner;

    ActivityLifecycleListener(ActivityTracker tracker, ListenerToken token) {
        this.owner = tracker;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        ActivityTracker.setActivity(owner, activity);
    }

    @Override
    public final void onActivityStopped(Activity activity) {}

    /**
     * Stopping does not clear the tracker; only destroying the current activity does.
     */
    @Override
    public final void onActivityDestroyed(Activity activity) {
        ActivityTracker.clearActivity(owner, activity);
    }

    /**
     * Start and resume both set the same activity, and the tracker ignores the repeat.
     */
    @Override
    public final void onActivityResumed(Activity activity) {
        ActivityTracker.setActivity(owner, activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {}

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {}
}
