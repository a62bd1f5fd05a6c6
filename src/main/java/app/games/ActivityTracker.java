package app.games;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide holder of the most recently started or resumed activity, held weakly so that it can
 * still be collected.
 */
public final class ActivityTracker {

    private static final AtomicReference instance = new AtomicReference();

    private final Application application;
    private final Object lock = new Object();
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private WeakReference currentActivity;
    private final Set listeners;
    private boolean registered = false;

    public ActivityTracker(Application application) {
        this.lifecycleCallbacks = new ActivityLifecycleListener(this, null);
        // Listeners are held weakly, so one dropped by its owner leaves the set without being
        // removed.
        Set<?> weakListeners = Collections.newSetFromMap(new WeakHashMap<>());
        this.listeners = weakListeners;
        this.application = application;
    }

    public static ActivityTracker getInstance(Application application) {
        com.google.android.gms.common.internal.b_2.i(application);
        AtomicReference ref = instance;
        ActivityTracker existing = (ActivityTracker) ref.get();
        if (existing != null) {
            return existing;
        }
        ActivityTracker newTracker = new ActivityTracker(application);
        // The first tracker stored wins; later callers get that one.
        while (!ref.compareAndSet(null, newTracker) && ref.get() == null) {}
        return (ActivityTracker) instance.get();
    }

    public static ActivityTracker fromContext(Context context) {
        Context appContext = context.getApplicationContext();
        // The cast throws ClassCastException if the application context is not an Application.
        return getInstance((Application) appContext);
    }

    /**
     * Clears only when the destroyed activity is still the current one, so a newer activity is
     * kept.
     */
    static void clearActivity(ActivityTracker tracker, Activity activity) {
        synchronized (tracker.lock) {
            if (tracker.currentActivity == null) {
                return;
            }
            if (tracker.currentActivity.get() == activity) {
                tracker.currentActivity = null;
            }
        }
    }

    /**
     * Listeners are notified under the lock, and only when the current activity actually changes.
     */
    static void setActivity(ActivityTracker tracker, Activity activity) {
        com.google.android.gms.common.internal.b_2.i(activity);
        synchronized (tracker.lock) {
            Activity existing = tracker.getActivity();
            if (existing == activity) {
                return;
            }
            tracker.currentActivity = new WeakReference(activity);
            for (ActivityListener listener : (Set<ActivityListener>) tracker.listeners) {
                listener.onActivityAvailable(activity);
            }
        }
    }

    /**
     * Skips the listener when no activity is current or the current one has been collected.
     */
    private final void notifyListener(ActivityListener listener) {
        Activity activity = getActivity();
        if (activity == null) return;
        listener.onActivityAvailable(activity);
    }

    public final Activity getActivity() {
        synchronized (lock) {
            return currentActivity == null ? null : (Activity) currentActivity.get();
        }
    }

    /**
     * The listener is added first and then told of the current activity on the main thread, posted
     * there if called from another thread.
     */
    public final void addListener(ActivityListener listener) {
        com.google.android.gms.common.internal.b_2.i(listener);
        synchronized (lock) {
            listeners.add(listener);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListener(listener);
        } else {
            concurrent.MainThreadExecutors.MAIN.execute(() -> notifyListener(listener));
        }
    }

    /**
     * Callbacks are registered with the application at most once, however often this is called.
     */
    public final void register() {
        synchronized (lock) {
            if (registered) return;
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            registered = true;
        }
    }
}
