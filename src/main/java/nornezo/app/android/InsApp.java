package nornezo.app.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The Application (manifest android:name). It hands out the application context and keeps the
 * stack of open activities that the screen bases push and pop, so the app can reach the top screen
 * or close every screen at once.
 */
public class InsApp extends Application {

    private static InsApp insurance;

    private final Stack<Activity> activityStack = new Stack<>();

    @Override
    public void onCreate() {
        super.onCreate();
        insurance = this;
    }

    public static Context getContext() {
        return insurance;
    }

    public static InsApp getInsurance() {
        return insurance;
    }

    public void addActivityToStack(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** The most recently opened activity still open, or null when none is. */
    public Activity getTopActivity() {
        return activityStack.isEmpty() ? null : activityStack.peek();
    }

    public int getStackSize() {
        return activityStack.size();
    }

    /** Finishes every open activity, which ends the app's UI. */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
