/*
 * Keeps the host's Application in static fields for the rest of the SDK, which SpUtils and
 * ToastUtils read through getContext, and tracks which activity is currently resumed. init must
 * run before any of those reads, because until then getContext and getActivityTracker return null.
 * Calling init again registers a second tracker and leaves the first one registered.
 */
package app.withdraw.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/** The SDK's connection to its host, which calls init once with its Application. */
public class AppContext {

    private static Application application;

    private static ActivityTracker activityTracker;

    public static void init(Application app) {
        application = app;
        activityTracker = new ActivityTracker();
        app.registerActivityLifecycleCallbacks(activityTracker);
    }

    public static Context getContext() {
        return application;
    }

    public static ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        private Activity topActivity;

        /** The resumed activity; null once it pauses. */
        public Activity getTopActivity() {
            return topActivity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The assignment is unconditional, so the most recent resume wins.
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Clears the field only when the activity being paused is the one recorded. A late
            // pause of an older activity, arriving after a newer one has resumed, therefore leaves
            // the newer one in place.
            if (topActivity == activity) {
                topActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

}
