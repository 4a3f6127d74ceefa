/*
 * Tests the launch path from the manifest launcher: splash, guide and main screen. The splash asks
 * the server for the image of the sort number kept in preferences under START_NO, stores the next
 * number and its image under START_IMAGE, then goes on after its delay, or at once when skipped or
 * when there is no image. Where it goes depends on whether the guide was shown, which
 * CommonUtil.setGuideShown records. wentOn reads the intent the splash started, while the
 * started-activity queue links each screen to the next.
 */
package nornezo.app.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import nornezo.app.android.ui.activity.GuideActivity;
import nornezo.app.android.ui.activity.MainActivity;
import nornezo.app.android.ui.activity.SplashActivity;
import nornezo.app.android.ui.activity.WebActivity;
import nornezo.app.android.util.CommonUtil;
import nornezo.app.android.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, guide and main screen, from the manifest launcher against the stand-in. */
public class StartTest extends AppHarness {

    /**
     * START_NO starts at 1 when nothing is stored.
     */
    private static int startNo() { return PreferenceUtils.getInt("START_NO", 1); }

    private static ImageView ad(Activity splash) { return splash.findViewById(R.id.iv_advertisement); }

    /** Runs the looper for a while of real time (the splash timer runs on its own clock). */
    private static void passTime(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Waits out the splash delay and returns the screen it started (it started nothing before). */
    private static Intent wentOn(Activity splash) {
        // Peeks first so the intent stays queued. Nothing may have started before the delay, and
        // getNextStartedActivity below then takes the intent off the queue.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashShowsTheAdForItsSortNumberStoresTheNextAndGoesOnAfterItsDelay() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof InsApp);
        Activity splash = launchApp();
        assertTrue(splash instanceof SplashActivity);
        assertEquals(splash, InsApp.getInsurance().getTopActivity());
        waitFor(() -> ad(splash).getDrawable() != null);
        // Showing sort 1 stores 2 for the next start, along with the URL of the image it showed.
        assertEquals(2, startNo());
        assertTrue(PreferenceUtils.getString("START_IMAGE", "").endsWith("/img/splash1.png"));
        assertEquals(GuideActivity.class.getName(), wentOn(splash).getComponent().getClassName());
        // the next start asks for sort 2
        launchApp();
        waitFor(() -> startNo() == 3);
        assertTrue(PreferenceUtils.getString("START_IMAGE", "").endsWith("/img/splash2.png"));
    }

    @Test
    public void splashGoesOnAtOnceWhenTheServerHasNoImageOrDoesNotAnswer() {
        JsonObject blank = new JsonObject();
        blank.addProperty("id", "9");
        blank.addProperty("image", "");
        blank.addProperty("sort", 3);
        server.add("splashes", blank);
        // With START_NO at 3 the server's answer is the entry with an empty image, so the splash
        // goes on without waiting.
        PreferenceUtils.getEditor().putInt("START_NO", 3).apply();
        Activity noImage = launchApp();
        waitFor(noImage::isFinishing);
        assertEquals(GuideActivity.class.getName(), shadowOf(noImage).getNextStartedActivity().getComponent().getClassName());
        // An empty image does not move the sort number on.
        assertEquals(3, startNo());
        // With the server stopped the splash still goes on, so a failed request must not leave it
        // stuck.
        server.stop();
        Activity noAnswer = launchApp();
        waitFor(noAnswer::isFinishing);
        assertNotNull(shadowOf(noAnswer).getNextStartedActivity());
    }

    @Test
    public void skipGoesThroughTheGuideCheckAndLeavesNoSplash() {
        Activity splash = launchApp();
        splash.findViewById(R.id.tv_skip).performClick();
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Once the guide is recorded as shown, skip goes straight to MainActivity.
        CommonUtil.setGuideShown(1);
        Activity again = launchApp();
        again.findViewById(R.id.tv_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAnAdWithAUrlOpensTheMainScreenWithTheAdPageOnTop() {
        Activity splash = launchApp();
        // START_NO becoming 2 means the ad's data has arrived, so the image now carries its link.
        waitFor(() -> startNo() == 2);
        ad(splash).performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/my/activity.html", web.getStringExtra("url"));
        assertTrue(web.getStringExtra("head").contains("新春活动"));
        // The ad tap starts both WebActivity, with the url and head extras, and MainActivity, then
        // finishes the splash.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineTheSplashShowsTheStoredImageAndGoesOnOnce() {
        Activity online = launchApp();
        waitFor(() -> ad(online).getDrawable() != null);
        online.findViewById(R.id.tv_skip).performClick();
        // Takes the skip's intent off the queue so it is not what wentOn finds below.
        shadowOf(online).getNextStartedActivity();
        goOffline();
        server.stop();
        Activity splash = launchApp();
        waitFor(() -> ad(splash).getDrawable() != null);
        assertEquals(GuideActivity.class.getName(), wentOn(splash).getComponent().getClassName());
        // after a skip the timer does not navigate a second time
        Activity skipped = launchApp();
        skipped.findViewById(R.id.tv_skip).performClick();
        assertNotNull(shadowOf(skipped).getNextStartedActivity());
        // Waits out the full delay plus a margin in real time; no second intent must appear.
        passTime(SplashActivity.DELAY_MILLIS + 500);
        assertNull(shadowOf(skipped).getNextStartedActivity());
    }

    @Test
    public void firstRunGoesThroughTheGuideOnce() {
        Activity splash = launchApp();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        GuideActivity guide = follow(splash);
        // The guide's view with id 1 holds the pager as its first child.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(1)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        // Runs pending work so the last page is laid out before its views are searched.
        idleFor(0);
        View last = null;
        // Takes the last child that has a click listener, which is the last page's button for
        // going on.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).hasOnClickListeners()) last = pager.getChildAt(i);
        last.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // A later start skips the guide and goes to MainActivity after the delay.
        assertEquals(MainActivity.class.getName(), wentOn(launchApp()).getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsTheHomeFeedAndSwitchesTabs() {
        CommonUtil.setGuideShown(1);
        Activity splash = launchApp();
        splash.findViewById(R.id.tv_skip).performClick();
        MainActivity main = follow(splash);
        RecyclerView feed = main.findViewById(R.id.rv_home);
        // The feed has 8 items, and its first texts load before the products do.
        waitFor(() -> feed.getAdapter().getItemCount() == 8 && texts(main).contains("免费领保险"));
        feed.scrollToPosition(6); // the loaded pictures push the products below the fold
        waitFor(() -> texts(main).containsAll(Arrays.asList("精选保险", "1280人保障中", "￥9.9 起")));
        main.findViewById(R.id.rb_claim).performClick();
        idleFor(0);
        RecyclerView claims = main.findViewById(R.id.rv_list);
        waitFor(() -> claims.getAdapter().getItemCount() == 5);
        // The claim tab shows its own list and hides the home feed.
        assertTrue(claims.isShown() && !feed.isShown() && texts(main).contains("理赔"));
        main.findViewById(R.id.rb_mine).performClick();
        waitFor(() -> texts(main).contains("登录/注册"));
        assertTrue(!claims.isShown() && !feed.isShown());
        main.findViewById(R.id.rb_home).performClick();
        idleFor(0);
        // Going back to the home tab shows the feed again and hides the other tabs' views.
        assertTrue(feed.isShown() && !claims.isShown() && !texts(main).contains("登录/注册"));
    }
}
