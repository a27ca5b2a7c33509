/*
 * Keeps a count of started activities from the lifecycle callbacks. The foreground event fires
 * when the count goes from 0 to 1, and the background event when it returns to 0. An activity
 * stopped for a configuration change sets a flag that suppresses both that background event and
 * the foreground event of the next start. There is one static instance; get creates and registers
 * it on first use.
 */
package in.bririlix.ray.ray_mobile.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Tracks whether any activity of the app is started; tells listeners when the app enters or leaves the foreground.
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Set by init. The instance only receives callbacks once it has been registered with the
     * Application.
     */
    private static Foreground instance;
    /**
     * A copy-on-write list lets listeners be added while events are being dispatched, without a
     * ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities = 0;
    private boolean changingConfigurations = false;

    public static Foreground init(Application application) {
        instance = new Foreground();
        application.registerActivityLifecycleCallbacks(instance);
        return instance;
    }

    public static Foreground get(Context context) {
        if (instance == null) {
            // The application context is the Application object, so the cast holds.
            init((Application) context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Example of a rotation: the activity stops with isChangingConfigurations true, the count
        // falls to 0 and no background event fires. The recreated activity then starts, the count
        // returns to 1, and the still-set flag blocks the foreground event.
        if (startedActivities == 1 && !changingConfigurations) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
        // The flag is cleared after every start, so only the first start after a
        // configuration-change stop is suppressed.
        changingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // The flag is taken from the activity being stopped, which is the one that knows whether
        // it is about to be recreated.
        changingConfigurations = activity.isChangingConfigurations();
        if (startedActivities == 0 && !changingConfigurations) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
