package nornezo.app.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import nornezo.app.android.base.BaseActivity;
import nornezo.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh stand-in server for each test with the server setting pointed at it, the
 * host's part in starting the screens the app asks for, and waiting for the app's io threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected StandInServer server;
    /** Per started screen: its controller, and the screen that started it with the request code (-1: no result asked). */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private static final Map<Activity, Object[]> callers = new HashMap<>();
    private static final Set<Activity> stopped = new HashSet<>();

    @Before
    public void startServer() {
        server = StandInServer.start();
        System.setProperty("nornezo.server", server.url());
    }

    @After
    public void stopServer() {
        // The app's RxBus outlives a test: a screen left open would still answer the next test's events.
        for (Activity a : controllers.keySet())
            if (a instanceof BaseActivity b && b.compositeDisposable != null) b.compositeDisposable.dispose();
        server.stop();
        controllers.clear();
        callers.clear();
        stopped.clear();
        System.clearProperty("nornezo.server");
    }

    /** Runs the main looper until the condition holds (answers from the io threads come through it); fails after 30 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Lets the looper's clock run on, for the screens' delays. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts, as the host would, the activity the given intent names. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** Starts the app as the home screen does: the manifest's launcher intent. */
    public static Activity launchApp() {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Takes the device off the network (what NetUtils.isConnected reads). */
    public static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Starts the activity that `from` started last, or null when it started none; `from` goes to the background. */
    public static <T extends Activity> T follow(Activity from) {
        IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        if (next == null) return null;
        shadowOf(from).getNextStartedActivity();
        if (controllers.containsKey(from) && !from.isFinishing() && stopped.add(from)) controllers.get(from).pause().stop();
        T to = start(next.intent);
        callers.put(to, new Object[]{from, next.requestCode});
        return to;
    }

    /** As the host does once `done` (started by follow) has finished: its caller comes back with its result, and it is destroyed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T back(Activity done) {
        assertTrue(done + " has not finished", done.isFinishing());
        Activity to = (Activity) callers.get(done)[0];
        int request = (Integer) callers.get(done)[1];
        if (!stopped.remove(done)) controllers.get(done).pause().stop();
        boolean away = stopped.remove(to);
        if (away) controllers.get(to).restart();
        if (request >= 0) shadowOf(to).callOnActivityResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        if (away) controllers.get(to).resume();
        controllers.get(done).destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) to;
    }

    /** Clicks the view as a user would: it must be enabled; first waits out the app's 500 ms guard against double taps. */
    public static void tap(View v) {
        assertTrue(v + " is disabled", v.isEnabled());
        try { Thread.sleep(510); } catch (InterruptedException e) { throw new RuntimeException(e); }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the real login screen (the stand-in's accounts: see seed.json). */
    public static void logIn(String mobile, String password) {
        Activity login = launch(nornezo.app.android.ui.activity.login.LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.et_pass_word)).setText(password);
        tap(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
