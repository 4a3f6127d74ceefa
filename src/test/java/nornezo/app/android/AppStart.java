package nornezo.app.android;

import android.app.Activity;

import org.junit.Test;

/**
 * The start command (README): runs the app from its manifest launcher with the stand-in server up, lets the
 * splash run its course, and prints each screen it reaches with its visible texts. The normal test run does not
 * pick it up: `mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false` (add -Dstart.seconds=N to
 * watch longer).
 */
public class AppStart extends AppHarness {

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server: " + server.url());
        Activity screen = launchApp();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 15);
        String shown = "";
        while (System.currentTimeMillis() < end) {
            idleFor(500);
            Thread.sleep(100);
            Activity next = follow(screen);
            if (next != null) screen = next;
            String now = screen.getClass().getSimpleName() + ": " + String.join(" | ", texts(screen));
            if (!now.equals(shown)) System.out.println("== " + (shown = now));
        }
    }
}
